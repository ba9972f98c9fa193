/*
 * A temporary JPEG is written when the provider is created. Every query returns one row whose DATA
 * column is that file's path, and install ties PHOTO to a stream over the same file. Inserts,
 * deletes and updates change nothing.
 */
package net.bralenex.namaeAndroid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** A phone's gallery with one photo in it, for the tests that pick a photo. */
public class PhotoProvider extends ContentProvider {
    /**
     * Its authority matches the one install registers, so PHOTO resolves to this provider.
     */
    static final Uri PHOTO = Uri.parse("content://test.gallery/photo/1");
    private File file;

    @Override
    public boolean onCreate() {
        try {
            // query and install both read file, so onCreate must run first.
            file = File.createTempFile("photo", ".jpg");
            // A 480×320 bitmap filled with a single colour and saved as a JPEG at quality 90.
            Bitmap bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF4FC3F7);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return true;
        } catch (IOException e) {
            // onCreate cannot throw IOException, so it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** Puts the gallery on the phone: its photo's rows come from here, its bytes from the file. */
    static void install(android.content.Context context) throws IOException {
        // setupContentProvider creates the provider and runs onCreate, so provider.file is already
        // set on the next line.
        PhotoProvider provider = org.robolectric.Robolectric.setupContentProvider(PhotoProvider.class, "test.gallery");
        org.robolectric.Shadows.shadowOf(context.getContentResolver()).registerInputStream(PHOTO, new java.io.FileInputStream(provider.file));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // uri, projection, selection and sort order are all ignored.
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        cursor.addRow(new Object[] {file.getPath()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
