/*
 * Shows what premium membership gives and the current status, with month and year buttons that
 * start a purchase through the host activity's billing manager. The host must be a
 * TemplateActivity, because both click handlers cast to it.
 */
package net.bralenex.namaeAndroid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * プレミアム会員: what premium gives and whether the user has it. The month and year buttons start
 * the purchase; its result arrives in TemplateActivity's UpdateListener.
 */
public class JoinPremiumFragment extends ScreenFragment {

    @Override
    String title() {
        return "プレミアム会員";
    }

    public JoinPremiumFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.join_premium, container, false);
        // The month button passes SKU_PREMIUM_MONTH and the year button SKU_PREMIUM_YEAR.
        // Otherwise the two flows are identical.
        view.findViewById(R.id.monthButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TemplateActivity) getActivity()).getBillingManager().initiatePurchaseFlow(TemplateActivity.SKU_PREMIUM_MONTH);
            }
        });
        view.findViewById(R.id.yearButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TemplateActivity) getActivity()).getBillingManager().initiatePurchaseFlow(TemplateActivity.SKU_PREMIUM_YEAR);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This check runs in onResume, so coming back from the purchase flow shows the updated
        // flag. Only the value "1" counts as premium.
        boolean premium = ((NamaeAndroidApplication) getActivity().getApplication()).isPremium.equals("1");
        ((TextView) getView().findViewById(R.id.premiumStatusTextView)).setText(premium ? "プレミアム会員です" : "無料会員です");
        // Both buttons are disabled for a premium member, so a second subscription cannot be
        // started from here.
        getView().findViewById(R.id.monthButton).setEnabled(!premium);
        getView().findViewById(R.id.yearButton).setEnabled(!premium);
    }
}
