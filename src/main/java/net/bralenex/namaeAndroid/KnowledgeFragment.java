package net.bralenex.namaeAndroid;

/**
 * 名づけの豆知識. The argument "name" opens one article, e.g. "knowledge1" (占い解析).
 */
public class KnowledgeFragment extends PageFragment {

    @Override
    String title() {
        return "名づけの豆知識";
    }

    @Override
    String url() {
        String name = getArguments() == null ? null : getArguments().getString("name");
        return "file:///android_asset/html/knowledge.html" + (name == null ? "" : "#" + name);
    }
}
