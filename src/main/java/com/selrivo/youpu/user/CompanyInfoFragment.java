/*
 * Shows one member's work details for a given space ID, fetched from the server. newInstance
 * stores the space and member IDs in the arguments, and onCreate reads them back. onCreateView
 * inflates the layout once, wires the shared click and long-click listeners, builds the copy menu
 * and starts loadMemberInfo. The load callback stores memberInfo and calls bindMemberInfo, which
 * fills fixed rows, optional superior and subordinate rows, an extension list, a photo card, a
 * watermark and per-department rows, then measures the content and reports its height to
 * UserInfoActivity. Both listeners read memberInfo and do nothing while it is still null, except
 * the subordinate click, which uses memberId.
 */
package com.selrivo.youpu.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.check.ViewUtils;
import com.selrivo.youpu.contacts.ContactsGroupActivity;
import com.selrivo.youpu.contacts.ContactsGroupMemberActivity;
import com.selrivo.youpu.contacts.adapter.UserCompanyInfoExtendAdapter;
import com.selrivo.youpu.contacts.biz.ContactsManager;
import com.selrivo.youpu.contacts.vo.MemberInfoInQzRespBean;
import com.selrivo.youpu.user.profile.PostDescDialog;
import com.selrivo.youpu.view.UserInfoRow;
import com.galnovex.chaoke.base.esn.attachment.ImageBrowserActivity;
import com.galnovex.chaoke.base.esn.base.BaseStatFragment;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.QzCacheManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.CopyUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.SystemUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.ExpandableHeightListView;
import com.galnovex.chaoke.base.esn.view.RotateTextView;
import com.galnovex.chaoke.base.esn.vo.BaseObjResBean;
import com.galnovex.chaoke.micromail.ui.AddMemailActivity;
import com.galnovex.sns.im.ui.widget.quickaction.ActionItem;
import com.galnovex.sns.im.ui.widget.quickaction.QuickAction;
import com.galnovex.sns.im.util.IMHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

/**
 * 用户单位信息Tab
 */
public class CompanyInfoFragment extends BaseStatFragment {
    /**
     * Cached so a later onCreateView returns the same view instead of inflating again and
     * repeating the load.
     */
    private View rootView;
    /**
     * Both are read from the arguments in onCreate. spaceId is put into every intent this fragment
     * starts and also drives the watermark check.
     */
    private int memberId, spaceId;
    /**
     * Stays null until the load callback gets non-null data; every listener checks it before
     * reading fields.
     */
    private MemberInfoInQzRespBean memberInfo;
    /**
     * Fixed rows from the layout. Each is set to GONE when its field is empty and made VISIBLE
     * with the text otherwise.
     */
    private UserInfoRow nameRow, jobLevelRow, jobNumberRow, workPhoneRow, workTelRow, workEmailRow, officeDeskRow,
            addressRow, superiorRow, subordinateRow;
    /**
     * A local list in bindMemberInfo has the same name, so the code there reaches this field
     * through this.extendList.
     */
    private ExpandableHeightListView extendList;
    /**
     * The card layout is shown only when a work photo URL is present; tapping the image opens it
     * in ImageBrowserActivity.
     */
    private RelativeLayout officeCardLayout;
    private ImageView officeCardImage;
    private RotateTextView waterMarkView;
    /**
     * Holds the rows built at runtime from memberInfo's department list; it is cleared before each
     * fill.
     */
    private LinearLayout deptContainer;
    /**
     * A single menu shared by every copyable row; showCopyMenu swaps in a new item listener on
     * each use so the copy takes the latest text.
     */
    private QuickAction copyMenu;
    /**
     * Set to MOBILE or TEL just before numberListener is called, and passed to it.
     */
    private UserInfoActivity.NumberType numberType;
    /**
     * Held only in this field, not in the arguments bundle; both click paths null-check it before
     * calling.
     */
    private OnNumberSelectedListener numberListener;
    /**
     * The outer layout handed to ViewUtils.hideLastRowDivider. The onCreateView parameter of the
     * same name shadows it, hence this.container there.
     */
    private LinearLayout container;

    /**
     * The keys "qz_id" and "member_id" must match what onCreate reads. The listener goes through
     * the setter because a Bundle cannot carry it.
     */
    public static CompanyInfoFragment newInstance(int qzId, int memId, OnNumberSelectedListener listener) {
        CompanyInfoFragment fragment = new CompanyInfoFragment();
        Bundle args = new Bundle();
        args.putInt("qz_id", qzId);
        args.putInt("member_id", memId);
        fragment.setArguments(args);
        fragment.setNumberListener(listener);
        return fragment;
    }

    /**
     * Assumes the arguments set by newInstance; getArguments() returning null would throw here.
     */
    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spaceId = getArguments().getInt("qz_id");
        memberId = getArguments().getInt("member_id");
    }

    /**
     * Does all the work only on the first call. Later calls return the cached view with its
     * listeners and data, so the member is loaded once per fragment instance.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user_company_info, container, false);
            this.container = (LinearLayout) rootView.findViewById(R.id.ll_container);
            nameRow = (UserInfoRow) rootView.findViewById(R.id.uir_name);
            jobLevelRow = (UserInfoRow) rootView.findViewById(R.id.uir_job_level);
            jobNumberRow = (UserInfoRow) rootView.findViewById(R.id.uir_job_number);
            workPhoneRow = (UserInfoRow) rootView.findViewById(R.id.uir_work_phone);
            workEmailRow = (UserInfoRow) rootView.findViewById(R.id.uir_work_email);
            officeDeskRow = (UserInfoRow) rootView.findViewById(R.id.uir_office_desk);
            workTelRow = (UserInfoRow) rootView.findViewById(R.id.uir_work_tel);
            addressRow = (UserInfoRow) rootView.findViewById(R.id.uir_work_address);
            superiorRow = (UserInfoRow) rootView.findViewById(R.id.uir_superior);
            subordinateRow = (UserInfoRow) rootView.findViewById(R.id.uir_subordinate);
            extendList = (ExpandableHeightListView) rootView.findViewById(R.id.lv_extend);
            officeCardLayout = (RelativeLayout) rootView.findViewById(R.id.rl_office_card);
            officeCardImage = (ImageView) rootView.findViewById(R.id.iv_office_card);
            waterMarkView = (RotateTextView) rootView.findViewById(R.id.uwater_mark);
            deptContainer = (LinearLayout) rootView.findViewById(R.id.ll_more_dept);
            // The phone, telephone and email rows take a click here and a long-click below: a tap
            // acts on the value and a long press offers to copy it.
            workTelRow.setOnClickListener(clickListener);
            workEmailRow.setOnClickListener(clickListener);
            superiorRow.setOnClickListener(clickListener);
            subordinateRow.setOnClickListener(clickListener);
            officeCardImage.setOnClickListener(clickListener);
            workPhoneRow.setOnClickListener(clickListener);

            // Eight fixed rows are copyable. The superior and subordinate rows get no long-click;
            // department rows get their own listeners when built.
            nameRow.setOnLongClickListener(longClickListener);
            jobNumberRow.setOnLongClickListener(longClickListener);
            workEmailRow.setOnLongClickListener(longClickListener);
            workTelRow.setOnLongClickListener(longClickListener);
            addressRow.setOnLongClickListener(longClickListener);
            jobLevelRow.setOnLongClickListener(longClickListener);
            workPhoneRow.setOnLongClickListener(longClickListener);
            officeDeskRow.setOnLongClickListener(longClickListener);
            // The menu must exist before any long-click can call showCopyMenu, including on the
            // runtime rows that loadMemberInfo eventually adds.
            initCopyMenu();
            loadMemberInfo();
        }
        return rootView;
    }

    @Override public void onResume() {
        super.onResume();
    }

    /**
     * Asynchronous request for this member in this space. Binding happens only if the fragment is
     * still attached, the status check passes and the data is non-null; otherwise the rows keep
     * their inflated state.
     */
    private void loadMemberInfo() {
        ContactsManager.getInstance().getMemberInfoInQzFor50(spaceId,
                memberId, new ExecCallback<BaseObjResBean<MemberInfoInQzRespBean>>() {
                    @Override public void onPreExecute() {
                    }

                    @Override public void onResult(int total, BaseObjResBean<MemberInfoInQzRespBean> result) {
                        final FragmentActivity mActivity = getActivity();
                        // A null activity means the fragment has been detached by the time the
                        // reply arrives, so views and resources are not touched.
                        if (mActivity == null) {
                            return;
                        }
                        // ResultUtil decides whether the reply is usable; on a false result
                        // nothing here runs, and any user feedback is left to that check.
                        if (!ResultUtil.checkStatusAndResponse(mActivity, total, result)) {
                            return;
                        }
                        memberInfo = result.getData();
                        if (memberInfo == null) {
                            // Uses the application context, so the toast does not depend on this
                            // fragment's activity.
                            ToastUtil.showShortToast(YouPuApplication.getContext(),
                                    R.string.contacts_no_contacts_info);
                        } else {
                            bindMemberInfo();
                        }
                    }
                });
    }

    /**
     * Called only from the load callback after memberInfo is set. If the base info is null, the
     * fixed rows, extension list, card and watermark are left as inflated, but the department rows
     * are still built.
     */
    private void bindMemberInfo() {
        if (memberInfo == null) {
            return;
        }
        // 当前用户信息
        MemberInfoInQzRespBean.QzBaseInfoBean qzBaseInfo = memberInfo.getQzBaseInfo();
        if (qzBaseInfo != null) {
            // Each field follows the same rule: an empty or null value hides the row, anything
            // else sets the sub text and shows it. For example, a job number of "" hides
            // jobNumberRow, and "A12" shows it with that text.
            if (TextUtils.isEmpty(qzBaseInfo.getMpName())) {
                nameRow.setVisibility(View.GONE);
            } else {
                nameRow.setSubStr(qzBaseInfo.getMpName());
                nameRow.setVisibility(View.VISIBLE);

            }
            if (TextUtils.isEmpty(qzBaseInfo.getJobLevel())) {
                jobLevelRow.setVisibility(View.GONE);
            } else {
                jobLevelRow.setSubStr(qzBaseInfo.getJobLevel());
                jobLevelRow.setVisibility(View.VISIBLE);

            }
            if (TextUtils.isEmpty(qzBaseInfo.getJobNumber())) {
                jobNumberRow.setVisibility(View.GONE);
            } else {
                jobNumberRow.setSubStr(qzBaseInfo.getJobNumber());
                jobNumberRow.setVisibility(View.VISIBLE);

            }
            if (TextUtils.isEmpty(qzBaseInfo.getWorkMobile())) {
                workPhoneRow.setVisibility(View.GONE);
            } else {
                workPhoneRow.setSubStr(qzBaseInfo.getWorkMobile());
                workPhoneRow.setVisibility(View.VISIBLE);

            }
            if (TextUtils.isEmpty(qzBaseInfo.getWorkTelphone())) {
                workTelRow.setVisibility(View.GONE);
            } else {
                workTelRow.setSubStr(qzBaseInfo.getWorkTelphone());
                workTelRow.setVisibility(View.VISIBLE);

            }
            if (TextUtils.isEmpty(qzBaseInfo.getWorkEmail())) {
                workEmailRow.setVisibility(View.GONE);
            } else {
                workEmailRow.setSubStr(qzBaseInfo.getWorkEmail());
                workEmailRow.setVisibility(View.VISIBLE);

            }
            if (TextUtils.isEmpty(qzBaseInfo.getOfficeDesk())) {
                officeDeskRow.setVisibility(View.GONE);
            } else {
                officeDeskRow.setSubStr(qzBaseInfo.getOfficeDesk());
                officeDeskRow.setVisibility(View.VISIBLE);

            }
            // The row called addressRow shows the value from getPosition.
            if (TextUtils.isEmpty(qzBaseInfo.getPosition())) {
                addressRow.setVisibility(View.GONE);
            } else {
                addressRow.setSubStr(qzBaseInfo.getPosition());
                addressRow.setVisibility(View.VISIBLE);

            }
            // superior
            if (qzBaseInfo.isShowSuperiorSubordinate()) {
                MemberInfoInQzRespBean.QzBaseInfoBean.SuperiorInfoBean superiorInfo = qzBaseInfo.getSuperiorInfo();
                // 上级不可查看
                if (superiorInfo == null || TextUtils.isEmpty(superiorInfo.getMemberName())) {
                    superiorRow.setVisibility(View.GONE);
                } else {
                    // A subordinate type of 0 picks the superior and subordinate labels; any other
                    // value picks the department manager and department member labels. Both rows
                    // use the same test.
                    if (qzBaseInfo.getSubordinateType() == 0) {
                        superiorRow.setLabelText(getResources().getString(R.string.superior));
                    } else {
                        superiorRow.setLabelText(getResources().getString(R.string.department_manager));
                    }
                    superiorRow.setSubStr(superiorInfo.getMemberName());
                    superiorRow.setVisibility(View.VISIBLE);

                }
                // For a superior that is not clickable, the tap listener is removed and the arrow
                // hidden. If superiorInfo is null, the row is already hidden above.
                if (superiorInfo != null && !superiorInfo.isSuperiorCanClick()) {
                    superiorRow.setOnClickListener(null);
                    superiorRow.setIndicatorVisible(false);
                }
                // subordinate
                if (qzBaseInfo.getSubordinateCount() <= 0) {
                    subordinateRow.setVisibility(View.GONE);
                } else {
                    if (qzBaseInfo.getSubordinateType() == 0) {
                        subordinateRow.setLabelText(getResources().getString(R.string.subordinate));
                    } else {
                        subordinateRow.setLabelText(getResources().getString(R.string.department_member));
                    }
                    subordinateRow.setSubStr(String.valueOf(qzBaseInfo.getSubordinateCount()));
                    subordinateRow.setVisibility(View.VISIBLE);

                }
            }
            // expand
            List<MemberInfoInQzRespBean.QzBaseInfoBean.ExtendBean> extendBeans = qzBaseInfo.getExtend();
            // Entries that are null or lack a name or value are dropped. If every entry is
            // dropped, the list is still shown with an empty adapter.
            if (extendBeans != null && extendBeans.size() > 0) {
                List<MemberInfoInQzRespBean.QzBaseInfoBean.ExtendBean> extendList = new LinkedList<>();
                for (MemberInfoInQzRespBean.QzBaseInfoBean.ExtendBean extendBean : extendBeans) {
                    if (extendBean != null && !TextUtils.isEmpty(extendBean.getName())
                            && !TextUtils.isEmpty(extendBean.getValue())) {
                        extendList.add(extendBean);
                    }
                }
                // A new adapter is made on each bind and attached before its data is set.
                UserCompanyInfoExtendAdapter adapter = new UserCompanyInfoExtendAdapter(getContext());
                this.extendList.setAdapter(adapter);
                adapter.setData(extendList);
                this.extendList.setVisibility(View.VISIBLE);
            } else {
                this.extendList.setVisibility(View.GONE);
            }
            // card
            if (!TextUtils.isEmpty(qzBaseInfo.getWorkPhoto())) {
                officeCardLayout.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(qzBaseInfo.getWorkPhoto(), officeCardImage,
                        ImageLoaderUtil.getDisplayImageOptions(R.drawable.employee_avatar_default,
                                new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()));
            } else {
                officeCardLayout.setVisibility(View.GONE);
            }
            // 展示水印
            if (QzCacheManager.getInstance().isShowWaterMark(spaceId)) {
                UserData userInfo = UserInfoManager.getInstance().getUserInfo();
                waterMarkView.setText(userInfo.getName() + IMHelper.getPreText(userInfo.getMobilePhone(), userInfo.getEmail()));
                waterMarkView.setVisibility(View.VISIBLE);
            } else {
                waterMarkView.setVisibility(View.GONE);
            }
        }

        // Each entry adds up to three rows in a fixed order: organization, department, then post.
        // Each row is added only when its text is non-empty. removeAllViews first keeps a second
        // bind from duplicating rows.
        List<MemberInfoInQzRespBean.MultiDeptInfoBean> multiDeptInfo = memberInfo.getMultiDeptInfo();
        if (multiDeptInfo != null) {
            deptContainer.removeAllViews();
            for (int i = 0; i < multiDeptInfo.size(); i++) {
                final MemberInfoInQzRespBean.MultiDeptInfoBean deptInfo = multiDeptInfo.get(i);
                if (!TextUtils.isEmpty(deptInfo.getCompanyName())) {
                    // Organization rows never react to taps; the arrow is hidden and the text is
                    // capped at three lines.
                    final UserInfoRow orgRow = new UserInfoRow(getContext());
                    orgRow.setIndicatorVisible(false);

                    orgRow.setMaxLine(3);
                    orgRow.setLabelText(getString(R.string.organization));

                    orgRow.setSubStr(deptInfo.getCompanyName());
                    // The row and entry are final so the anonymous listener can capture them; a
                    // long press copies this entry's company name.
                    orgRow.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override public boolean onLongClick(View v) {
                            showCopyMenu(orgRow, deptInfo.getCompanyName());
                            return true;
                        }
                    });
                    deptContainer.addView(orgRow);
                }
                if (!TextUtils.isEmpty(deptInfo.getDeptName())) {
                    final UserInfoRow deptRow = new UserInfoRow(getContext());
                    deptRow.setMaxLine(3);
                    deptRow.setLabelText(getString(R.string.department));
                    deptRow.setSubStr(deptInfo.getDeptName());
                    deptRow.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override public boolean onLongClick(View v) {
                            showCopyMenu(deptRow, deptInfo.getDeptName());
                            return true;
                        }
                    });
                    // Only departments flagged as clickable get a tap handler and an arrow. The
                    // target depends on isHaveSub: a department with subgroups opens
                    // ContactsGroupActivity, and one without opens ContactsGroupMemberActivity.
                    // Both intents carry the department ID, type 4 and spaceId.
                    if (deptInfo.isDeptlistCanClick()) {
                        deptRow.setOnClickListener(new AntiFastClickListener() {
                            @Override
                            protected void onValidClick(View v) {
                                Intent intent = new Intent();
                                if (deptInfo.isHaveSub()) {
                                    intent.setClass(getContext(), ContactsGroupActivity.class);
                                    intent.putExtra("extra_nav_left_type",
                                            "nav_left_type_both");
                                    intent.putExtra("type", 4);
                                    intent.putExtra("extra_dept_name",
                                            deptInfo.getDeptName());
                                    intent.putExtra("model", 0);
                                    intent.putExtra("id",
                                            deptInfo.getDeptId());
                                    intent.putExtra("extra_space_id", spaceId);
                                } else {
                                    intent.setClass(getContext(), ContactsGroupMemberActivity.class);
                                    intent.putExtra("id", deptInfo.getDeptId());
                                    intent.putExtra("group_name", deptInfo.getDeptName());
                                    intent.putExtra("type", 4);
                                    intent.putExtra("extra_space_id", spaceId);
                                }
                                startActivity(intent);
                            }
                        });
                        deptRow.setIndicatorVisible(true);
                    } else {
                        deptRow.setIndicatorVisible(false);
                    }
                    deptContainer.addView(deptRow);
                }
                // A post row gets an arrow and a tap handler only when its description is
                // non-empty. The tap opens PostDescDialog, calling showDialog before bindDeptInfo
                // as written.
                if (!TextUtils.isEmpty(deptInfo.getPositionName())) {
                    final UserInfoRow row = new UserInfoRow(getContext());
                    row.setMaxLine(3);
                    row.setLabelText(getString(R.string.post));
                    row.setSubStr(deptInfo.getPositionName());
                    if (TextUtils.isEmpty(deptInfo.getPositionDesc())) {
                        row.setIndicatorVisible(false);
                    } else {
                        row.setIndicatorVisible(true);
                        row.setOnClickListener(new AntiFastClickListener() {
                            @Override
                            protected void onValidClick(View v) {
                                PostDescDialog dialog = new PostDescDialog(getActivity());
                                dialog.showDialog();
                                dialog.bindDeptInfo(deptInfo);
                            }
                        });
                    }
                    deptContainer.addView(row);
                }
            }
        }
        // Runs after every runtime row has been added, so the helper sees the final set of rows.
        ViewUtils.hideLastRowDivider(container);
        // Comes last so the measured height includes the department rows just added.
        updateHeight();
    }

    /**
     * Measures the root with a width cap of the screen width minus the tab margin on both sides.
     * For example, a 1080 px screen with a 16 px margin gives AT_MOST 1048. The height is
     * UNSPECIFIED, so the full content height is measured.
     */
    private void updateHeight() {
        int widthMeasureSpec = View.MeasureSpec.
                makeMeasureSpec(SystemUtil.getScreenWidth(getContext()) -
                        getResources().getDimensionPixelSize(R.dimen.user_info_tab_margin)
                                * 2, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        rootView.measure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = rootView.getMeasuredHeight();

        // The height is reported only when the host activity is UserInfoActivity; under any other
        // host the measurement is discarded.
        if (getActivity() instanceof UserInfoActivity) {
            ((UserInfoActivity) getActivity()).updateContentHeight(measuredHeight);
        }

    }

    /**
     * Builds one action item with ID 0 labelled "copy". The item listener is attached later, in
     * showCopyMenu.
     */
    private void initCopyMenu() {
        copyMenu = new QuickAction(getContext());
        copyMenu.addActionItem(new ActionItem(0, getString(R.string.copy), null, false));
        copyMenu.setBackgroundResource(R.drawable.chat_item_copy);
        copyMenu.setAlign(0);
        copyMenu.showTop(true);
        copyMenu.setAnimStyle(5);
    }

    /**
     * Replacing the listener on every call binds the copy action to this call's text. The menu
     * then shows anchored to the row that was pressed.
     */
    private void showCopyMenu(View anchor, final String text) {
        copyMenu.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                CopyUtil.copyMsg(getContext(), text);
            }
        });
        copyMenu.show(anchor);
    }

    /**
     * Builds a one-entry receiver list from UserData.newInstance(...).toString() and opens
     * AddMemailActivity with open_draft false. If that call throws JSONException, the trace is
     * printed and the activity still opens with an empty list. Reached only after the click
     * handler has checked that the work email is non-empty.
     */
    private void sendEmail() {
        if (memberInfo != null) {
            MemberInfoInQzRespBean.QzBaseInfoBean qzBaseInfo = memberInfo.getQzBaseInfo();
            if (qzBaseInfo != null) {
                ArrayList<String> emails = new ArrayList<String>();
                try {
                    emails.add(UserData.newInstance(qzBaseInfo.getMemberId(), qzBaseInfo.getWorkTelphone(),
                            qzBaseInfo.getMpName()).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(getContext(), AddMemailActivity.class);
                intent.putStringArrayListExtra("receiver_list", emails);
                intent.putExtra("open_draft", false);
                startActivity(intent);
            }
        }
    }

    /**
     * 点击联系电话和手机时的监听
     */
    public void setNumberListener(OnNumberSelectedListener listener) {
        // newInstance calls this; a later call replaces the listener used by the phone and
        // telephone taps.
        this.numberListener = listener;
    }

    /**
     * Maps the pressed row's ID to that row and its field, then shows the copy menu there. It
     * always returns true, consuming the long press, including before memberInfo has loaded.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (memberInfo != null) {
                MemberInfoInQzRespBean.QzBaseInfoBean baseInfoBean = memberInfo.getQzBaseInfo();
                if (baseInfoBean == null) {
                    return true;
                }
                switch (v.getId()) {
                    // 姓名
                    case R.id.uir_name:
                        showCopyMenu(nameRow, baseInfoBean.getMpName());
                        break;
                    // 手机号码
                    case R.id.uir_work_phone:
                        showCopyMenu(workPhoneRow, baseInfoBean.getWorkMobile());
                        break;
                    // 工作电子邮件
                    case R.id.uir_work_email:
                        showCopyMenu(workEmailRow, baseInfoBean.getWorkEmail());
                        break;
                    // 职级
                    case R.id.uir_job_level:
                        showCopyMenu(jobLevelRow, baseInfoBean.getJobLevel());
                        break;
                    // 工号
                    case R.id.uir_job_number:
                        showCopyMenu(jobNumberRow, baseInfoBean.getJobNumber());
                        break;
                    // 联系电话
                    case R.id.uir_work_tel:
                        showCopyMenu(workTelRow, baseInfoBean.getWorkTelphone());
                        break;
                    // 办公桌
                    case R.id.uir_office_desk:
                        showCopyMenu(officeDeskRow, baseInfoBean.getOfficeDesk());
                        break;
                    // 工作地点
                    case R.id.uir_work_address:
                        showCopyMenu(addressRow, baseInfoBean.getPosition());
                        break;
                    default:
                        break;
                }
            }
            return true;
        }
    };

    /**
     * Only onValidClick is overridden; the base class decides which clicks reach it. Each case
     * rereads memberInfo rather than caching values from binding.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        protected void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.uir_work_phone:
                    if (memberInfo != null) {
                        // The host receives the raw mobile string, the MOBILE type and the
                        // member's name, and decides what to do with them.
                        numberType = UserInfoActivity.NumberType.MOBILE;
                        MemberInfoInQzRespBean.QzBaseInfoBean baseInfoBean =
                                memberInfo.getQzBaseInfo();
                        if (baseInfoBean != null && numberListener != null) {
                            numberListener.onNumberSelected(baseInfoBean.getWorkMobile(),
                                    numberType, baseInfoBean.getMpName());
                        }
                    }
                    break;
                case R.id.uir_work_email:
                    if (memberInfo != null) {
                        MemberInfoInQzRespBean.QzBaseInfoBean baseInfoBean = memberInfo.getQzBaseInfo();
                        if (null == baseInfoBean) {
                            return;
                        }
                        String workEmail = baseInfoBean.getWorkEmail();
                        // An empty work email shows a toast and stops; otherwise sendEmail rereads
                        // memberInfo and builds the intent.
                        if (TextUtils.isEmpty(workEmail)) {
                            ToastUtil.showToast(getContext(), R.string.work_email_is_empty);
                            return;
                        } else {
                            sendEmail();
                        }
                    }
                    break;
                case R.id.uir_work_tel:
                    if (memberInfo != null) {
                        numberType = UserInfoActivity.NumberType.TEL;
                        MemberInfoInQzRespBean.QzBaseInfoBean baseInfoBean =
                                memberInfo.getQzBaseInfo();
                        if (baseInfoBean != null && numberListener != null) {
                            numberListener.onNumberSelected(baseInfoBean.getWorkTelphone(),
                                    numberType, baseInfoBean.getMpName());
                        }
                    }
                    break;
                case R.id.uir_superior:
                    if (memberInfo != null) {
                        MemberInfoInQzRespBean.QzBaseInfoBean baseInfoBean =
                                memberInfo.getQzBaseInfo();
                        if (baseInfoBean != null) {
                            MemberInfoInQzRespBean.QzBaseInfoBean.SuperiorInfoBean superiorInfoBean =
                                    baseInfoBean.getSuperiorInfo();
                            if (superiorInfoBean != null) {
                                // Opens another UserInfoActivity for the superior in the same
                                // space. Clickability is not checked here because binding removes
                                // this listener from superiorRow when the superior is not
                                // clickable.
                                UserInfoActivity.startWithSpace(getContext(), superiorInfoBean.getMemberId(), spaceId);
                            }
                        }
                    }
                    break;
                // Unlike the other cases, this one needs no loaded data: it lists members of type
                // 15 keyed by this fragment's memberId and spaceId.
                case R.id.uir_subordinate:
                    Intent intent = new Intent();
                    intent.setClass(getContext(), ContactsGroupMemberActivity.class);
                    intent.putExtra("type", 15);
                    intent.putExtra("id", memberId);
                    intent.putExtra("extra_space_id", spaceId);
                    startActivity(intent);
                    break;
                case R.id.iv_office_card:
                    // Passes a one-item list holding the work photo URL, plus the model and type
                    // values as written, to ImageBrowserActivity.
                    if (memberInfo != null) {
                        MemberInfoInQzRespBean.QzBaseInfoBean baseInfoBean = memberInfo.getQzBaseInfo();
                        if (baseInfoBean != null) {
                            Intent it = new Intent(getContext(), ImageBrowserActivity.class);
                            ArrayList<String> picList = new ArrayList<String>();
                            picList.add(baseInfoBean.getWorkPhoto());
                            it.putStringArrayListExtra("key_all_model_files_info", picList);
                            it.putExtra("image_browser_model", 273);
                            it.putExtra("extra_type", 4371);
                            startActivity(it);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Implemented by the host to act on a tapped mobile or telephone number. It receives the
     * number string, which kind it is, and the member's name as given by getMpName.
     */
    public interface OnNumberSelectedListener {
        void onNumberSelected(String number, UserInfoActivity.NumberType type, String contactName);
    }

    /**
     * Returns null until a load has succeeded with data; after that it returns the same object the
     * views were bound from.
     */
    public MemberInfoInQzRespBean getMemberInfo() {
        return memberInfo;
    }
}
