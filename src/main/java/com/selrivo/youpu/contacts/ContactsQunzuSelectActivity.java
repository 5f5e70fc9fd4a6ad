/*
 * Lets the user choose a target (fully open, one team from a group list, or one or more spaces)
 * and hands that choice back to the caller through setResult. init reads the caller's
 * preselection, wires the views and requests the team list, and also the space list unless
 * sharing; onPostExecute fills both lists and reapplies the preselection. The three choices are
 * kept apart through shared state: checking open clears the team and the space option, picking a
 * team unchecks open and the space option, and the space checkbox is blocked with a toast while a
 * team is selected. The nav bar's right button is enabled whenever any choice exists.
 */
package com.selrivo.youpu.contacts;

import static com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface.INVOKE_GET_GROUP_LIST;
import static com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface.INVOKE_GET_QZ_LIST30;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.adapter.QzSelectExpandableAdapter;
import com.selrivo.youpu.view.InterceptCheckBox;
import com.selrivo.youpu.view.InterceptCheckBox.OnInterceptListener;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListenerProxy;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.OnTaskListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.ExpandableHeightListView;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Group;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Quanzi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsQunzuSelectActivity extends MFragmentActivity2 implements OnClickListener, OnItemClickListener,
        OnChildClickListener, OnGroupClickListener, OnTaskListener {

    /**
     * Gid of the team to preselect once the group list arrives, compared with Group.getGid().
     */
    public static final String EXTRA_GROUP_ID = "group_id";

    /**
     * When true, the space list is never requested and the collapse row is hidden.
     */
    public static final String EXTRA_SHARE = "EXTRA_SHARE";

    /**
     * Int id sent as qz_id with the team request; it defaults to the current user's qz id.
     */
    public static final String CROSS_SPACE_ID = "crossSpaceId";

    /**
     * Key for a Gson JSON list of Quanzi, read as the preselection and also written back as the
     * result when the space option is chosen.
     */
    public static final String EXTRA_QZS = "qzs";

    private NavBar navBar;

    private ExpandableHeightListView mLvTeam;

    private ExpandableListView mLvSpace;

    private GroupSelectAdapter mGroupAdapter;

    private QzSelectExpandableAdapter mQzAdapter;

    private CheckBox cbOpen;

    private View mRlCollapse;

    private TextView mTvCollapse;

    private ImageView mIvCollapse;

    private AntiFastClickListenerProxy mAntiFastClickListenerProxy;

    private InterceptCheckBox mCbSynchronize;

    private View mRlsynchronize;

    private View mFtTeam;

    /**
     * Preselected spaces from the intent, null when the extra is empty; they are matched by qz id
     * only.
     */
    private List<Quanzi> selectedQzs;

    /**
     * Height of the clamped team frame, six padding_51 rows less one padding_1; it is also the
     * lower bound of both height animations.
     */
    private int COLLAPSE_HEIGHT;

    private String selectedGroupId;

    public boolean extraShare;

    private int crossSpaceId;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_qunzu_select);

        selectedGroupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
        extraShare = getIntent().getBooleanExtra(EXTRA_SHARE, false);
        crossSpaceId = getIntent().getIntExtra(CROSS_SPACE_ID, UserInfoManager.getInstance().getQzId());
        if (!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_QZS))) {
            selectedQzs = (List<Quanzi>) GsonUtils.toObject(getIntent().getStringExtra(EXTRA_QZS),
                    new TypeToken<List<Quanzi>>() {
                    }.getType());
        }

        COLLAPSE_HEIGHT = (int) getResources().getDimension(R.dimen.padding_51) * 6
                - (int) getResources().getDimension(R.dimen.padding_1);

        // Every click wired below goes through this one proxy, which wraps this activity's
        // onClick.
        mAntiFastClickListenerProxy = new AntiFastClickListenerProxy(this);

        navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setOnClickListener(mAntiFastClickListenerProxy);

        findViewById(R.id.rl_open).setOnClickListener(mAntiFastClickListenerProxy);
        cbOpen = (CheckBox) findViewById(R.id.cb_open);
        cbOpen.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning open on clears the team (setSelectedGroup(null) leaves no selection
                // whatever was chosen) and hides the space list. mCbSynchronize.setChecked does
                // not reach onClick, so the list is hidden here directly.
                if (isChecked) {
                    mGroupAdapter.setSelectedGroup(null);
                    mCbSynchronize.setChecked(false);
                    mLvSpace.setVisibility(View.GONE);
                }

                // Runs on both check and uncheck so the nav bar follows the open state.
                updateNavBarRightBt();
            }
        });

        mFtTeam = findViewById(R.id.ft_team);
        mLvTeam = (ExpandableHeightListView) findViewById(R.id.lv_team);
        mGroupAdapter = new GroupSelectAdapter(this);
        mLvTeam.setAdapter(mGroupAdapter);
        mLvTeam.setFocusable(false);
        mLvTeam.setOnItemClickListener(this);

        mRlCollapse = findViewById(R.id.collapse_rl);
        mRlCollapse.setOnClickListener(mAntiFastClickListenerProxy);
        mTvCollapse = (TextView) findViewById(R.id.collapse_tv);
        mIvCollapse = (ImageView) findViewById(R.id.collapse_iv);

        mRlsynchronize = findViewById(R.id.rl_synchronize);
        mCbSynchronize = (InterceptCheckBox) findViewById(R.id.cb_synchronize);
        mCbSynchronize.setOnClickListener(mAntiFastClickListenerProxy);
        // The checkbox consults this before it toggles. A selected team makes it return true and
        // show a toast, so spaces cannot be switched on while a team is chosen.
        mCbSynchronize.setOnInterceptListener(new OnInterceptListener() {

            @Override
            public boolean onIntercept() {
                boolean intercept = false;
                if (mGroupAdapter.getSelectedGroup() != null) {
                    intercept = true;
                    ToastUtil.showToast(ContactsQunzuSelectActivity.this, R.string.already_select_team);
                }
                return intercept;
            }
        });
        mLvSpace = (ExpandableListView) findViewById(R.id.lv_space);
        mQzAdapter = new QzSelectExpandableAdapter(this);
        mLvSpace.setAdapter(mQzAdapter);
        mLvSpace.setOnGroupClickListener(this);
        mLvSpace.setOnChildClickListener(this);

        setProgressCancelable(true);
        requestQunzus();
        // When sharing, the collapse row is hidden and spaces are never fetched, so only open or a
        // team can be picked.
        if (extraShare) {
            mRlCollapse.setVisibility(View.GONE);
        } else {
            requestQzs();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_left_bt:
                onBackPressed();
                break;
            // With open checked the result is RESULT_OK with no intent. Otherwise the intent
            // carries the selected team as JSON under "group", or the selected spaces under
            // EXTRA_QZS when the space option is on.
            case R.id.nav_right_tv: {
                Intent intent = null;
                if (!cbOpen.isChecked()) {
                    intent = new Intent();
                    if (!mCbSynchronize.isChecked()) {
                        intent.putExtra("group", GsonUtils.toJson(mGroupAdapter.getSelectedGroup()));
                    } else {
                        intent.putExtra(EXTRA_QZS, GsonUtils.toJson(mQzAdapter.getSelectedQz()));
                    }
                }
                setResult(RESULT_OK, intent);
                finish();
            }
                break;
            case R.id.rl_open:
                cbOpen.setChecked(!cbOpen.isChecked());
                break;
            case R.id.collapse_rl:
                // The tag is 1 (or unset) while the team frame is clamped and 0 once it is
                // expanded. expand and collapse set it only in their end listeners, so a tap
                // during an animation still sees the old state.
                if (v.getTag() == null || ((Integer) v.getTag()) == 1) {
                    expand(mFtTeam);
                } else {
                    collapse(mFtTeam);
                }
                // falls through: the synchronize state is refreshed as well
            case R.id.cb_synchronize:
                // Reached for sync taps and, by the fall-through, for collapse taps. It unchecks
                // open, then either shows the space list sized to all its children when the space
                // option is checked, or hides it.
                cbOpen.setChecked(false);
                if (mCbSynchronize.isChecked()) {
                    mLvSpace.setVisibility(View.VISIBLE);
                    Util.setListViewHeightBasedOnChildren(mLvSpace);
                } else {
                    mLvSpace.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Grows the team frame from COLLAPSE_HEIGHT to its full content height, which is measured with
     * the current width as EXACTLY and an UNSPECIFIED height. Example: with COLLAPSE_HEIGHT 300
     * and a measured 500, at interpolatedTime 0.5 the height is 300 + 200 * 0.5 = 400. Content no
     * taller than the clamp gets a 0 ms animation and stays at COLLAPSE_HEIGHT.
     */
    private void expand(final View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int height = view.getMeasuredHeight();

        Animation animation = new Animation() {
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = height > COLLAPSE_HEIGHT ? (int) ((height - COLLAPSE_HEIGHT)
                        * interpolatedTime) + COLLAPSE_HEIGHT
                        : COLLAPSE_HEIGHT;
                view.requestLayout();
            }

            public boolean willChangeBounds() {
                return true;
            }
        };

        if (height > COLLAPSE_HEIGHT) {
            animation.setDuration(1000);
        } else {
            animation.setDuration(0);
        }
        view.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The fixed height is replaced by WRAP_CONTENT so the frame follows later list
                // changes, and tag 0 marks it expanded for the next tap.
                view.clearAnimation();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
                mTvCollapse.setText(R.string.contacts_feed_region_team_collapse);
                mRlCollapse.setTag(0);
                mIvCollapse.setImageResource(R.drawable.contacts_feed_region_collapse);
            }
        });
    }

    /**
     * Shrinks the team frame back to COLLAPSE_HEIGHT, starting from the team list's measured
     * height rather than the frame's. The height is height * (1 - t), floored at COLLAPSE_HEIGHT:
     * with 600 and 300 it is 450 at t = 0.25 and stays 300 from t = 0.5 on. A start height at or
     * below the clamp gives a 0 ms animation.
     */
    private void collapse(final View view) {
        final int height = mLvTeam.getMeasuredHeight();
        Animation animation = new Animation() {
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                int h = (int) (height * (1 - interpolatedTime));
                params.height = h <= COLLAPSE_HEIGHT ? COLLAPSE_HEIGHT : h;
                view.requestLayout();

            }

            public boolean willChangeBounds() {
                return true;
            }
        };

        if (height > COLLAPSE_HEIGHT) {
            animation.setDuration(1000);
        } else {
            animation.setDuration(0);
        }
        view.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Ends with a fixed COLLAPSE_HEIGHT so the frame stays clamped, and tag 1 marks it
                // collapsed.
                view.clearAnimation();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, COLLAPSE_HEIGHT);
                view.setLayoutParams(params);
                mTvCollapse.setText(R.string.contacts_feed_region_team_expand);
                mRlCollapse.setTag(1);
                mIvCollapse.setImageResource(R.drawable.contacts_feed_region_expand);
            }
        });
    }

    /**
     * Passes true when open is checked, a team is selected or at least one space is selected. Both
     * branches pass the same color.
     */
    private void updateNavBarRightBt() {
        if (cbOpen.isChecked() || mGroupAdapter.getSelectedGroup() != null || mQzAdapter.getSelectedQz().size() > 0) {
            navBar.setRightText(true, ContextCompat.getColor(this, R.color.main_text_color));
        } else {
            navBar.setRightText(false, ContextCompat.getColor(this, R.color.main_text_color));
        }
    }

    /**
     * Single-choice adapter for the team list. Selection compares object identity, so only a Group
     * instance from the current data shows the check mark. Row taps and check-image taps both
     * toggle, so choosing the selected team again clears it.
     */
    class GroupSelectAdapter extends CommonAdapter implements OnClickListener {

        private Group selectedGroup;

        public GroupSelectAdapter(Context context) {
            super(context, R.layout.list_item_contacts_qunzu_select);
        }

        public Group getSelectedGroup() {
            return selectedGroup;
        }

        /**
         * Passing the current team clears the selection, and so does passing null. A new non-null
         * team also unchecks open and the space option through selectGroup.
         */
        public void setSelectedGroup(Group selectedGroup) {
            if (this.selectedGroup != selectedGroup) {
                this.selectedGroup = selectedGroup;
            } else {
                this.selectedGroup = null;
            }

            if (this.selectedGroup != null) {
                selectGroup();
            }
            updateNavBarRightBt();
            notifyDataSetChanged();
        }

        @Override
        public void convert(ViewHolder helper, Object item, int position) {
            bindView(helper, (Group) item, position);
        }

        public void bindView(ViewHolder holder, Group item, int position) {
            ImageView imageView = (ImageView) holder.getView(R.id.cb_select);
            imageView.setTag(item);
            imageView.setOnClickListener(this);
            // Resource 0 removes the check mark, so a reused row that showed it is cleared.
            if (item == selectedGroup) {
                imageView.setImageResource(R.drawable.icon_check_mark);
            } else {
                imageView.setImageResource(0);
            }

            holder.setText(R.id.tv_name, item.getGroup_name());

            // The last row hides its divider.
            if (position == getCount() - 1) {
                holder.setVisibility(R.id.divider, View.GONE);
            } else {
                holder.setVisibility(R.id.divider, View.VISIBLE);
            }
        }

        /**
         * Handles taps on the check image itself and applies the same toggle as setSelectedGroup.
         */
        @Override
        public void onClick(View v) {
            Group group = (Group) v.getTag();
            if (selectedGroup == group) {
                selectedGroup = null;
            } else {
                selectedGroup = (Group) v.getTag();
                selectGroup();
            }
            updateNavBarRightBt();
            notifyDataSetChanged();
        }
    }

    /**
     * Fetches the first page of up to 100 teams for the member within crossSpaceId. The reply is
     * handled in onPostExecute as INVOKE_GET_GROUP_LIST.
     */
    protected void requestQunzus() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("member_id", String.valueOf(UserInfoManager.getInstance().getMuserId()));
        params.put("page", "1");
        params.put("page_size", "100");
        params.put("qz_id", crossSpaceId + "");
        MAsyncTask.invokeApi(InvokeRequestCategory.GROUP, INVOKE_GET_GROUP_LIST, params,
                this, 2);
    }

    /**
     * Fetches the space list with no parameters. The reply is handled in onPostExecute as
     * INVOKE_GET_QZ_LIST30.
     */
    protected void requestQzs() {
        MAsyncTask.invokeApi(InvokeRequestCategory.QUANZI, INVOKE_GET_QZ_LIST30, null, this, 4);
    }

    /**
     * Picking a team unchecks open and the space option and hides the space list, keeping the
     * three choices apart.
     */
    private void selectGroup() {
        cbOpen.setChecked(false);
        mCbSynchronize.setChecked(false);
        mLvSpace.setVisibility(View.GONE);
    }

    @Override
    public void onPreExecute(TaskMessage taskMessage, RequestInterface requestInterface) {
        switch (requestInterface) {
            // Only the space request shows the progress dialog; onPostExecute dismisses it for
            // both requests.
            case INVOKE_GET_QZ_LIST30: {
                showProgressDialog(getResources().getString(R.string.load_data));
            }
                break;
        }
    }

    @Override
    public void onPostExecute(TaskMessage taskMessage, RequestInterface requestInterface, String result) {
        dismissProgressDialog();
        switch (requestInterface) {
            case INVOKE_GET_GROUP_LIST: {
                Jmodel model = GsonUtils.getJmodel(result, new TypeToken<List<Group>>() {
                }.getType());
                // Error code "0" means success. A failed team request leaves the adapter as it
                // was.
                if (model.getError_code().equals("0")) {
                    List<Group> groups = (List<Group>) model.getData();
                    mGroupAdapter.setData(groups);

                    // More than six teams, when not sharing, clamps the frame to COLLAPSE_HEIGHT
                    // and shows the collapse row with tag 1, meaning collapsed. Six or fewer leave
                    // the frame and row as laid out.
                    if (groups != null && groups.size() > 6 && !extraShare) {
                        mFtTeam.getLayoutParams().height = COLLAPSE_HEIGHT;
                        mFtTeam.requestLayout();
                        mRlCollapse.setVisibility(View.VISIBLE);
                        mRlCollapse.setTag(1);
                    }

                    // Reapplies the caller's preselection by gid, and a null selectedGroupId
                    // matches nothing. Each match goes through setSelectedGroup, which also
                    // updates the nav bar.
                    if (groups != null) {
                        for (Group group : groups) {
                            if (group.getGid().equals(selectedGroupId)) {
                                cbOpen.setChecked(false);
                                mGroupAdapter.setSelectedGroup(group);
                            }
                        }
                    }
                }
            }
                break;
            case INVOKE_GET_QZ_LIST30: {
                Jmodel model = GsonUtils.getJmodel(result, new TypeToken<List<Quanzi>>() {
                }.getType());
                if (model.getError_code().equals("0")) {
                    List<Quanzi> quanzis = (List<Quanzi>) model.getData();
                    // The space option appears only with two or more spaces; otherwise the row and
                    // list are left as laid out.
                    if (quanzis.size() > 1) {
                        mRlsynchronize.setVisibility(View.VISIBLE);
                        mQzAdapter.setQzs(quanzis);

                        boolean hasSelectedQz = false;
                        if (selectedQzs != null) {
                            // Each preselected space is matched by qz id against the top-level
                            // spaces. Where a top-level id differs, the match is tried against
                            // that space's sub spaces.
                            for (Quanzi selectedQz : selectedQzs) {
                                for (Quanzi quanzi : quanzis) {
                                    if (selectedQz.getQzId() == quanzi.getQzId()) {
                                        mQzAdapter.addSelectedQz(quanzi);
                                        hasSelectedQz = true;
                                    } else {
                                        List<Quanzi> subChildren = quanzi.getSubChildren();
                                        if (subChildren != null) {
                                            for (Quanzi subQz : subChildren) {
                                                if (selectedQz.getQzId() == subQz.getQzId()) {
                                                    mQzAdapter.addSelectedQz(subQz);
                                                    hasSelectedQz = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Any match turns the space option on, shows the list sized to its
                        // children and unchecks open.
                        if (hasSelectedQz) {
                            cbOpen.setChecked(false);
                            mCbSynchronize.setChecked(true);
                            mLvSpace.setVisibility(View.VISIBLE);
                            Util.setListViewHeightBasedOnChildren(mLvSpace);
                        }
                    }
                } else {
                    // Only the space request shows an error to the user.
                    HttpResultUtil.showErrorByTipLevel(this, GsonUtils.getJmodel(result, null));
                }
            }

                break;
        }
    }

    /**
     * Row taps go through setSelectedGroup, so tapping the selected row again clears it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Group group = (Group) parent.getAdapter().getItem(position);
        mGroupAdapter.setSelectedGroup(group);
    }

    /**
     * Selects the tapped sub space; returning true marks the click as handled.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Quanzi qz = (Quanzi) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
        mQzAdapter.setSelectedQz(qz);
        updateNavBarRightBt();
        return true;
    }

    /**
     * Returning true consumes the click, so tapping a top-level space selects it instead of
     * expanding or collapsing it.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        Quanzi qz = (Quanzi) parent.getExpandableListAdapter().getGroup(groupPosition);
        mQzAdapter.setSelectedQz(qz);
        updateNavBarRightBt();
        return true;
    }

}
