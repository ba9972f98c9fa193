/*
 * Declares a screen with no behaviour beyond TemplateFragment, an empty Fragment.
 */
package net.bralenex.namaeAndroid;

public class PhotoListFragment extends TemplateFragment {
}
