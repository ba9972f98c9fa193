/*
 * Shows the bundled 名前御守 page and, when a non-empty "namae" argument is given, a title naming that
 * person; for "さくら" the title reads 「さくら」の名前御守.
 */
package net.bralenex.namaeAndroid;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 名前御守: the charm made from the baby's given name (argument "namae", optional).
 */
public class HowToUseMyojiOmamoriFragment extends PageFragment {

    @Override
    String title() {
        return "名前御守";
    }

    @Override
    String url() {
        return "file:///android_asset/html/myojiOmamori.html";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is null when the fragment was created without arguments, so that case is
        // treated like a missing name.
        String namae = getArguments() == null ? null : getArguments().getString("namae");
        // A null or empty name leaves the title view as the layout defines it.
        if (namae != null && namae.length() != 0) {
            TextView titleTextView = (TextView) view.findViewById(R.id.pageTitleTextView);
            titleTextView.setText("「" + namae + "」の名前御守");
            titleTextView.setVisibility(View.VISIBLE);
        }
    }
}
