// Replacement for the TabNyan library, which no registry serves: an activity with a bottom TabHost
// whose tabs each hold a TabRootFragment. A tab's root fragment keeps its own child back stack
// while other tabs are shown, and Back pops the current tab's stack before the activity's.
package com.zero.star.tabnyan;

import android.view.View;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.LinkedHashMap;
import java.util.Map;

public class TabNyanActivity extends FragmentActivity implements TabHost.OnTabChangeListener {
    private final Map<String, Class<? extends Fragment>> rootClasses = new LinkedHashMap<>();
    private TabHost tabHost;
    private int contentId;
    private TabHost.OnTabChangeListener onTabChangeListener;
    private String currentTag;

    /** Call after setContentView: the layout holds @android:id/tabhost and the view contentId. */
    protected void setup(int contentId, TabHost.OnTabChangeListener listener) {
        this.contentId = contentId;
        this.onTabChangeListener = listener;
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        tabHost.setOnTabChangedListener(this);
    }

    /** Adds a tab whose root screen is a new rootClass. The first tab added is selected at once. */
    protected void addTab(String tag, View indicator, Class<? extends Fragment> rootClass) {
        rootClasses.put(tag, rootClass);
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator)
                .setContent(t -> new View(TabNyanActivity.this)));
    }

    @Override
    public void onTabChanged(String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (String other : rootClasses.keySet()) {
            Fragment fragment = fragmentManager.findFragmentByTag(other);
            if (fragment != null && !other.equals(tag) && !fragment.isDetached()) {
                transaction.detach(fragment);
            }
        }
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            transaction.add(contentId, TabRootFragment.newInstance(rootClasses.get(tag)), tag);
        } else {
            transaction.attach(fragment);
        }
        transaction.commitNow();
        currentTag = tag;
        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(tag);
        }
    }

    public int getCurrentTab() {
        return tabHost.getCurrentTab();
    }

    /** The current tab's root fragment, or null before the first tab is added. */
    public TabRootFragment getCurrentFragment() {
        return currentTag == null ? null : (TabRootFragment) getSupportFragmentManager().findFragmentByTag(currentTag);
    }

    @Override
    public void onBackPressed() {
        TabRootFragment current = getCurrentFragment();
        if (current != null && current.popBackStack()) {
            return;
        }
        super.onBackPressed();
    }
}
