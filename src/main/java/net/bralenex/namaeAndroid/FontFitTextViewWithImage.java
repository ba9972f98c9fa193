/*
 * Shrinks this text view's font after each layout until the text fits the view's width less a 108
 * dp margin, 1 px at a time down to a 10 px floor. Each fit starts again from the first size seen,
 * so shorter text can grow back.
 */
package net.bralenex.namaeAndroid;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 縮小されるテキスト幅に対してテキストの文字を収める
 *
 */
public class FontFitTextViewWithImage extends TextView {

    // 文字が小さくなる最小値
    private static final float MIN_TEXT_SIZE = 10;

    // The size the view was given, from which each fit starts, so shorter text grows back.
    private float baseTextSize = 0;

    public FontFitTextViewWithImage(Context context) {
        super(context);
    }

    public FontFitTextViewWithImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        resize();
    }

    /**
     * 端末で表現可能な文字列サイズに収まるようにする
     */
    private void resize() {
        // 描画対象のPaint
        final Paint paint = new Paint();
        float density = this.getResources().getDisplayMetrics().density;
        // 文字列の最大幅
        final int maxWidth = (this.getWidth() - (int) (density * 108.0));
        // 文字サイズ
        if (baseTextSize == 0) {
            baseTextSize = getTextSize();
        }
        float fixSize = baseTextSize;
        paint.setTextSize(fixSize);
        paint.setTypeface(this.getTypeface());
        // 文字列の求幅
        float textWidth = paint.measureText(this.getText().toString());
        // 表示可能な文字列の幅に収まるまでループ
        while (maxWidth < textWidth) {
            // The floor is checked before each step, so the size never goes below 10 px, even if
            // the text still overflows.
            if (MIN_TEXT_SIZE >= fixSize) {
                // 最小値
                fixSize = MIN_TEXT_SIZE;
                break;
            }
            // 文字を小さくする
            fixSize -= 1f;
            // Paintにサイズをセット
            paint.setTextSize(fixSize);
            // 文字列の求幅
            textWidth = paint.measureText(this.getText().toString());
        }
        // Viewの文字サイズを収める
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, fixSize);
    }
}
