// Replacement for the TabNyan library, which no registry serves: the container of one tab. Its view
// is a FrameLayout with the app's "fragment" id that holds the tab's root screen; the screens the
// tab opens go on its child back stack.
package com.zero.star.tabnyan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class TabRootFragment extends Fragment {
    private static final String ROOT_CLASS = "rootClass";

    static TabRootFragment newInstance(Class<? extends Fragment> rootClass) {
        TabRootFragment fragment = new TabRootFragment();
        Bundle args = new Bundle();
        args.putString(ROOT_CLASS, rootClass.getName());
        fragment.setArguments(args);
        return fragment;
    }

    private int containerId() {
        return getResources().getIdentifier("fragment", "id", requireContext().getPackageName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(requireContext());
        frame.setId(containerId());
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentById(containerId()) == null) {
            Fragment root = getChildFragmentManager().getFragmentFactory()
                    .instantiate(requireContext().getClassLoader(), requireArguments().getString(ROOT_CLASS));
            getChildFragmentManager().beginTransaction().add(containerId(), root).commit();
        }
    }

    /** Pops this tab's back stack; false when the tab already shows its root screen. */
    public boolean popBackStack() {
        return getChildFragmentManager().popBackStackImmediate();
    }
}
