/*
 * Sends one GET request built from a base url plus encoded parameters. The body of a 200 reply is
 * kept in data for getData to return afterwards. Each instance holds only the result of its last
 * call.
 */
package net.myoji_yurai.util.network;

import java.util.List;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

/**
 * GET通信。結果はgetData()で受け取る
 */
public class NetworkUtil {

    private String data;

    /**
     * url(末尾が?)にパラメータを付けてGETする。200でなければfalseで、dataはnull
     */
    public boolean doGetHttp(String url, List<NameValuePair> params) throws Exception {
        // data is cleared first, so a non-200 reply or a thrown exception leaves getData returning
        // null rather than an earlier body.
        data = null;
        // Parameters are appended directly to url. For example, email "a b" becomes email=a+b in
        // form encoding.
        HttpGet httpGet = new HttpGet(url + URLEncodedUtils.format(params, "UTF-8"));
        httpGet.setHeader("ClientName", "myojiAndroid");

        HttpClient client = HttpClients.createDefault();
        HttpResponse response = client.execute(httpGet);
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            return false;
        }
        data = EntityUtils.toString(response.getEntity(), "UTF-8");
        return true;
    }

    public String getData() {
        return data;
    }
}
