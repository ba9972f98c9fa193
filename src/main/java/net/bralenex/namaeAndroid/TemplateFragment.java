package net.bralenex.namaeAndroid;

import androidx.fragment.app.Fragment;

/**
 * The base of the app's screens.
 */
public class TemplateFragment extends Fragment {

    public TemplateFragment() {
    }
}
