package net.bralenex.namaeAndroid;

public class PostYuraiFragment extends TemplateFragment {
}
