/*
 * Builds a compound row from the ckp_ui_bind_view layout with an image, a status line, an info
 * line and two buttons. The XML constructor reads five styled attributes into fields;
 * onFinishInflate then looks up the child views and pushes those values through the public
 * setters, which hide any text row or button given empty text. The child-view fields exist only
 * after onFinishInflate, so the setters and getters depend on it having run.
 */
package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.R;

public class BindView extends LinearLayout {

    private ImageView bindImage;
    private TextView bindStatusTV;
    private TextView bindInfoTV;
    private Button actionBtn1;
    private Button actionBtn2;
    private Drawable mImage;
    private String mState;
    private String mInfo;
    private String mAction1, mAction2;

    /**
     * Passes null attributes on, so every styled value is null; onFinishInflate is called here by
     * hand so the child fields are set and the rows with empty values are hidden.
     */
    public BindView(Context context) {
        this(context, null);
        onFinishInflate();
    }

    /**
     * Ignores attrs and defStyle and behaves like the single-argument constructor.
     */
    public BindView(Context context, AttributeSet attrs, int defStyle) {
        this(context, null);
        onFinishInflate();
    }
    
    public BindView(Context context, AttributeSet attrs){
        super(context, attrs);
        // Inflates with attachToRoot true, so the layout's views become children of this
        // LinearLayout and findViewById can reach them.
        LayoutInflater.from(context).inflate(R.layout.ckp_ui_bind_view, this, true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BindView);
        mImage = typedArray.getDrawable(R.styleable.BindView_image);
        mState = typedArray.getString(R.styleable.BindView_state);
        mInfo = typedArray.getString(R.styleable.BindView_info);
        mAction1 = typedArray.getString(R.styleable.BindView_action1);
        mAction2 = typedArray.getString(R.styleable.BindView_action2);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindImage = (ImageView) findViewById(R.id.bind_image);
        bindStatusTV = (TextView) findViewById(R.id.bind_status);
        bindInfoTV = (TextView) findViewById(R.id.bind_info);
        actionBtn1 = (Button) findViewById(R.id.bind_action_btn1);
        actionBtn2 = (Button) findViewById(R.id.bind_action_btn2);
        setImage(mImage);
        setBindState(mState);
        setBindInfo(mInfo);
        setActionText1(mAction1);
        setActionText2(mAction2);
    }

    public void setImage(Drawable image) {
        bindImage.setImageDrawable(image);
    }

    /**
     * A non-empty value only sets the text and never sets VISIBLE, so a row hidden by an earlier
     * empty value stays hidden; the other three text setters follow the same rule.
     */
    public void setBindState(String state) {
        if(TextUtils.isEmpty(state)){
            bindStatusTV.setVisibility(View.GONE);
        } else {
            bindStatusTV.setText(state);
        }
    }

    public void setBindInfo(String info) {
        if(TextUtils.isEmpty(info)){
            bindInfoTV.setVisibility(View.GONE);
        } else {
            bindInfoTV.setText(info);
        }
    }
    
    public void setActionText1(String info) {
        if(TextUtils.isEmpty(info)){
            actionBtn1.setVisibility(View.GONE);
        } else{
            actionBtn1.setText(info);
        }
    }

    public void setActionText2(String info) {
        if(TextUtils.isEmpty(info)){
            actionBtn2.setVisibility(View.GONE);
        } else{
            actionBtn2.setText(info);
        }
    }

    /**
     * Returns null until onFinishInflate has run.
     */
    public View getActionBtn1() {
        return actionBtn1;
    }

    public View getActionBtn2() {
        return actionBtn2;
    }
    
    public TextView getInfoTV() {
        return bindInfoTV;
    }

}
