package uk.co.lanravex;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that can be zoomed by pinch and double tap (through an ImageAttacher).
 */
public class d extends ImageView {
    private final ImageAttacher attacher;

    public d(Context context) {
        this(context, null);
    }

    public d(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new ImageAttacher(this);
    }

    public ImageAttacher getAttacher() {
        return attacher;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) attacher.update();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        attacher.update();
    }
}
