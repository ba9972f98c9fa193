package net.bralenex.namaeAndroid;

public class TimeCapsuleFragment extends TemplateFragment {
}
