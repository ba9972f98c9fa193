package net.bralenex.namaeAndroid;

public class InfoTopFragment extends TemplateFragment {
}
