// Stand-in for the JieCao video player's standard view (obfuscated name c.a.a.h): the base player plus a thin progress bar along the bottom (V) and the bars and text of its seek, volume and brightness dialogs (af, ak, ao, ag), kept hidden.
package c.a.a;

import android.content.Context;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class h extends f {

    public ProgressBar V;
    public ProgressBar af;
    public TextView ag;
    public ProgressBar ak;
    public ProgressBar ao;

    public h(Context context) {
        super(context);
        V = horizontalBar(context);
        addView(V, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        af = horizontalBar(context);
        ak = horizontalBar(context);
        ao = horizontalBar(context);
        ag = new TextView(context);
    }

    private static ProgressBar horizontalBar(Context context) {
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        return bar;
    }

    @Override
    protected void onProgress(int position, int duration) {
        super.onProgress(position, duration);
        if (duration > 0 && V != null) {
            V.setProgress((int) (position * 100L / duration));
        }
    }
}
