package net.bralenex.namaeAndroid;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its tab specs run their real code, as on a device, in place of Robolectric's
 * stand-in, which puts the tab indicators outside the TabWidget (robolectric.properties names it).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
