package net.bralenex.namaeAndroid;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * A screen that records itself in Firebase Analytics when it starts and puts its title on the
 * platform action bar, as the app's screens do.
 */
public abstract class ScreenFragment extends TemplateFragment {

    /** The action bar title. */
    abstract String title();

    @Override
    public void onStart() {
        super.onStart();
        try {
            FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            getActivity().getActionBar().setTitle(title());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
