/*
 * Uploads one file, sent as JPEG, together with four text fields as a multipart form POST through
 * OkHttp. The body of a successful reply is kept for getData. A new client is built for each call.
 */
package net.myoji_yurai.util.network;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 画像と誕生日をマルチパートでPOSTする。結果はgetData()で受け取る
 */
public class NetworkUtilPostImage {

    private String data;

    /**
     * 200でなければfalseで、dataはnull
     */
    public boolean doPostHttp(String url, File file, String deleteImage, String birthday, String userId, String page) throws Exception {
        data = null;
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file))
                .addFormDataPart("deleteImage", deleteImage)
                .addFormDataPart("birthday", birthday)
                .addFormDataPart("userId", userId)
                .addFormDataPart("page", page)
                .build();
        Request request = new Request.Builder()
                .header("ClientName", "myojiAndroid")
                .url(url)
                .post(requestBody)
                .build();
        // isSuccessful accepts any 2xx code, not only 200. try-with-resources closes the response
        // on every path.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return false;
            }
            data = response.body().string();
        }
        return true;
    }

    public String getData() {
        return data;
    }
}
