package net.bralenex.namaeAndroid;

/**
 * パワースポット御守: the charm for a safe birth.
 */
public class HowToUseOmamoriFragment extends PageFragment {

    @Override
    String title() {
        return "安産御守";
    }

    @Override
    String url() {
        return "file:///android_asset/html/omamori.html";
    }
}
