package com.galnovex.sns.im.ui.component.func.localfile;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;

/**
 * One entry of the local file screen's list of sources: its icon and name in a row.
 */
public abstract class LocalFileFunc {

    private final Activity activity;

    public LocalFileFunc(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public abstract int getFuncId();

    public abstract int getFuncIcon();

    public abstract int getFuncName();

    public abstract void onclick();

    /**
     * The row; the last row of the list has no divider.
     */
    public View initFuncView(boolean isLastItem, Object... extras) {
        View view = LayoutInflater.from(activity).inflate(R.layout.local_file_func_item, null);
        view.setId(getFuncId());
        ((ImageView) view.findViewById(R.id.func_icon)).setImageResource(getFuncIcon());
        ((TextView) view.findViewById(R.id.func_name)).setText(getFuncName());
        view.findViewById(R.id.func_divider).setVisibility(isLastItem ? View.GONE : View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onclick();
            }
        });
        return view;
    }
}
