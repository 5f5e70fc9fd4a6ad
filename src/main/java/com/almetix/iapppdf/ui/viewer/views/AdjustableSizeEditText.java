/*
 * A single-line, centered EditText that shrinks its text size until the text fits the width it is
 * given, using a binary search over sizes. init must be called explicitly. It captures the
 * starting size and the measuring Paint that refitText relies on. It also applies the width and
 * height stored by setWidth and setHeight as layout params.
 */
package com.almetix.iapppdf.ui.viewer.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;

/*
 * 根据宽度自动缩小字号的EditText,
 * 未考虑maxLines的情况
 */
public class AdjustableSizeEditText extends EditText {


    /**
     * The upper bound for the search, read once in init; the fitted size never goes above it.
     */
    private float textSize;
    /**
     * 默认的宽/高布局参数
     */
    private int width = LinearLayout.LayoutParams.WRAP_CONTENT;
    private int height = LinearLayout.LayoutParams.WRAP_CONTENT;
    private Paint mPaint;

    public AdjustableSizeEditText(Context context) {
        super(context);

    }

    public AdjustableSizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public AdjustableSizeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public void init() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(this.width, this.height);
        this.setLayoutParams(lp);
        
        mPaint = new Paint();
        mPaint.set(this.getPaint());
        textSize = getTextSize();

        // The background is looked up by name in the app package through a static context.
        setBackgroundResource(AbstractActionActivity.context.getResources()
                .getIdentifier("edit_text_bg", "xml", AbstractActionActivity.context.getPackageName()));

        setTextColor(0xff000000);
        setSingleLine(true);
        setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        
    }

    /**
     * Halves the range from textSize/10 to textSize until it is no wider than 0.5px, then keeps lo
     * so the text never overshoots. Example: with textSize 40 the range starts at 4..40 and the
     * first try is 22; if the text measures under targetWidth at 22, lo becomes 22 and the search
     * continues.
     */
    private void refitText(String text, int textWidth) {
        if (textWidth <= 0) {
            return;
        }
        
        // The compound paddings are removed so the text fits inside the drawables and the padding.
        int targetWidth = textWidth
                - this.getTotalPaddingLeft()
                - this.getTotalPaddingRight();
        float hi = textSize;
        float lo = textSize / 10;
        final float threshold = 0.5f; // How close we have to
                                        // be
        mPaint.set(this.getPaint());
        while ((hi - lo) > threshold) {
            float size = (hi + lo) / 2;
            mPaint.setTextSize(size);
            if (mPaint.measureText(text) >= targetWidth) {
                hi = size; // too big
            } else {
                lo = size; // too small
            }
        }
        // Use lo so that we undershoot rather than overshoot
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec size whatever its mode; the height keeps the result
        // from super.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        refitText(this.getText().toString(), parentWidth);
		setMeasuredDimension(parentWidth, getMeasuredHeight());

    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
            int before, int after) {
        // Before layout, getWidth is 0, and refitText skips that case.
        refitText(text.toString(), this.getWidth());
    }


    /**
     * Only stores the value; it takes effect through the layout params set in init.
     */
    @Override
	public void setWidth(int width) {
        this.width = width;
    }

    @Override
	public void setHeight(int height) {
        this.height = height;
    }

}
