package net.bralenex.namaeAndroid;

public class UserUnregistFragment extends TemplateFragment {
}
