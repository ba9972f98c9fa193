package net.bralenex.namaeAndroid;

public class HowToUseKakuFragment extends TemplateFragment {
}
