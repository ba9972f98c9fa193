package net.bralenex.namaeAndroid;

public class HowToUseMyojiOmamoriFragment extends TemplateFragment {
}
