package net.bralenex.namaeAndroid;

public class UserRegistSelectFragment extends TemplateFragment {
}
