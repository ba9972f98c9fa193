// Replacement for the UrlImageView library, which no registry serves: an ImageView that downloads
// an image on a thread and shows it.
package jp.sharakova.android.urlimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class UrlImageView extends ImageView {

    public UrlImageView(Context context) {
        super(context);
    }

    public UrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the image at url once it has loaded (the app asks for no cache). */
    public void setImageUrl(String url, boolean cache) {
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Bitmap loaded = bitmap;
            if (loaded == null) {
                return;
            }
            post(() -> setImageBitmap(loaded));
        }).start();
    }
}
