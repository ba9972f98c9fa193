/*
 * Posts the origin of a name as a multipart form. onCreate copies the name fields from the
 * arguments, and onCreateView shows them. A picked photo is scaled and JPEG-encoded into photo.
 * The post button sends the form with the stored credentials on a background thread, showing a
 * progress dialog and then a result dialog. The fields must be filled in onCreate before
 * onCreateView reads them.
 */
package net.bralenex.namaeAndroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 名前の由来を書き込む: posts the origin of a name (arguments myoji, namae, sex, yomi), with a photo
 * if one is chosen. Callers open it only when logged in.
 */
public class PostYuraiFragment extends ScreenFragment {

    @Override
    String title() {
        return "名前の由来を書き込む";
    }

    /**
     * Lets onActivityResult recognise the result of this screen's gallery pick.
     */
    static final int REQUEST_CODE = 3;

    String myoji = "";
    String namae = "";
    String sex = "";
    String yomi = "";
    /**
     * Null until a pick succeeds. While null, the form has no image part.
     */
    byte[] photo;
    private ProgressDialog progressDialog;

    public PostYuraiFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falling back to an empty bundle makes every missing argument read as "".
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        myoji = args.getString("myoji", "");
        namae = args.getString("namae", "");
        sex = args.getString("sex", "");
        yomi = args.getString("yomi", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.post_yurai, container, false);
        ((TextView) view.findViewById(R.id.namaeTextView)).setText(myoji + " " + namae);
        ((TextView) view.findViewById(R.id.yomiTextView)).setText(yomi);
        view.findViewById(R.id.photoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        view.findViewById(R.id.postButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String yurai = ((EditText) getView().findViewById(R.id.yuraiEditText)).getText().toString();
                // Text that is only whitespace is rejected, just like empty text.
                if (yurai.trim().length() == 0) {
                    Toast.makeText(getActivity(), "名前の由来を入力してください", Toast.LENGTH_SHORT).show();
                    return;
                }
                post(yurai);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick returns here, so any photo picked earlier is kept.
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // The width becomes 240 and the height keeps the aspect ratio with integer division.
            // For example, 1200x900 gives 900*240/1200 = 180, so 240x180.
            Bitmap bm = Bitmap.createScaledBitmap(bitmap, 240, bitmap.getHeight() * 240 / bitmap.getWidth(), false);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 60, bos);
            photo = bos.toByteArray();
            ImageView imageView = (ImageView) getView().findViewById(R.id.photoImageView);
            imageView.setImageBitmap(bm);
            imageView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "写真を読み込めませんでした", Toast.LENGTH_SHORT).show();
        }
    }

    void post(final String yurai) {
        // If no credentials are stored, empty strings are sent for them.
        SharedPreferences prefs = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("email", prefs.getString(getText(R.string.email).toString(), ""))
                .addFormDataPart("hashedPassword", prefs.getString(getText(R.string.hashedPassword).toString(), ""))
                .addFormDataPart("myoji", myoji)
                .addFormDataPart("namae", namae)
                .addFormDataPart("sex", sex)
                .addFormDataPart("yomi", yomi)
                .addFormDataPart("yurai", yurai);
        if (photo != null) {
            // The photo is sent as the part "image" with the file name yurai.jpg and the type
            // image/jpeg.
            builder.addFormDataPart("image", "yurai.jpg", RequestBody.create(MediaType.parse("image/jpeg"), photo));
        }
        final Request request = new Request.Builder()
                .header("ClientName", "myojiAndroid")
                .url(getText(R.string.https).toString() + getText(R.string.serverUrl) + "/mapp/postYurai.htm")
                .post(builder.build())
                .build();

        // The dialog is kept in a field so that onPostExecute can dismiss it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("通信中");
        progressDialog.setMessage("投稿しています・・・");
        progressDialog.show();
        // The thread pool executor lets this request run alongside other AsyncTasks instead of
        // queuing behind them.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... unused) {
                try (Response response = new OkHttpClient().newCall(request).execute()) {
                    // A non-success status gives null, the same as a network failure, so both lead
                    // to the failure dialog.
                    return response.isSuccessful() ? response.body().string() : null;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                // The dialog is dismissed before the isAdded check, so it closes even when the
                // fragment has left its activity.
                progressDialog.dismiss();
                // The result dialogs need the activity, so nothing is shown once the fragment is
                // detached.
                if (!isAdded()) {
                    return;
                }
                // Only a response body of exactly "success" counts as posted.
                if ("success".equals(result)) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("")
                            .setMessage("名前の由来を投稿しました")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Popping the back stack returns to the screen that opened
                                    // this one.
                                    getFragmentManager().popBackStack();
                                }
                            })
                            .show();
                } else {
                    // On failure the screen and its input stay in place, so the user can retry.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("投稿できませんでした")
                            .setMessage("時間をおいて再度お試しください")
                            .setPositiveButton("OK", null)
                            .show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
