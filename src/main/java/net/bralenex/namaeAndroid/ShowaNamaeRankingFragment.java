package net.bralenex.namaeAndroid;

import android.os.Bundle;

import net.myoji_yurai.util.network.NetworkUtil;

import java.util.ArrayList;

/**
 * 昭和名前ランキング: the Heisei screen on the Showa ranking kinds.
 */
public class ShowaNamaeRankingFragment extends HeiseiNamaeRankingFragment {

    /**
     * Fetches the list of Showa ranking kinds. Returns null on a non-200 status or any exception.
     */
    @Override
    public String doGetRanking() {
        try {
            NetworkUtil networkUtil = new NetworkUtil();
            networkUtil.doGetHttp("https://" + getText(R.string.serverUrl) + "/mapp/showaNamaeRankingJSON.htm", new ArrayList<>());
            return networkUtil.getData();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            getActivity().getActionBar().setTitle("昭和名前ランキング");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
