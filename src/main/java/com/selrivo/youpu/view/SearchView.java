/*
 * A search bar widget wrapping an EditText with an optional left drawable, a clear button, a
 * cancel button and an optional image view, all styled from XML attributes at construction. Text
 * edits go through the TextWatcher callbacks to one SearchListener, which gets every trimmed query
 * at once and separately a spaced-out, deduplicated onDelayedSearch. That spacing relies on state
 * shared by performSearch, throttleSearch and scheduleSearchCheck: lastSearchTime, lastQuery and
 * the searchAllowed gate. Delayed checks sleep on a pool thread and are posted back through the
 * handler. No editor, text or cancel callbacks run until setSearchListener attaches them.
 */
package com.selrivo.youpu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.AppResources;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.Util;

/**
 * Acts as its own TextWatcher, focus listener and editor-action listener, so every EditText event
 * passes through the methods below before reaching the SearchListener.
 */
public class SearchView extends LinearLayout implements TextWatcher, View.OnFocusChangeListener, TextView.OnEditorActionListener {

    /**
     * Time in milliseconds that afterTextChanged uses both to space immediate searches and to
     * delay the follow-up check.
     */
    private static long DEFAULT_DELAY = 500L;
    /**
     * Gate for throttleSearch. A delayed search closes it and the PAUSE_RESET check reopens it one
     * delay later, so at most one trailing search runs per window.
     */
    private boolean searchAllowed = true;
    /**
     * Bound to the looper of the constructing thread. Pool threads post the delayed checks
     * through it.
     */
    private Handler handler = new Handler();
    private SearchListener listener;
    private Drawable leftIcon;
    private Drawable rightIcon;
    private ImageView leftImage;
    private String hint;
    private TextView cancelButton;
    private Drawable cancelBackground;
    private String cancelText;
    private View clearButton;
    private boolean clearButtonEnabled;
    private boolean keepCancelVisible;
    private boolean hideCancelOnType;
    private EditText editText;
    /**
     * Wall-clock millis of the last performSearch call that passed the spacing test; starting at 0
     * lets the first edit pass.
     */
    private long lastSearchTime;
    /**
     * Last query handed to onDelayedSearch. It starts null, so the first query that passes the
     * spacing test always counts as new.
     */
    private String lastQuery;
    private Context context;
    private LinearLayout container;
    private int style;

    public SearchView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Wires the EditText and cancel button to this view, so no listener callback fires before this
     * call. It returns this for chaining.
     */
    public SearchView setSearchListener(SearchListener listener) {
        this.listener = listener;
        editText.setOnEditorActionListener(this);
        editText.addTextChangedListener(this);
        editText.setOnFocusChangeListener(this);
        cancelButton.setOnClickListener(clickListener);
        return this;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener goes only to the image view, and only if that view is visible at call time;
        // otherwise it is dropped, and the bar itself never becomes clickable.
        if (leftImage != null && leftImage.getVisibility() == VISIBLE) {
            leftImage.setOnClickListener(l);
        }
    }

    public EditText getEditText() {
        return editText;
    }

    private void initAttributes(Context context, AttributeSet attr) {
        this.context = context;
        // Attributes are read by index from the SearchView styleable. Inflation and lookups sit
        // inside the try, so the TypedArray is recycled even if they throw.
        TypedArray a = context.obtainStyledAttributes(attr, AppResources.Styleable.SearchView, 0, 0);
        try {
            leftIcon = a.getDrawable(17);
            hint = a.getString(18);
            clearButtonEnabled = a.getBoolean(23, false);
            cancelText = a.getString(19);
            cancelBackground = a.getDrawable(20);
            // Defaults to STYLE_WHITE's value 1. Any other value gets the non-white background and
            // the wrap-content cancel width in applyStyle.
            style = a.getInteger(22, SearchStyle.STYLE_WHITE.getIntValue());
            rightIcon = a.getDrawable(21);
            keepCancelVisible = a.getBoolean(24, false);
            hideCancelOnType = a.getBoolean(25, false);
            // The views must be found before applyStyle, which writes to every looked-up view
            // except the clear button.
            inflate(context, R.layout.view_search, this);
            editText = (EditText) findViewById(R.id.et_search);
            clearButton = findViewById(R.id.iv_clear);
            clearButton.setOnClickListener(clickListener);
            container = (LinearLayout) findViewById(R.id.ll_search_view);
            cancelButton = (TextView) findViewById(R.id.btn_cancel_search);
            leftImage = (ImageView) findViewById(R.id.sv_left_image);
            applyStyle();
        } finally {
            a.recycle();
        }

    }

    private void applyStyle() {
        if (leftIcon != null) {
            // setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is
            // set first.
            leftIcon.setBounds(0, 0, leftIcon.getMinimumWidth(), leftIcon.getMinimumHeight());
            editText.setCompoundDrawablePadding(Util.dip2px(context, 6));
            editText.setCompoundDrawables(leftIcon, null, null, null);
        }
        editText.setHint(hint);
        // An absent or empty cancel text falls back to the cancel string resource.
        if (TextUtils.isEmpty(cancelText)) {
            cancelText = getResources().getString(R.string.cancel);
        }
        cancelButton.setText(cancelText);
        boolean isStyleWhite = style == SearchStyle.STYLE_WHITE.getIntValue();
        @ColorRes int idBgColor = isStyleWhite ? R.color.color_f7 : R.color.main_content_bg;
        container.setBackgroundColor(Util.getMColor(getResources(), idBgColor));
        editText.setBackgroundDrawable(Util.getMDrawable(getResources(), R.drawable.ckp_search_bg));
        LinearLayout.LayoutParams cancelLp = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
        // White style fixes the cancel button at 60dp wide; the other style lets it wrap its text.
        cancelLp.width = isStyleWhite ? Util.dip2px(context, 60) : LayoutParams.WRAP_CONTENT;
        cancelButton.setLayoutParams(cancelLp);
        // The rightIcon attribute is shown in leftImage, which otherwise keeps the layout's
        // visibility.
        if (rightIcon != null) {
            leftImage.setVisibility(VISIBLE);
            leftImage.setImageDrawable(rightIcon);
        }
        // setBackground exists only from API 16; older versions use the equivalent
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            cancelButton.setBackground(cancelBackground);
        } else {
            cancelButton.setBackgroundDrawable(cancelBackground);
        }
    }

    @Override
    public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
        // Submits on the IME search action or on an Enter key-down event; event is null for plain
        // IME actions. Returning true consumes the action.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // A hardware Enter delivers a down and an up event. Submitting only on the down event
            // gives one submit per press, while both events are still consumed.
            if (listener != null && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                listener.onSearchSubmitted(v.getText().toString().trim());
            }
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (listener != null) {
            listener.onBeforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (listener != null)
            listener.onTextChanged2(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (listener != null) {
            // The Editable argument is ignored and the trimmed EditText text is used instead, so
            // whitespace-only input counts as empty.
            String query = editText.getText().toString().trim();
            listener.onQueryChanged(query);
            // Empty input hides cancel unless keepCancelVisible is set, and hides the clear button
            // when it is enabled. Non-empty input shows cancel unless hideCancelOnType is set.
            // With no listener, none of this runs.
            if (TextUtils.isEmpty(query)) {
                if (!keepCancelVisible) {
                    cancelButton.setVisibility(View.GONE);
                }
                if (clearButtonEnabled) {
                    clearButton.setVisibility(View.GONE);
                }
            } else {
                if (!hideCancelOnType) {
                    cancelButton.setVisibility(View.VISIBLE);
                }
                if (clearButtonEnabled) {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
            // Every edit both tries an immediate search and schedules a check one DEFAULT_DELAY
            // later, giving a leading and a trailing search.
            performSearch(query, DEFAULT_DELAY);
        }
    }

    /**
     * Sleeps on a pool thread, then runs the chosen check on the handler's thread. An interrupt is
     * only logged, so the check still runs, just early.
     */
    private void scheduleSearchCheck(long delay, final DelayType delayType) {
        final long fDelay = delay;
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(fDelay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (delayType == DelayType.PAUSE_SEARCH) {
                            throttleSearch(fDelay);
                        } else if (delayType == DelayType.PAUSE_RESET) {
                            searchAllowed = true;
                        }
                    }
                });
            }
        });
    }

    /**
     * Trailing half of the throttle. Example: edits at t=0 ('a') and t=200 ('ab'), where t=0
     * searched 'a' at once. The check at t=500 sees 500 > 490 with the gate open, searches 'ab'
     * with delay 0 and closes the gate until t=1000. The check at t=700 sees 200 and does nothing.
     */
    private void throttleSearch(long delay) {
        long now = System.currentTimeMillis();
        // The 10 ms slack lets a check that wakes slightly before a full delay has passed since
        // the last search still count.
        if (searchAllowed && now - lastSearchTime > delay - 10) {
            searchAllowed = false;
            // Reads the live EditText text, not the query seen when the check was scheduled, so
            // the latest edit is the one searched.
            performSearch(getText().toString(), 0);
            scheduleSearchCheck(delay, DelayType.PAUSE_RESET);
        }
    }

    /**
     * With delay 0, as called from throttleSearch, the spacing test always passes and only the
     * duplicate test remains. Its own scheduled check runs throttleSearch(0), which does nothing
     * while the gate is closed.
     */
    private void performSearch(final String query, long delay) {
        if (listener != null) {
            scheduleSearchCheck(delay, DelayType.PAUSE_SEARCH);
            long now = System.currentTimeMillis();
            if (now - lastSearchTime >= delay) {
                lastSearchTime = now;
                // An unchanged query still updates the time but is not delivered again, so
                // retyping the same text sends no second onDelayedSearch.
                if (!query.equals(lastQuery)) {
                    lastQuery = query;
                    listener.onDelayedSearch(query);
                }
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        listener.onFocusChanged(v, hasFocus);
    }

    public void setText(String query) {
        editText.setText(query);
        // Moves the cursor to the end. setText also fires the text watcher, so this triggers the
        // same callbacks and searches as typing.
        editText.setSelection(query.length());
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setLeftImageVisibility(int visibility) {
        leftImage.setVisibility(visibility);
    }

    public void setCancelBtnVisibility(int visibility) {
        cancelButton.setVisibility(visibility);
    }

    /**
     * Serves both buttons. The clear button gets it in initAttributes and cancel only in
     * setSearchListener, and the cancel branch acts only when a listener is set.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {

        @Override
        public void onValidClick(View v) {
            if (v.getId() == R.id.btn_cancel_search) {
                if (listener != null) {
                    // Clearing runs afterTextChanged first, so the listener sees
                    // onQueryChanged("") before onSearchCleared. The visibility calls below apply
                    // the same rules that pass already applied.
                    editText.setText("");
                    if (!keepCancelVisible) {
                        cancelButton.setVisibility(View.GONE);
                    }
                    if (clearButtonEnabled) {
                        clearButton.setVisibility(View.GONE);
                    }
                    listener.onSearchCleared();
                }
            } else if (v.getId() == R.id.iv_clear) {
                // Only clears the text; the text watcher then updates button visibility, if a
                // listener is set.
                editText.getText().clear();
            }
        }
    };

    /**
     * Tells a scheduled check whether to run the trailing search or reopen the gate.
     */
    private enum DelayType {
        PAUSE_SEARCH,
        PAUSE_RESET
    }

    /**
     * Empty implementations, so callers can subclass it and override only the callbacks they need.
     */
    public static class NoOpSearchListener implements SearchListener {
        @Override
        public void onSearchSubmitted(String query) {

        }

        @Override
        public void onSearchCleared() {

        }

        @Override
        public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged2(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void onQueryChanged(String query) {

        }

        @Override
        public void onFocusChanged(View view, boolean hasFocus) {

        }


        @Override
        public void onDelayedSearch(@Nullable String query) {

        }
    }

    /**
     * onQueryChanged gets every trimmed edit, onDelayedSearch only spaced, distinct queries, and
     * onSearchSubmitted the IME search action or Enter.
     */
    public interface SearchListener {
        public void onSearchSubmitted(String query);

        public void onSearchCleared();

        public void onBeforeTextChanged(CharSequence s, int start, int count, int after);

        public void onTextChanged2(CharSequence s, int start, int before, int count);

        public void onQueryChanged(String query);

        public void onFocusChanged(View view, boolean hasFocus);

        public void onDelayedSearch(@Nullable String query);
    }

    public enum SearchStyle {

        STYLE_WHITE(1),
        STYLE_BLCK(2);

        private int mIntValue;

        SearchStyle(int mIntValue) {
            this.mIntValue = mIntValue;
        }

        /**
         * Maps a stored value back to a constant: 1 gives STYLE_WHITE, 2 gives STYLE_BLCK, and any
         * other value falls back to STYLE_WHITE.
         */
        static SearchStyle mapIntToValue(final int intValue) {
            for (SearchStyle value : SearchStyle.values()) {
                if (intValue == value.getIntValue()) {
                    return value;
                }
            }
            return STYLE_WHITE;
        }

        int getIntValue() {
            return mIntValue;
        }
    }

}
