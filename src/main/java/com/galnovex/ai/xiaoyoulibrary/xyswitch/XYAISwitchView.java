package com.galnovex.ai.xiaoyoulibrary.xyswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch of the assistant settings. A tap asks the listener to toggle; the listener
 * sets the state it settles on.
 */
public class XYAISwitchView extends View implements View.OnClickListener {
    public interface OnStateChangedListener {
        void onToggledOn();

        void onToggledOff();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean state;
    private OnStateChangedListener listener;

    public XYAISwitchView(Context context) {
        this(context, null);
    }

    public XYAISwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setState(boolean on) {
        state = on;
        invalidate();
    }

    public boolean getState() {
        return state;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            setState(!state);
        } else if (state) {
            listener.onToggledOff();
        } else {
            listener.onToggledOn();
        }
    }

    /** Wrapped, the switch takes a track of 50 x 30 dp. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        rect.set(0, 0, w, h);
        paint.setColor(state ? Color.rgb(76, 175, 80) : Color.rgb(189, 189, 189));
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        float r = h / 2 - 3;
        canvas.drawCircle(state ? w - h / 2 : h / 2, h / 2, r, paint);
    }
}
