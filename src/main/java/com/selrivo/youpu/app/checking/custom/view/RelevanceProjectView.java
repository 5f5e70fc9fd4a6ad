/*
 * A form section for choosing a project, an optional stage and a type. It combines two label-value
 * rows, a flow layout of type tags and a toggle that shows or hides an extra section. The host
 * adds tags with addTypeTag, fills the rows with setProjectName and setStageName, and reacts
 * through three optional listeners for row clicks, type selection and toggle changes. The selected
 * type lives in projectType, which setProjectType or a tag selection overwrites. The stage row
 * starts hidden and changes visibility only through showItem2 and hideItem2.
 */
package com.selrivo.youpu.app.checking.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.util.Util;

public class RelevanceProjectView extends LinearLayout implements View.OnClickListener, FlowLayout.OnChildSelectListener, ToggleButton.ToggleListener {
    private LinearLayout moreLayout;
    //补签类型
    private FlowLayout typeFlowLayout;
    private ToggleButton toggleButton;
    //阶段
    private TextView stageView;
    private View item1View;
    private View item2View;
    private TextView projectNameView;
    /**
     * Per instance; setProjectType and any tag selection change it for this view only.
     */
    private String projectType = "DIC_SignType001";
    /**
     * Set only by setProjectName, which also writes it to the project row; clicking the row does
     * not change it.
     */
    private String projectName;
    private AddCheckingListener addCheckingListener;
    private ItemClickListener itemClickListener;
    private PmpTypeListener pmpTypeListener;
    private Context context;

    public RelevanceProjectView(Context context) {
        this(context, null);
    }

    public RelevanceProjectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        /*******************************************
         *item
         * *********************************************/
        View view = inflater.inflate(R.layout.view_relevance_project, this, false);
        addView(view);
        moreLayout = view.findViewById(R.id.ll_more);
        //初始化点击按钮
        toggleButton = view.findViewById(R.id.toggleButton);
        //补签类型
        typeFlowLayout = view.findViewById(R.id.fl_checkingType);
        //阶段
        item1View = view.findViewById(R.id.i_item1);
        item2View = view.findViewById(R.id.i_item2);
        // Hidden by default; showItem2 is the only way to make it visible again.
        item2View.setVisibility(View.GONE);
        TextView projectLabelView = item1View.findViewById(R.id.tv_left);
        projectNameView = item1View.findViewById(R.id.tv_right);
        projectLabelView.setText("项目");
        //阶段
        TextView stageLabelView = item2View.findViewById(R.id.tv_left);
        stageView = item2View.findViewById(R.id.tv_right);
        stageLabelView.setText("阶段");

        /*******************************************
         *设置点击事件
         * *********************************************/
        toggleButton.setOnToggleChanged(this);
        // Runs after setOnToggleChanged, so any callback the toggle fires from here reaches
        // onToggleChanged below.
        toggleButton.toggleOff();
        item1View.setOnClickListener(this);
        item2View.setOnClickListener(this);
        typeFlowLayout.setOnChirldSelectListener(this);
    }

    public void setToggleButton(boolean isOn) {

        // Sets the toggle's state and the section's visibility together. toggleMore itself
        // notifies no listener.
        if (isOn) {
            toggleButton.toggleOn();
        } else {
            toggleButton.toggleOff();
        }
        // The more section follows isOn.
        toggleMore(isOn);
    }

    public void showItem2() {
        item2View.setVisibility(View.VISIBLE);
    }

    public void hideItem2() {
        item2View.setVisibility(View.GONE);
    }

    public String getProjectType() {
        return projectType;
    }

    /**
     * 设置PMP类型
     *
     * @param type
     */
    public void setProjectType(String type) {
        this.projectType = type;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String name) {
        // The field and the row's text are updated together, so getProjectName returns what is
        // displayed.
        this.projectName = name;
        projectNameView.setText(name);
    }

    public void setStageName(String name) {
        stageView.setText(name);
    }

    /**
     * 动态添加自定义TAG
     *
     * @param text
     * @return
     */
    public Button addTypeTag(String text, String reason) {
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT, Util.dip2px(context, 30));
        int marginV = Util.dip2px(getContext(), 7);
        params.setMargins(marginV, marginV, marginV, marginV);
        Button button = new Button(context);
        // The tag value is what onChildSelected later receives and stores in projectType.
        button.setTag(reason);
        button.setLayoutParams(params);
        button.setTextSize(12);
        button.setBackgroundResource(R.drawable.selector_add_checking_tag);
        button.setTextColor(Color.parseColor("#979797"));
        button.setText(text);
        typeFlowLayout.addView(button);
        // Only the first tag ever added is marked, through the disabled state and white text.
        // Later tags stay grey, and projectType is not changed by this marking.
        if (typeFlowLayout.getChildCount() == 1) {// 默认设置第一个为选中状态
            Button defaultCheckButton = (Button) typeFlowLayout.getChildAt(0);
            if (defaultCheckButton != null) {
                defaultCheckButton.setEnabled(false);
                defaultCheckButton.setTextColor(Color.WHITE);
            }
        }
        return button;
    }

    @Override
    public void onToggleChanged(boolean isShowMore) {
        // Visibility changes first, then the AddCheckingListener, if set, receives the same state.
        toggleMore(isShowMore);
        if (addCheckingListener != null) {
            addCheckingListener.onSwitchChanged(isShowMore);
        }
    }

    private void toggleMore(boolean isShowMore) {
        if (isShowMore) {
            moreLayout.setVisibility(View.VISIBLE);
        } else {
            moreLayout.setVisibility(View.GONE);
        }
    }

    public void setOnRelevanceAddCheckingListener(AddCheckingListener listener) {
        this.addCheckingListener = listener;
    }

    @Override
    public void onChildSelected(String content, String tag) {
        // Writes this view's field before notifying the listener.
        projectType = tag;
        // The listener receives the tag that was just stored, so getProjectType already returns it
        // during the callback.
        if (pmpTypeListener != null) {
            pmpTypeListener.onPmpTypeChecked(tag);
        }
    }

    @Override
    public void onClick(View v) {
        // Both rows forward the clicked view itself, so one ItemClickListener can tell them apart
        // by the view's id.
        switch (v.getId()) {
            case R.id.i_item1:
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v);
                }
                break;
            case R.id.i_item2:
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v);
                }
                break;
            default:
                break;
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnCheckedPmpTypeListener(PmpTypeListener listener) {
        pmpTypeListener = listener;
    }

    public interface AddCheckingListener {
        void onSwitchChanged(boolean isChecked);
    }

    public interface ItemClickListener {
        void onItemClick(View v);
    }

    public interface PmpTypeListener {
        void onPmpTypeChecked(String type);
    }
}
