package net.bralenex.namaeAndroid;

public class JoinPremiumFragment extends TemplateFragment {
}
