package net.bralenex.namaeAndroid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 一行のテロップ。フォーカスがなくても流れ続ける
 */
public class TextViewMarquee extends TextView {

    public TextViewMarquee(Context context) {
        super(context);
    }

    public TextViewMarquee(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // A marquee scrolls only while its view is focused.
    @Override
    public boolean isFocused() {
        return true;
    }
}
