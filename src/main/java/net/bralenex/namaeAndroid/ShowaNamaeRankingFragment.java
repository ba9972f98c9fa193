package net.bralenex.namaeAndroid;

public class ShowaNamaeRankingFragment extends HeiseiNamaeRankingFragment {
}
