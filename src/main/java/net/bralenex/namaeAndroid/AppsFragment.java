package net.bralenex.namaeAndroid;

public class AppsFragment extends TemplateFragment {
}
