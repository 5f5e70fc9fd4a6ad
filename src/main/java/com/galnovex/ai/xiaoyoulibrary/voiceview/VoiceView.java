package com.galnovex.ai.xiaoyoulibrary.voiceview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A sine wave whose height follows the speaker's volume (0..20) while recognition runs.
 */
public class VoiceView extends View {
    private static final int MAX_VOICE = 20;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int voice;
    private float phase;
    private boolean running;

    public VoiceView(Context context) {
        this(context, null);
    }

    public VoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(Color.rgb(30, 136, 229));
    }

    public void setVoice(int voice) {
        this.voice = Math.max(0, Math.min(MAX_VOICE, voice));
        invalidate();
    }

    public void start() {
        running = true;
        invalidate();
    }

    public void stop() {
        running = false;
        voice = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float mid = getHeight() / 2f;
        float amp = mid * (0.1f + 0.9f * voice / MAX_VOICE);
        float lastX = 0;
        float lastY = mid;
        for (int x = 1; x <= w; x += 4) {
            float y = mid + (float) (amp * Math.sin(2 * Math.PI * x / Math.max(1f, w) * 2 + phase));
            canvas.drawLine(lastX, lastY, x, y, paint);
            lastX = x;
            lastY = y;
        }
        if (running) {
            phase += 0.3f;
            postInvalidateDelayed(50);
        }
    }
}
