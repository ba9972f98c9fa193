/*
 * Shows the registration choice screen and opens the next screen for whichever button is tapped.
 * The free button opens UserRegistFragment with isPremium set to false. The premium button opens
 * JoinPremiumFragment with no arguments. Both go through open, so Back returns to this choice
 * screen.
 */
package net.bralenex.namaeAndroid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * 会員登録: the choice between free registration and premium.
 */
public class UserRegistSelectFragment extends ScreenFragment {

    @Override
    String title() {
        return "会員登録";
    }

    public UserRegistSelectFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.user_regist_select, container, false);
        view.findViewById(R.id.freeRegistButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putBoolean("isPremium", false);
                UserRegistFragment fragment = new UserRegistFragment();
                fragment.setArguments(args);
                open(fragment);
            }
        });
        view.findViewById(R.id.premiumRegistButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new JoinPremiumFragment());
            }
        });
        return view;
    }

    /**
     * Replaces whatever fills R.id.fragment and tags the new screen with its class's simple name,
     * so findFragmentByTag can find it by that name. addToBackStack(null) keeps this screen one
     * Back press away.
     */
    private void open(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment, fragment, fragment.getClass().getSimpleName());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
