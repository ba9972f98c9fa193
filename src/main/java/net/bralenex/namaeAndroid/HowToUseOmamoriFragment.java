package net.bralenex.namaeAndroid;

public class HowToUseOmamoriFragment extends TemplateFragment {
}
