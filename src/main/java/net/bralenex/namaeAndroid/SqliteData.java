package net.bralenex.namaeAndroid;

import android.content.Context;
import android.content.res.AssetManager;

import java.util.Map;

public class SqliteData {
    public static SqliteData getInstance(Context context, AssetManager assetManager) {
        return new SqliteData();
    }

    public Map counterMessage(int week) {
        return null;
    }
}
