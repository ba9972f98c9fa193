package net.bralenex.namaeAndroid;

public class KnowledgeFragment extends TemplateFragment {
}
