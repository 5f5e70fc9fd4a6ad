package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galnovex.chaoke.base.esn.http.CacheUtil;

/**
 * Slider with six stops for the chat font size (0 smallest ... 5 largest). It starts at the stored
 * "esn_font_size" (1 when none) and reports the stop the user lets go on.
 */
public class SetTextSizeView extends View {

    private static final int POINTS = 6;
    private static final int DEFAULT_POINT = 1;

    /**
     * Told of the chosen stop.
     */
    public interface OnPointResultListener {
        void onPointResult(int point);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPointResultListener mListener;
    private int mPoint = DEFAULT_POINT;

    public SetTextSizeView(Context context) {
        super(context);
        init(context);
    }

    public SetTextSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SetTextSizeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        try {
            mPoint = Integer.parseInt(CacheUtil.newInstance(context).get("esn_font_size"));
        } catch (Exception e) {
            mPoint = DEFAULT_POINT;
        }
        if (mPoint < 0 || mPoint >= POINTS) {
            mPoint = DEFAULT_POINT;
        }
    }

    public void setOnPointResultListener(OnPointResultListener listener) {
        mListener = listener;
    }

    private float stopX(int point) {
        float margin = getHeight() / 2f;
        return margin + (getWidth() - 2 * margin) * point / (POINTS - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        mPaint.setColor(0xFF999999);
        mPaint.setStrokeWidth(2);
        canvas.drawLine(stopX(0), y, stopX(POINTS - 1), y, mPaint);
        for (int i = 0; i < POINTS; i++) {
            canvas.drawLine(stopX(i), y - 8, stopX(i), y + 8, mPaint);
        }
        mPaint.setColor(0xFF2196F3);
        canvas.drawCircle(stopX(mPoint), y, getHeight() / 4f, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int nearest = 0;
        for (int i = 1; i < POINTS; i++) {
            if (Math.abs(event.getX() - stopX(i)) < Math.abs(event.getX() - stopX(nearest))) {
                nearest = i;
            }
        }
        mPoint = nearest;
        invalidate();
        if (event.getAction() == MotionEvent.ACTION_UP && mListener != null) {
            mListener.onPointResult(mPoint);
        }
        return true;
    }
}
