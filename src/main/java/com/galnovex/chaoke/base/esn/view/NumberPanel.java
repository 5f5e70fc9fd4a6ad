package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Number pad for verification codes: digits 1 to 9, 0 and delete.
 */
public class NumberPanel extends LinearLayout {

    /**
     * Told of each digit tapped and of delete.
     */
    public interface NumberClickListener {
        void onNumberClicked(String number);

        void onDeleteClicked();
    }

    private static final String[][] KEYS = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"", "0", "删除"}};

    private NumberClickListener mListener;

    public NumberPanel(Context context) {
        super(context);
        init(context);
    }

    public NumberPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NumberPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        for (String[] row : KEYS) {
            LinearLayout line = new LinearLayout(context);
            for (int i = 0; i < row.length; i++) {
                final String key = row[i];
                final boolean delete = i == row.length - 1 && key.length() > 1;
                Button button = new Button(context);
                button.setText(key);
                button.setEnabled(key.length() > 0);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener == null) {
                            return;
                        }
                        if (delete) {
                            mListener.onDeleteClicked();
                        } else {
                            mListener.onNumberClicked(key);
                        }
                    }
                });
                line.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(line);
        }
    }

    public void setNumberClickListener(NumberClickListener listener) {
        mListener = listener;
    }
}
