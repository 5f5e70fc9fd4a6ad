/*
 * Shows a user's work profile for one space, or for a group, identified by the "id" extra and
 * switched to group mode by "isDiworkGroup". init reads the extras, inflates the layout, finds the
 * views, builds the AvatarManager, starts the POST in loadUserInfo and then sets the title and
 * section visibility. The network callback parses the body into a CompanyUser and stores it in
 * companyUser. It then posts bindCompanyInfo to the main handler, which fills the header, the
 * contact fields, up to five extra attribute rows and a department list built row by row.
 * companyUser is also written to and read from the instance state bundle under "user_info".
 */
package com.selrivo.youpu.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.chaoke.base.esn.http.HttpExceptionResult;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.HttpResult;
import com.galnovex.chaoke.base.esn.http.IHttpNewCallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.SegmentTitleView;
import com.galnovex.chaoke.base.esn.vo.CompanyUser;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.netlibrary.HttpParam;
import com.galnovex.sns.im.entity.avatar.IUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的信息(工作信息)
 * int id 工作用户的id
 * boolean isDiworkGroup 判断是否是工作群组
 */
public class UserInfoModifyBusinessActivity extends MFragmentActivity2 {
    /************************************************************************************
     *                                                                                  *
     *                              *****成员变量*****                                    *
     *                                                                                  *
     ***********************************************************************************/
    // 本页面数据
    private int spaceId; // 空间id
    /**
     * Read once in init; in updateTitle it hides the company header block and shows the group
     * block when true, and does the reverse when false.
     */
    private boolean isGroup; // 是否是群组
    /**
     * Set from the network response in the HTTP callback and read on the main thread by
     * bindCompanyInfo. It stays null until a successful response or a state restore.
     */
    private CompanyUser companyUser;
    /**
     * Assigned in bindCompanyInfo and read later by the IUser handed to the avatar manager, whose
     * getName, getId and getIcon all go through this field.
     */
    private CompanyUser.CompanyBaseInfo baseInfo;
    /**
     * Built in initAvatar. bindCompanyInfo uses it, so it must exist before any response is bound.
     */
    private AvatarManager avatarManager;

    // 整体控件
    private LinearLayout companyInfoLayout, dutyLayout, businessLayout;
    private SegmentTitleView titleSegment; // 工作背景信息
    private RelativeLayout groupLayout; // 群组整体

    // 空间信息的控件
    private TextView headerNameView; // 公司名称
    private TextView headerAdminView; // 管理员
    private ImageView logoView; // logo
    private View nameLayout; // 名字布局
    private TextView nameView, empNoView, phoneView, workEmailView;
    // 我在空间中的信息
    private TextView workAddressView;
    private TextView resumeView; // 简历
    private ImageView avatarView; // 我在空间的头像 (我在这个空间的工作照、本地图片)

    // 额外属性布局
    private RelativeLayout extentLayout1, extentLayout2, extentLayout3, extentLayout4, extentLayout5;
    // 额外属性的标签
    private TextView extentLabel1, extentLabel2, extentLabel3, extentLabel4, extentLabel5;

    // 额外属性的值
    private TextView extentValue1, extentValue2, extentValue3, extentValue4, extentValue5;

    // 额外属性布局分割线
    private View extentLine1, extentLine2, extentLine3, extentLine4, extentLine5;

    // 额外属性的List对象
    private List<RelativeLayout> extentLayouts; // 额外属性的布局Layout
    /**
     * Index i in extentLayouts, extentLabels, extentValues and extentLines refers to the same
     * attribute row. bindCompanyInfo relies on this alignment when it fills rows by index.
     */
    private List<TextView> extentLabels; // 额外属性标签
    private List<TextView> extentValues; // 额外属性的值
    private List<View> extentLines; // 额外属性的分割线

    // 这个页面使用到的控件对象
    private NavBar navBar;
    /**
     * Log tag for MLog calls in the request callback.
     */
    private final String TAG = UserInfoModifyBusinessActivity.class.getSimpleName();

    /************************************************************************************
     *                                                                                  *
     *                              *****初始化操作*****                                   *
     *                                                                                  *
     ***********************************************************************************/
    @Override
    protected void init(Bundle savedInstanceState) {
        // Defaults to 0 when the extra is missing. The value is sent to the server as
        // crossSpaceId.
        spaceId = getIntent().getIntExtra("id", 0);
        isGroup = getIntent().getBooleanExtra("isDiworkGroup", false);

        setContentView(R.layout.user_info_modify_business);

        // Order matters: the views must exist before updateTitle touches them, and avatarManager
        // must exist before a response reaches bindCompanyInfo. updateTitle only changes titles
        // and visibility, so it can run after the request starts.
        initView();
        initAvatar();
        loadUserInfo();
        updateTitle();
    }

    private void updateTitle() {
        if (isGroup) {
            navBar.setTitle(R.string.group_info);
            companyInfoLayout.setVisibility(View.GONE);
            groupLayout.setVisibility(View.VISIBLE);
            titleSegment.setTitle(getString(R.string.user_this_group));
        } else {
            navBar.setTitle(R.string.room_info);
            companyInfoLayout.setVisibility(View.VISIBLE);
            groupLayout.setVisibility(View.GONE);
            titleSegment.setTitle(getString(R.string.user_this_space));
        }
    }

    private void initAvatar() {
        AvatarBuild build = new AvatarBuild(this);
        // The radius comes from a dimension resource; getDimension returns pixels as a float, and
        // the cast drops the fraction.
        build.setDefaultUserIcon()
                .setAvatarRadius((int) getResources().getDimension(R.dimen.menu_avatar_width));
        avatarManager = build.build();
    }

    private void initView() {
        navBar = (NavBar) findViewById(R.id.nav_bar);

        // 用于控制如果是群组工作信息的显示
        companyInfoLayout = (LinearLayout) findViewById(R.id.ll_companyinfo);
        titleSegment = (SegmentTitleView) findViewById(R.id.stv_title);
        groupLayout = (RelativeLayout) findViewById(R.id.rl_group);
        dutyLayout = (LinearLayout) findViewById(R.id.ll_duty);

        logoView = (ImageView) findViewById(R.id.logo);
        headerAdminView = (TextView) findViewById(R.id.header_admin);// 主管理员
        headerNameView = (TextView) findViewById(R.id.header_name); // 公司名称
        nameLayout = findViewById(R.id.name_rl); // 基本信息布局
        nameView = (TextView) findViewById(R.id.tv_name);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        empNoView = (TextView) findViewById(R.id.tv_empno);
        resumeView = (TextView) findViewById(R.id.tv_resume);
        businessLayout = (LinearLayout) findViewById(R.id.ll_business);
        workEmailView = (TextView) findViewById(R.id.tv_work_email);
        workAddressView = (TextView) findViewById(R.id.tv_work_address);
        avatarView = (ImageView) findViewById(R.id.employee_avatar_iv);

        // Clicks on the nav bar go to clickListener, which reacts only to the left button id.
        navBar.setOnClickListener(clickListener);

        // The four lists are created here, and the five views of each kind are appended in row
        // order, so index 0 is row 1 and index 4 is row 5.
        extentLayouts = new ArrayList<>();
        extentLabels = new ArrayList<>();
        extentValues = new ArrayList<>();
        extentLines = new ArrayList<>();

        extentLayout1 = (RelativeLayout) findViewById(R.id.rt_extent1);
        extentLayout2 = (RelativeLayout) findViewById(R.id.rt_extent2);
        extentLayout3 = (RelativeLayout) findViewById(R.id.rt_extent3);
        extentLayout4 = (RelativeLayout) findViewById(R.id.rt_extent4);
        extentLayout5 = (RelativeLayout) findViewById(R.id.rt_extent5);

        extentLabel1 = (TextView) findViewById(R.id.tv_extent1_label);
        extentLabel2 = (TextView) findViewById(R.id.tv_extent2_label);
        extentLabel3 = (TextView) findViewById(R.id.tv_extent3_label);
        extentLabel4 = (TextView) findViewById(R.id.tv_extent4_label);
        extentLabel5 = (TextView) findViewById(R.id.tv_extent5_label);


        extentValue1 = (TextView) findViewById(R.id.tv_extent1);
        extentValue2 = (TextView) findViewById(R.id.tv_extent2);
        extentValue3 = (TextView) findViewById(R.id.tv_extent3);
        extentValue4 = (TextView) findViewById(R.id.tv_extent4);
        extentValue5 = (TextView) findViewById(R.id.tv_extent5);

        extentLine1 = (View) findViewById(R.id.line_extent1);
        extentLine2 = (View) findViewById(R.id.line_extent2);
        extentLine3 = (View) findViewById(R.id.line_extent3);
        extentLine4 = (View) findViewById(R.id.line_extent4);
        extentLine5 = (View) findViewById(R.id.line_extent5);

        extentLayouts.add(extentLayout1);
        extentLayouts.add(extentLayout2);
        extentLayouts.add(extentLayout3);
        extentLayouts.add(extentLayout4);
        extentLayouts.add(extentLayout5);

        extentLabels.add(extentLabel1);
        extentLabels.add(extentLabel2);
        extentLabels.add(extentLabel3);
        extentLabels.add(extentLabel4);
        extentLabels.add(extentLabel5);

        extentValues.add(extentValue1);
        extentValues.add(extentValue2);
        extentValues.add(extentValue3);
        extentValues.add(extentValue4);
        extentValues.add(extentValue5);

        extentLines.add(extentLine1);
        extentLines.add(extentLine2);
        extentLines.add(extentLine3);
        extentLines.add(extentLine4);
        extentLines.add(extentLine5);

    }

    private void bindCompanyInfo() {
        // Does nothing while companyUser is null, for example before the first successful
        // response.
        if (companyUser != null) {
            baseInfo = companyUser.getCompanyBaseInfo();

            nameView.setText(baseInfo.getMpName());// 姓名
            headerNameView.setText(baseInfo.getMpCompany()); // 公司名称
            // The admin line is a fixed prefix string followed by the admin's name.
            headerAdminView.setText(getString(R.string.zhu_admin) + baseInfo.getCompanyAdmin());// 管理员

            // The company logo is loaded through the avatar manager. The icon address is the logo
            // value with ".thumb.jpg" appended.
            avatarManager.loadAvatarOnRoute(new IUser() {
                @Override
                public String getName() {
                    return baseInfo.getCompanyName();
                }

                @Override
                public String getId() {
                    return String.valueOf(baseInfo.getCompanyId());
                }

                @Override
                public String getIcon() {
                    return baseInfo.getCompanyLogo() + ".thumb.jpg";
                }
            }, AvatarType.user, logoView);

            workAddressView.setText(baseInfo.getOfficeDesk()); // 工作地址
            workEmailView.setText(baseInfo.getWorkEmail()); // 工作邮箱

            phoneView.setText(baseInfo.getWorkTelphone()); // 工作电话
            empNoView.setText(baseInfo.getJobNumber());  // 工号

            // 看extend的长度进行布局
            if (baseInfo.getExtend() != null && baseInfo.getExtend().size() > 0) {
                // Only five rows exist, so the count is clamped. Seven entries fill indexes 0 to
                // 4. Three entries fill indexes 0 to 2 and hide the divider under index 2, the
                // last one shown. This loop only makes rows visible; it does not hide rows past
                // the count.
                int extendCount = 0;
                if (baseInfo.getExtend().size() < 5) {
                    extendCount = baseInfo.getExtend().size();
                } else {
                    extendCount = 5;
                }

                for (int i = 0; i < extendCount; i++) {
                    extentLabels.get(i).setText(baseInfo.getExtend().get(i).getName());
                    extentValues.get(i).setText(baseInfo.getExtend().get(i).getValue());
                    extentLayouts.get(i).setVisibility(View.VISIBLE);
                    if (i == extendCount - 1) {
                        extentLines.get(i).setVisibility(View.GONE);
                    }
                }
            }

            // The work photo is shown in avatarView, with employee_avatar_default passed into the
            // display options.
            ImageLoader.getInstance().displayImage(baseInfo.getWorkPhoto(), avatarView,
                    ImageLoaderUtil.getDisplayImageOptions(R.drawable.employee_avatar_default,
                            new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()));

            // 岗位信息
            List<CompanyUser.DeptInfo> companyInfoList = companyUser.getDeptInfoList();

            // The container is cleared first, so binding again rebuilds the department rows
            // instead of appending duplicates.
            dutyLayout.removeAllViews();

            if (companyInfoList != null && companyInfoList.size() > 0) {
                // 设置一个duty索引用来记录增加控件的位置
                int duty = 0;

                // duty is the next insertion index and always equals the number of rows added so
                // far, so each row goes at the end. Rows keep the order company, department, duty,
                // position within an entry, and entries keep their list order. For example, a main
                // entry with a company and a department, followed by a non-main entry with only a
                // duty, gives rows at 0, 1 and 2, and only the last shows the jianzhi label.
                for (CompanyUser.DeptInfo info : companyInfoList) {
                    // For a main entry, rows are added with isMainInfo true and continue skips the
                    // block below, so no entry produces its rows twice.
                    if (info != null && info.is_main()) {
                        if (info != null && (!TextUtils.isEmpty(info.getCompany()))) {
                            addDeptRow(duty, info, 2, true);
                            duty++;
                        }

                        if (info != null && (!TextUtils.isEmpty(info.getDeptName()))) {
                            addDeptRow(duty, info, 1, true);
                            duty++;
                        }

                        if (info != null && (!TextUtils.isEmpty(info.getDuty()))) {
                            addDeptRow(duty, info, 0, true);
                            duty++;
                        }

                        if (info != null && (!TextUtils.isEmpty(info.getPositionName()))) {
                            addDeptRow(duty, info, 3, true);
                            duty++;
                        }
                        continue;
                    }

                    // Non-main entries get the same four empty-checked rows, passed with
                    // isMainInfo false.
                    if (!TextUtils.isEmpty(info.getCompany())) {
                        addDeptRow(duty, info, 2, false);
                        duty++;
                    }

                    if (!TextUtils.isEmpty(info.getDeptName())) {
                        addDeptRow(duty, info, 1, false);
                        duty++;
                    }

                    if (!TextUtils.isEmpty(info.getDuty())) {
                        addDeptRow(duty, info, 0, false);
                        duty++;
                    }

                    if (!TextUtils.isEmpty(info.getPositionName())) {
                        addDeptRow(duty, info, 3, false);
                        duty++;
                    }
                }
            }
        }
    }

    /**
     * Inflates one label and value row, inserts it at posi in dutyLayout and fills it according to
     * flag. A flag outside 0 to 3 leaves the row's texts as the layout defines them.
     */
    private void addDeptRow(int posi, CompanyUser.DeptInfo info, int flag, boolean isMainInfo) {
        // type 0:duty 1:dept 2:company 3:post
        View layout = LayoutInflater.from(context).inflate(R.layout.user_info_modify_item, dutyLayout, false);
        TextView modifyLabel = (TextView) layout.findViewById(R.id.tv_x_label);
        TextView modifyValue = (TextView) layout.findViewById(R.id.tv_x);
        TextView jianzhiLabel = (TextView) layout.findViewById(R.id.tv_jianzhi_label);

        dutyLayout.addView(layout, posi);

        // Only non-main rows make the jianzhi label visible; main rows keep the visibility set in
        // the layout.
        if (!isMainInfo) {
            jianzhiLabel.setVisibility(View.VISIBLE);
        }

        switch (flag) {
            case 0:
                modifyLabel.setText(context.getResources().getText(R.string.user_dp));
                modifyValue.setText(info.getDuty()); // 职务
                break;
            case 1:
                modifyLabel.setText(context.getResources().getText(R.string.user_dept));
                modifyValue.setText(info.getDeptName()); // 部门
                break;
            case 2:
                modifyLabel.setText(context.getResources().getText(R.string.user_org));
                modifyValue.setText(info.getCompany()); // 公司
                break;
            case 3:
                modifyLabel.setText(context.getResources().getText(R.string.post));
                modifyValue.setText(info.getPositionName()); // 岗位
                break;
        }
    }

    /************************************************************************************
     *                                                                                  *
     *                              *****生命周期处理*****                                 *
     *                                                                                  *
     ***********************************************************************************/
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads back the object stored under "user_info" by onSaveInstanceState. It only sets the
        // field and does not bind any views itself.
        companyUser = (CompanyUser) savedInstanceState.getSerializable("user_info");
    }

    /************************************************************************************
     *                                                                                  *
     *                              *****Listener*****                                    *
     *                                                                                  *
     ***********************************************************************************/

    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            // Only nav_left_bt is handled, and it leads to onBackPressed; clicks with any other id
            // do nothing.
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
            }
        }
    };

    /************************************************************************************
     *                                                                                  *
     *                               *****网络请求*****                                    *
     *                                                                                  *
     ***********************************************************************************/

    /**
     * load用户信息
     */
    private void loadUserInfo() {
        // 发出http请求
        Map<String, String> params = new HashMap<>();
        // 空间id
        params.put("crossSpaceId", String.valueOf(spaceId));

        // The only parameter sent is crossSpaceId, the spaceId taken from the intent.
        HttpParam httpParam = new HttpParam(UrlConsts.URL_MEMBER_INFO_IN_QZ_FOR_50, params, null);

        httpParam.setForceRefresh(true);

        // The callback methods do not touch views directly: every toast, error display and bind
        // below is posted to the main handler.
        HttpManager.doPostAsync(httpParam, HttpManager.RequestPolicy.CACHE_AND_NET, new IHttpNewCallback() {
            @Override
            public void onStartRequest() {
            }

            @Override
            public void onSuccess(final HttpResult httpResult) {
                // A null result produces a failure toast and leaves the page as it is.
                if (httpResult == null) {
                    YouPuApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(UserInfoModifyBusinessActivity.this, "获取我的个人资料失败");
                        }
                    });
                } else {
                    // Parses the raw result into a Jmodel whose data is typed as CompanyUser.
                    final Jmodel jmodel = GsonUtils.getJmodel(httpResult.getResult(), CompanyUser.class);

                    // The error code is compared as the string "0". A null or any other code goes
                    // to showErrorByTipLevel and leaves companyUser unchanged.
                    if (!"0".equals(jmodel.getError_code())) {
                        YouPuApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                HttpResultUtil.showErrorByTipLevel(YouPuApplication.getContext(), jmodel);
                            }
                        });
                    } else {
                        // companyUser is assigned before the post, so the bindCompanyInfo that
                        // runs later on the main thread reads the new value.
                        companyUser = (CompanyUser) jmodel.getData();
                        YouPuApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                bindCompanyInfo();
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(HttpExceptionResult exception) {
                // Errors are only logged, with the error code when an exception object is present.
                // The user sees no message, and any rows already bound stay on screen.
                if (exception.getException() != null) {
                    MLog.i(TAG, "error code is " + exception.getException().getErrorCode());
                }
            }
        });
    }

    /**
     * 保存数据
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores companyUser, possibly null, under "user_info", the key onRestoreInstanceState
        // reads.
        outState.putSerializable("user_info", companyUser);
    }
}
