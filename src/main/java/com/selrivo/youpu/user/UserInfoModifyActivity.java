/*
 * Shows and edits the current user's profile. loadUserInfo fetches the full profile and fills the
 * shared userInfo, baseInfo and companyInfo fields, and refreshUserInfo repaints the personal,
 * company, extension-field, department and space rows from them. Edits arrive by two routes.
 * Sub-screens return results to onActivityResult keyed by request code, and MAsyncTask calls
 * answer in onPostExecute, picked out by the msg.what tag of their task message. After each local
 * change, returnResultData hands the updated model to the launching screen. A new avatar goes
 * through a dialog, then the camera or gallery, then a crop screen and an upload, and ends with a
 * full reload.
 */
package com.selrivo.youpu.user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.user.profile.QzListAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.attachment.ImageBrowserActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.db.ESNContactsInfo;
import com.galnovex.chaoke.base.esn.dispatch.PermissionCallBack;
import com.galnovex.chaoke.base.esn.http.HttpExceptionResult;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.HttpResult;
import com.galnovex.chaoke.base.esn.http.IHttpNewCallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.util.AvatarPlusImgCache;
import com.galnovex.chaoke.base.esn.util.BitmapUtils;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.StringUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.ToolsPagerView;
import com.galnovex.chaoke.base.esn.view.dialog.CityDialogAdapter;
import com.galnovex.chaoke.base.esn.view.dialog.DialogAdapter;
import com.galnovex.chaoke.base.esn.view.dialog.TimeDialogAdapter;
import com.galnovex.chaoke.base.esn.vo.CompanyUser;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.MyUserInfo;
import com.galnovex.chaoke.base.esn.vo.User;
import com.galnovex.netlibrary.HttpParam;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.avatar.IUser;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * init builds the views and starts the first load. onSaveInstanceState and onRestoreInstanceState
 * carry picturePath and userInfo across recreation. The MAsyncTask callbacks onPreExecute and
 * onPostExecute receive the answers to edit requests that were sent with this activity as
 * listener.
 */
public class UserInfoModifyActivity extends MFragmentActivity2 {
    private final String logTag = UserInfoModifyActivity.class.getSimpleName();
    /**
     * 相册的请求码
     */
    private final int requestAvatarPick = 16;
    /**
     * 相机的请求码
     */
    private final int requestTakePhoto = 17;
    /**
     * Request codes for sub-screens opened with startActivityForResult. onActivityResult switches
     * on them, and its text-edit branches read the new value from the "data" extra.
     */
    private final int requestMpName = 21;
    private final int requestUsername = 22;
    private final int requestPhone = 29;
    private final int requestCompany = 23;
    private final int requestDuty = 24;
    private final int requestCode25 = 25;
    private final int requestCode26 = 26;
    private final int requestCode27 = 27;
    private final int requestCode28 = 28;
    private final int requestWorkEmail = 33;
    private final int requestWorkAddress = 34;
    /**
     * Tags the crop screen. The camera and gallery branches both forward to it, and its result
     * carries the cropped file path under "clippath".
     */
    private final int requestClipAvatar = 47;
    /**
     * Shared by AvatarDialog and SexDialog, so both sheets open at the bottom of the window.
     */
    private final int gravityBottom = Gravity.BOTTOM;

    /**
     * Has the same value as requestAvatarPick. It is also the task tag for sex edits, so the
     * requestGalleryPick branch in onPostExecute stores the sex string from msg.obj. It is also
     * the permission code handled in onRequestPermissionsResult.
     */
    private final int requestGalleryPick = 16;

    /**
     * Task tag for birthday edits. Its task message carries the birthday in whole seconds as a
     * Long.
     */
    private final int requestBirthday = 32;

    /**
     * 上传头像
     */
    private final int requestUploadAvatar = 96;

    private ScrollView scrollView;
    private RelativeLayout companyRow;
    private RelativeLayout dutyRow;
    private TextView nameText;
    private TextView qzNameText;
    private TextView empNoText;
    private TextView workEmailText;
    private TextView phoneText;
    private TextView workAddressText;
    private TextView resumeText;
    private ImageView avatarImage;
    private TextView sexText;
    private TextView nickNameText;
    private TextView birthdayText;
    private TextView mobileText;
    private TextView emailText;
    private TextView companyText;
    private TextView dutyText;
    private View nickNameIndicator;
    /**
     * userInfo, baseInfo and companyInfo form the shared model. loadUserInfo sets them, edit
     * handlers change them in place, and refreshUserInfo reads them to repaint the screen.
     * baseInfo is the personal part, and companyInfo is the company user of the first qz entry.
     */
    private MyUserInfo userInfo;
    private MyUserInfo.BaseInfo baseInfo;
    private CompanyUser.CompanyBaseInfo companyInfo;
    /**
     * avatarDialog is rebuilt on every avatar row click, while sexDialog and birthdayDialog are
     * built on first use and then reused.
     */
    private DialogAdapter avatarDialog;
    private View nickNameRow;
    private View nameRow;
    private View nameIndicator;
    private View companyLine;
    private LinearLayout dutyLayout;
    private LinearLayout businessLayout;
    private LinearLayout spaceLayout;
    /**
     * Built in initAvatar before the first refresh, because refreshUserInfo loads the avatar
     * through it.
     */
    private AvatarManager avatarManager;
    private RelativeLayout extentRow1;
    private RelativeLayout extentRow2;
    private RelativeLayout extentRow3;
    private RelativeLayout extentRow4;
    private RelativeLayout extentRow5;
    private TextView extentLabel1;
    private TextView extentLabel2;
    private TextView extentLabel3;
    private TextView extentLabel4;
    private TextView extentLabel5;
    private TextView extentValue1;
    private TextView extentValue2;
    private TextView extentValue3;
    private TextView extentValue4;
    private TextView extentValue5;

    private ImageView employeeAvatar;

    private ImageView avatarMask;

    private View extentLine1;
    private View extentLine2;
    private View extentLine3;
    private View extentLine4;
    private View extentLine5;
    /**
     * Parallel lists: index i holds the row, label, value and separator of extension field i+1.
     */
    private List<RelativeLayout> extentRows;
    private List<TextView> extentLabels;
    private List<TextView> extentValues;
    private List<View> extentLines;
    private DialogAdapter sexDialog;
    private TimeDialogAdapter birthdayDialog;
    private CityDialogAdapter cityDialog;
    /**
     * 调用照相机得到的照片路径
     */
    private String picturePath;
    /**
     * 头像路径
     */
    private String avatarPath;
    /**
     * 文件名
     */
    private File tempFile;
    private LinearLayout userInfoLayout;
    private ListView spaceList;
    private QzListAdapter qzAdapter;
    /**
     * Backing data for spaceList. refreshUserInfo clears and refills this same instance rather
     * than replacing it, and the item click handler indexes it by list position.
     */
    private List<MyUserInfo.QZInfo> qzList = new ArrayList<MyUserInfo.QZInfo>();

    /**
     * Starts the screen without asking for a result, so the result set by returnResultData is not
     * delivered to the caller.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, UserInfoModifyActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Starts the screen for a result. The caller then gets RESULT_OK in its onActivityResult, and
     * after local edits also the updated MyUserInfo under the "data" extra.
     */
    public static void launchForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, UserInfoModifyActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Views are looked up first, listeners attached next, and the extension lists filled
        // before initAvatar and the first refresh, because refreshUserInfo uses all of them.
        setContentView(R.layout.user_info_modify);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        NavBar mNavBar = (NavBar) findViewById(R.id.nav_bar);
        companyLine = findViewById(R.id.company_line);
        avatarImage = (ImageView) findViewById(R.id.avatar_iv);
        avatarMask = (ImageView) findViewById(R.id.avatar_mask);


        sexText = (TextView) findViewById(R.id.tv_sex);
        nickNameText = (TextView) findViewById(R.id.tv_nick_name);
        nickNameRow = findViewById(R.id.nike_name_rl);
        spaceLayout = (LinearLayout) findViewById(R.id.ll_space);
        spaceList = (ListView) findViewById(R.id.space_list);
        birthdayText = (TextView) findViewById(R.id.tv_birthday);
        mobileText = (TextView) findViewById(R.id.tv_mobile);
        emailText = (TextView) findViewById(R.id.tv_email);
        companyText = (TextView) findViewById(R.id.tv_company);
        dutyText = (TextView) findViewById(R.id.tv_duty);
        nameIndicator = findViewById(R.id.name_indicator);
        nickNameIndicator = findViewById(R.id.nick_name_indicator);
        companyRow = (RelativeLayout) findViewById(R.id.rt_company);
        dutyRow = (RelativeLayout) findViewById(R.id.rt_duty);
        nameRow = findViewById(R.id.name_rl);
        nameText = (TextView) findViewById(R.id.tv_name);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        qzNameText = (TextView) findViewById(R.id.tv_qzname);
        empNoText = (TextView) findViewById(R.id.tv_empno);
        resumeText = (TextView) findViewById(R.id.tv_resume);
        dutyLayout = (LinearLayout) findViewById(R.id.ll_duty);
        businessLayout = (LinearLayout) findViewById(R.id.ll_business);
        workEmailText = (TextView) findViewById(R.id.tv_work_email);
        workAddressText = (TextView) findViewById(R.id.tv_work_address);

        employeeAvatar = (ImageView) findViewById(R.id.employee_avatar_iv);

        // The rows, the nav bar and the dialog buttons all share clickListener, so a single switch
        // on view id in onValidClick handles every tap.
        nickNameRow.setOnClickListener(clickListener);
        mNavBar.setOnClickListener(clickListener);
        findViewById(R.id.avatar_rl).setOnClickListener(clickListener);
        findViewById(R.id.sex_rl).setOnClickListener(clickListener);
        findViewById(R.id.rt_birthday).setOnClickListener(clickListener);
        companyRow.setOnClickListener(clickListener);
        dutyRow.setOnClickListener(clickListener);
        findViewById(R.id.rt_resume).setOnClickListener(clickListener);
        // Tapping a qz in the space list opens its business detail screen with that entry's id and
        // isDiworkGroup flag. The list position maps straight onto qzList.
        spaceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UserInfoModifyActivity.this, UserInfoModifyBusinessActivity.class);
                intent.putExtra("id", qzList.get(position).getQzId());
                intent.putExtra("isDiworkGroup", qzList.get(position).isDiworkGroup());
                startActivity(intent);
            }
        });

        employeeAvatar.setOnClickListener(clickListener);

        // Created empty here and then filled below in field order. refreshUserInfo calls get(0)
        // through get(4), so all four lists must hold five entries before it runs.
        extentRows = new ArrayList<>();
        extentLabels = new ArrayList<>();
        extentValues = new ArrayList<>();
        extentLines = new ArrayList<>();

        extentRow1 = (RelativeLayout) findViewById(R.id.rt_extent1);
        extentRow2 = (RelativeLayout) findViewById(R.id.rt_extent2);
        extentRow3 = (RelativeLayout) findViewById(R.id.rt_extent3);
        extentRow4 = (RelativeLayout) findViewById(R.id.rt_extent4);
        extentRow5 = (RelativeLayout) findViewById(R.id.rt_extent5);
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

        extentLine1 = findViewById(R.id.line_extent1);
        extentLine2 = findViewById(R.id.line_extent2);
        extentLine3 = findViewById(R.id.line_extent3);
        extentLine4 = findViewById(R.id.line_extent4);
        extentLine5 = findViewById(R.id.line_extent5);

        extentRows.add(extentRow1);
        extentRows.add(extentRow2);
        extentRows.add(extentRow3);
        extentRows.add(extentRow4);
        extentRows.add(extentRow5);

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
        // 用户信息
        userInfoLayout = (LinearLayout) findViewById(R.id.user_info_ll);

        // Must run before refreshUserInfo, which dereferences avatarManager.
        initAvatar();

        // Restores the camera target path, so a photo taken before recreation can still be found
        // under requestTakePhoto. A missing or empty value leaves picturePath untouched.
        if (null != savedInstanceState) {

            if (!TextUtils.isEmpty(savedInstanceState.getString("picture"))) {
                picturePath = savedInstanceState.getString("picture");
            }
        }

        // While userInfo is still null, this starts the async fetch. The refresh just below then
        // does nothing, and the screen is filled by the refresh that loadUserInfo posts on
        // success.
        if (userInfo == null) {
            loadUserInfo();
        }
        refreshUserInfo();
    }

    private void initAvatar() {

        // The default icon covers a user with no avatar. The radius comes from the menu avatar
        // dimension, truncated to whole pixels by the int cast.
        AvatarBuild avatarBuild = new AvatarBuild(this);

        avatarBuild.setDefaultUserIcon().setAvatarRadius(
                (int) getResources().getDimension(R.dimen.menu_avatar_width));
        avatarManager = avatarBuild.build();
    }

    /**
     * Repaints the screen from userInfo, baseInfo and companyInfo, and does nothing while userInfo
     * is null. It runs after the load and after each local edit. For that reason most rows are set
     * both visible and gone here, dutyLayout is rebuilt from scratch when a dept list exists, and
     * qzList is refilled, so repeated calls leave no stale rows.
     */
    private void refreshUserInfo() {
        if (userInfo != null) {
            // The IUser adapter reads baseInfo only when the manager asks for a value. It builds
            // the icon URL by appending ".thumb.jpg", so an avatar value "a/b" becomes
            // "a/b.thumb.jpg".
            avatarManager.loadAvatarOnRoute(new IUser() {

                @Override
                public String getName() {
                    return baseInfo.getUsername();
                }

                @Override
                public String getId() {
                    return String.valueOf(baseInfo.getMemberId());
                }

                @Override
                public String getIcon() {
                    return baseInfo.getAvatar() + ".thumb.jpg";
                }
            }, AvatarType.user, avatarImage);

            // A decoration image cached under the member id is drawn over the avatar in
            // avatarMask. With no cached URL the mask is hidden, so an overlay from an earlier
            // refresh does not linger.
            if (!TextUtils.isEmpty(AvatarPlusImgCache.getInstance().getImgUrl(String.valueOf(baseInfo.getMemberId())))) {
                String imgUrl = AvatarPlusImgCache.getInstance().getImgUrl(String.valueOf(baseInfo.getMemberId()));
                avatarMask.setVisibility(View.VISIBLE);
                ImageLoaderUtil.setProfilePhotoImageByUrl(
                        imgUrl, avatarMask, getResources().getColor(R.color.transparent), 0.0f, null);
            } else {
                avatarMask.setVisibility(View.GONE);
            }


            sexText.setText(baseInfo.getSex());
            nickNameText.setText(baseInfo.getUsername());
            birthdayText.setText(baseInfo.getBirthday());
            // Worked cases. Company "A" with duty "" shows the company row and hides the company
            // separator and the duty row. Company "" with duty "" hides both rows and leaves the
            // separator as it was. Any non-empty duty shows the duty row.
            if (TextUtils.isEmpty(baseInfo.getCompany())) {
                companyRow.setVisibility(View.GONE);
            } else {
                companyRow.setVisibility(View.VISIBLE);
                companyText.setText(baseInfo.getCompany());
            }
            if (TextUtils.isEmpty(baseInfo.getDuty())) {
                if (!TextUtils.isEmpty(baseInfo.getCompany())) {
                    companyLine.setVisibility(View.GONE);
                }
                dutyRow.setVisibility(View.GONE);
            } else {
                dutyText.setText(baseInfo.getDuty());
                dutyRow.setVisibility(View.VISIBLE);
            }
            mobileText.setText(baseInfo.getMobile());
            emailText.setText(baseInfo.getEmail());
            // company
            if (companyInfo != null) {
                nameText.setText(companyInfo.getMpName());

                qzNameText.setText(companyInfo.getCompanyName());
                empNoText.setText(companyInfo.getJobNumber());
                phoneText.setText(companyInfo.getWorkTelphone());
                workEmailText.setText(companyInfo.getWorkEmail());
                workAddressText.setText(companyInfo.getOfficeDesk());
                // The work photo loads through Universal Image Loader, using options built from
                // employee_avatar_default and a plain SimpleBitmapDisplayer.
                ImageLoader.getInstance().displayImage(companyInfo.getWorkPhoto(),
                        employeeAvatar, ImageLoaderUtil.getDisplayImageOptions(R.drawable.employee_avatar_default,
                                new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()));
            }

            // 加入整合组织时昵称不可修改
            if (!UserInfoManager.getInstance().isJoinOnIntegratedQz()) {
                // Clickability and the arrow indicator change together, so the row looks editable
                // exactly when a tap on it reaches the nickname editor.
                nickNameRow.setClickable(true);
                nickNameIndicator.setVisibility(View.VISIBLE);
            } else {
                nickNameRow.setClickable(false);
                nickNameIndicator.setVisibility(View.GONE);
            }

            // Extension fields and department rows both come from the first qz entry only.
            if (userInfo.getFirstQzInfo() != null) {

                if (userInfo.getFirstQzInfo().getCompanyUser() != null) {
                    // Each ExtendBean supplies a label name and a value. Rows past the list size
                    // are not touched in this pass.
                    List<User.ExtendBean> extents = userInfo.getFirstQzInfo().getCompanyUser().getExtend();
                    if (extents != null) {
                        if (extents.size() > 0) {
                            int size = 0;
                            // Worked numbers: 3 extents fill rows 0 to 2. With 5 or more, only
                            // rows 0 to 4 are filled. The separator under the last filled row is
                            // hidden.
                            if (extents.size() < 5) {
                                size = extents.size();
                            } else {
                                size = 5;
                            }
                            for (int i = 0; i < size; i++) {
                                extentLabels.get(i).setText(extents.get(i).getName());
                                extentValues.get(i).setText(extents.get(i).getValue());
                                extentRows.get(i).setVisibility(View.VISIBLE);
                                if (i == size - 1) {
                                    extentLines.get(i).setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
                // For each dept, up to three rows are added in the order company, department,
                // duty, each only when that field is non-empty. Depts that are not main get the
                // tv_jianzhi_label marker.
                List<CompanyUser.DeptInfo> depts = userInfo.getFirstQzInfo().getDeptInfoList();
                if (depts != null) {
                    // Clearing first keeps repeated refreshes from stacking duplicate rows,
                    // because addDeptRow only appends.
                    dutyLayout.removeAllViews();
                    if (depts != null && depts.size() > 0) {
                        int num = 0;
                        for (CompanyUser.DeptInfo dept : depts) {
                            // Main dept rows get no marker. A dept adds at most three rows, so two
                            // depts with every field set add six rows, in list order.
                            if (dept != null && dept.is_main()) {
                                if (dept != null && !TextUtils.isEmpty(dept.getCompany())) {
                                    addDeptRow(0, dept, 2, true);
                                }
                                if (dept != null && !TextUtils.isEmpty(dept.getDeptName())) {
                                    addDeptRow(0, dept, 1, true);
                                }
                                if (dept != null && !TextUtils.isEmpty(dept.getDuty())) {
                                    addDeptRow(0, dept, 0, true);
                                }
                            } else {
                                if (!TextUtils.isEmpty(dept.getCompany())) {
                                    addDeptRow(0 + num, dept, 2, false);
                                    num++;
                                }
                                if (!TextUtils.isEmpty(dept.getDeptName())) {
                                    addDeptRow(0 + num, dept, 1, false);
                                    num++;
                                }
                                if (!TextUtils.isEmpty(dept.getDuty())) {
                                    addDeptRow(0 + num, dept, 0, false);
                                    num++;
                                }
                            }
                        }
                    }
                }

            }
            qzList.clear();
            qzList.addAll(userInfo.getQzList());
            if (qzList != null) {
                // With more than one qz entry the selectable space list is shown in place of the
                // single business block. With one entry or none, the business block shows.
                if (qzList.size() > 1) {
                    spaceLayout.setVisibility(View.VISIBLE);
                    businessLayout.setVisibility(View.GONE);
                } else {
                    spaceLayout.setVisibility(View.GONE);
                    businessLayout.setVisibility(View.VISIBLE);
                }

                // The adapter is created once with qzList and afterwards only notified, which
                // works because qzList is refilled in place.
                if (qzAdapter == null) {
                    qzAdapter = new QzListAdapter(qzList, this);
                    spaceList.setAdapter(qzAdapter);
                } else {
                    qzAdapter.notifyDataSetChanged();
                }
                // Called after the adapter update, so it works on the refreshed items.
                Util.setLVHeightWithCommonChildren(spaceList);
            }
        }
    }

    /**
     * Appends one inflated row to the end of dutyLayout, so rows appear in the order of the calls.
     * kind picks the field: 0 is duty, 1 is department name and 2 is company, each with its
     * matching label string. Any other kind sets no text. Depts that are not main show the
     * tv_jianzhi_label marker.
     */
    private void addDeptRow(int position, CompanyUser.DeptInfo dept, int kind, boolean isMain) {
        View view = LayoutInflater.from(context).inflate(R.layout.user_info_modify_item, null);
        TextView title = (TextView) view.findViewById(R.id.tv_x_label);
        TextView detail = (TextView) view.findViewById(R.id.tv_x);
        TextView tvJianZhi = (TextView) view.findViewById(R.id.tv_jianzhi_label);
        if (!isMain) {
            tvJianZhi.setVisibility(View.VISIBLE);
        }

        dutyLayout.addView(view);
        switch (kind) {
            case 0:
                title.setText(context.getResources().getText(R.string.user_dp));
                detail.setText(dept.getDuty());
                break;
            case 1:
                title.setText(context.getResources().getText(R.string.user_dept));
                detail.setText(dept.getDeptName());
                break;
            case 2:
                title.setText(context.getResources().getText(R.string.user_org));
                detail.setText(dept.getCompany());
                break;
        }
    }


    /**
     * Brings back the two values that onSaveInstanceState stored under the same keys. baseInfo and
     * companyInfo are not set here.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        picturePath = savedInstanceState.getString("picture");
        userInfo = (MyUserInfo) savedInstanceState.getSerializable("user_info");
    }

    /**
     * Sends the cropped avatar file path together with the access token through the cross-member
     * edit interface. The task is tagged requestUploadAvatar, so success lands in that branch of
     * onPostExecute, which reloads the IM and profile data. An empty avatarPath sends only the
     * token.
     */
    private void uploadAvatar() {
        MLog.e(logTag, avatarPath);
        List<NameValuePair> params = new ArrayList<>();
        if (!TextUtils.isEmpty(avatarPath)) {
            params.add(new BasicNameValuePair("avatar", avatarPath));
        }
        params.add(new BasicNameValuePair("access_token", UserInfoManager
                .getInstance().getAccessToken()));
        MAsyncTask.mutilsInvokeApi(new MAsyncTask.TaskMessage(
                        requestUploadAvatar, avatarPath),
                ESNConstants.InvokeRequestCategory.USER,
                ESNConstants.RequestInterface.INVOKE_EDIT_CROSS_MEMBER, this,
                params.toArray(new NameValuePair[0]));

    }

    /**
     * Fetches the full profile. On a good answer it updates the shared fields, the cached own user
     * and the contacts store, sets the activity result, and then posts refreshUserInfo to the main
     * handler. Each failure path shows a toast or only logs, and leaves the screen as it was.
     */
    public void loadUserInfo() {
        HttpParam httpParam = new HttpParam(UrlConsts.URL_FULL_INFO50, null,
                null);
        httpParam.b(true);
        HttpManager.doPostAsync(httpParam, HttpManager.RequestPolicy.CACHE_AND_NET, new IHttpNewCallback() {
            @Override
            public void onSuccess(HttpResult result) {
                // A null result means nothing usable came back. The toast is posted to the main
                // handler, like each UI step in this callback.
                if (result == null) {
                    YouPuApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(UserInfoModifyActivity.this, "获取我的个人资料失败");
                        }
                    });
                } else {
                    final Jmodel jmodel = GsonUtils.getJmodel(result.getResult(), new TypeToken<MyUserInfo>() {
                    }.getType());
                    // Any error code other than "0", including a missing one, is shown according
                    // to its tip level, and nothing is stored.
                    if (!"0".equals(jmodel.getError_code())) {
                        YouPuApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                HttpResultUtil.showErrorByTipLevel(YouPuApplication.getContext(), jmodel);
                            }

                        });
                    } else {
                        // The shared fields are assigned here in the callback and read later by
                        // the posted refresh.
                        userInfo = (MyUserInfo) jmodel.getData();

                        if (userInfo != null) {

                            // companyInfo changes only when the first qz entry exists; otherwise
                            // it keeps its earlier value.
                            if (userInfo.getFirstQzInfo() != null)
                                companyInfo = userInfo.getFirstQzInfo()
                                        .getCompanyUser();

                            baseInfo = userInfo.getBaseInfo();

                            // Without baseInfo the method stops before touching the stored user,
                            // so the local record, the activity result and the screen stay as they
                            // were. userInfo itself has already been replaced by this point.
                            if (baseInfo == null) {
                                YouPuApplication.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(
                                                UserInfoModifyActivity.this,
                                                "获取用户基本信息为空");
                                    }
                                });
                                return;
                            }

                            //更新数据库中自己信息
                            UserData me = UserInfoManager.getInstance().getUserInfo();
                            me.setAvatars(baseInfo.getAvatar());
                            me.setName(baseInfo.getUsername());
                            me.setDuty(baseInfo.getDuty());
                            me.setMobilePhone(baseInfo.getMobile());
                            me.setTelPhone(baseInfo.getPhone());
                            UserInfoManager.getInstance().updateUserInfo();
                            ESNContactsInfo.addOrUpdateUser(me);
                            UserInfoManager.getInstance().getUserInfo().setAvatars(baseInfo.getAvatar());
                            UserInfoManager.getInstance().updateUserInfo();

                            // The result is set directly in the callback, while the repaint is
                            // posted to the main handler.
                            returnResultData();
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshUserInfo();
                                }
                            });

                        }
                    }
                }
            }

            @Override
            public void onStartRequest() {
            }

            // Network errors are only logged, with their code, when an exception is attached. The
            // user sees no message.
            @Override
            public void onError(HttpExceptionResult result) {
                if (result.getException() != null) {
                    MLog.i(logTag, "error code is " + result.getException().getErrorCode());
                }
            }
        });
    }

    /**
     * No task key gets any handling before execution.
     */
    @Override
    public void onPreExecute(MAsyncTask.TaskMessage msg,
                             ESNConstants.RequestInterface taskKey) {
        switch (taskKey) {
            default:
                break;
        }
    }

    /**
     * Refreshes the current user's IM record. It requests a token with the forced flag set to
     * true, and on success loads the IM user for the session's user id. Progress and errors are
     * ignored. It is called after an avatar upload and after a nickname change.
     */
    private void loadImUser() {
        YYIMSessionManager.getInstance().getToken(true, new YYIMCallBack() {
            @Override
            public void onSuccess(Object token) {
                loadUser((String) token);
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String error) {

            }

            public void loadUser(String token) {
                YYIMChatManager.getInstance().loadUser(YYIMSessionManager.getInstance().getUserId());
            }
        });
    }

    /**
     * Handles the answers to edit requests sent with this activity as listener. Only
     * INVOKE_EDIT_CROSS_MEMBER is acted on. Other keys, such as the member-info calls from the
     * birthday and city handlers, only reach the log at the end. On success the branch is chosen
     * by msg.what. On failure the progress dialog closes and the server's error description is
     * shown in a toast.
     */
    @Override
    public void onPostExecute(MAsyncTask.TaskMessage msg,
                              ESNConstants.RequestInterface taskKey, String response) {
        Jmodel jmodel = GsonUtils.getJmodel(response, null);
        switch (taskKey) {
            case INVOKE_EDIT_CROSS_MEMBER:
                if (jmodel.getError_code().equals("0")) {
                    switch (msg.what) {
                        // Avatar upload: the IM user and the full profile are both reloaded.
                        // RESULT_OK is set at once without data, and loadUserInfo later replaces
                        // it with a result that carries the model.
                        case requestUploadAvatar:
                            loadImUser();
                            ToastUtil.showToast(this, "保存成功");
                            loadUserInfo();
                            setResult(RESULT_OK);
                            scrollView.smoothScrollBy(0, 0);
                            break;
                        // Sex edit, tagged with requestGalleryPick. msg.obj is the localized label
                        // given in the task message, and it becomes the value that is shown and
                        // cached, while the request sent the literal value from its map.
                        case requestGalleryPick:
                            baseInfo.setSex((String) msg.obj);
                            userInfo.setBaseInfo(baseInfo);
                            UserInfoManager.getInstance().getUserInfo().setSex((String) msg.obj);
                            UserInfoManager.getInstance().updateUserInfo();
                            refreshUserInfo();
                            returnResultData();
                            break;
                        // msg.obj is the birthday in seconds, boxed to Long from timeStamp / 1000.
                        // Multiplying by 1000 gives milliseconds again, so 1500000000 becomes
                        // 1500000000000. The yyyy/MM/dd pattern matches the one rt_birthday
                        // parses. A null obj returns before the response is logged.
                        case requestBirthday:
                            if (msg.obj != null) {
                                Long times = (Long) msg.obj;
                                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
                                String birthday = format.format(times * 1000);
                                baseInfo.setBirthday(birthday);
                                userInfo.setBaseInfo(baseInfo);
                                refreshUserInfo();
                                returnResultData();
                            } else {
                                return;
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    dismissProgressDialog();
                    ToastUtil.showToast(this, jmodel.getError_description());
                    break;
                }
            default:
                break;
        }

        // Logged for every key, except when the birthday branch returns early.
        MLog.e(logTag, response);
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled sub-screen changes nothing.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 选择图片
                case requestAvatarPick:
                    // data is final so that the permission callback can still read it once the
                    // answer arrives. The flow goes on only when the first granted permission is
                    // read storage; otherwise nothing further happens here.
                    if (data != null) {
                        requestPermission(3, Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionCallBack() {
                            @Override
                            public void permissionResult(@NonNull String[] grantedPermission, @NonNull String[] deniedPermission) {
                                if (grantedPermission != null && grantedPermission.length > 0 && Manifest.permission.READ_EXTERNAL_STORAGE.equals(grantedPermission[0])) {
                                    // The content URI is resolved to a file path and passed to the
                                    // crop screen, which answers under requestClipAvatar.
                                    Uri dataUrl = data.getData();
                                    picturePath = BitmapUtils.getRealPathFromURI(UserInfoModifyActivity.this, dataUrl);
                                    Intent intent = new Intent(context, UserLogoSlideActivity.class);
                                    intent.putExtra("path", picturePath);
                                    startActivityForResult(intent, requestClipAvatar);
                                }
                            }
                        });
                    }
                    break;

                // picturePath was set before the camera opened and survives recreation through the
                // saved state. Scanning the file adds the photo to the media store before
                // cropping.
                case requestTakePhoto:
                    MediaScannerConnection.scanFile(this, new String[]{picturePath}, null, null);
                    Intent intent = new Intent(context, UserLogoSlideActivity.class);
                    intent.putExtra("path", picturePath);
                    startActivityForResult(intent, requestClipAvatar);
                    break;
                case requestClipAvatar:
                    // A missing intent or an empty "clippath" counts as a failed crop and shows a
                    // toast. Otherwise the path is kept in avatarPath and uploaded.
                    if (data != null && !StringUtils.isNullOrEmpty(data.getStringExtra("clippath"))) {
                        avatarPath = data.getStringExtra("clippath");
                        uploadAvatar();
                    } else {
                        ToastUtil.showShortToast(context, "裁剪失败");
                    }
                    break;
                // The company-card name goes into the first qz's company user and into the cached
                // own user, which is then persisted.
                case requestMpName:
                    String name = data.getStringExtra("data");
                    userInfo.getFirstQzInfo().getCompanyUser()
                            .setMpName(name);
                    UserInfoManager.getInstance().getUserInfo().setName(data.getStringExtra("data"));
                    UserInfoManager.getInstance().updateUserInfo();
                    refreshUserInfo();
                    returnResultData();
                    break;
                // Nickname edit: only the model changes here, and then the IM user is reloaded.
                case requestUsername:
                    userInfo.getBaseInfo().setUsername(data.getStringExtra(
                            "data"));
                    loadImUser();
                    refreshUserInfo();
                    returnResultData();
                    break;
                case requestPhone:
//					编辑个人手机号
                    userInfo.getBaseInfo().setPhone(data.getStringExtra(
                            "data"));
                    // The cached own user's telephone is updated and persisted together with the
                    // model, so the two agree.
                    UserInfoManager.getInstance().getUserInfo().setTelPhone(data.getStringExtra(
                            "data"));
                    UserInfoManager.getInstance().updateUserInfo();
                    refreshUserInfo();
                    returnResultData();
                    break;
                // A company edit touches only baseInfo, and refreshUserInfo then re-evaluates the
                // company row and its separator.
                case requestCompany:
                    userInfo.getBaseInfo().setCompany(data.getStringExtra(
                            "data"));
                    refreshUserInfo();
                    returnResultData();
                    break;
                // Duty is written to both the model and the cached own user. The refresh then
                // shows or hides the duty row based on it.
                case requestDuty:
                    userInfo.getBaseInfo().setDuty(data.getStringExtra(
                            "data"));

                    UserInfoManager.getInstance().getUserInfo().setDuty(data.getStringExtra(
                            "data"));
                    UserInfoManager.getInstance().updateUserInfo();
                    refreshUserInfo();
                    returnResultData();
                    break;
                // These results need no local merge, because the whole profile is fetched again.
                case requestCode26:
                    loadUserInfo();
                    break;
                case requestCode27:
                    loadUserInfo();
                    break;
                // The work email goes into the first qz's company user in the model, and then the
                // screen and the result are refreshed.
                case requestWorkEmail:
                    userInfo.getFirstQzInfo().getCompanyUser()
                            .setWorkEmail(data.getStringExtra("data"));
                    refreshUserInfo();
                    returnResultData();
                    break;
                case requestWorkAddress:
                    userInfo.getFirstQzInfo().getCompanyUser()
                            .setPosition(data.getStringExtra("data"));
                    refreshUserInfo();
                    returnResultData();
                    break;
                // Reloads like codes 26 and 27, and also sets RESULT_OK at once.
                case 18:
                    loadUserInfo();
                    setResult(RESULT_OK);
                    break;
                case 20:
                    loadUserInfo();
                    break;
            }
        }
    }

    /**
     * Puts the whole MyUserInfo under "data" with RESULT_OK. Each call replaces the earlier
     * result, so the caller receives the state after the last edit.
     */
    private void returnResultData() {
        Intent intent = new Intent();
        intent.putExtra("data", userInfo);
        setResult(RESULT_OK, intent);
    }

    /**
     * Keeps the camera target path and the model across recreation, under the keys that init and
     * onRestoreInstanceState read back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("picture", picturePath);

        outState.putSerializable("user_info", userInfo);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only defers to the base class; nothing on the screen is rebuilt here.
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A single listener serves the screen rows and the buttons inside the avatar, sex and birthday
     * dialogs; onValidClick dispatches on the view id.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {

        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
                // Opens the text editor in mode 2, prefilled with the current nickname. The new
                // name comes back under requestUsername. Needs a loaded profile.
                case R.id.nike_name_rl:
                    if (userInfo != null) {
                        Intent intent = new Intent(
                                UserInfoModifyActivity.this,
                                UserInfoModifyTextActivity.class);
                        intent.putExtra("info", baseInfo.getUsername());
                        intent.putExtra("model", 2);
                        startActivityForResult(intent, requestUsername);
                    }
                    break;
                // Builds a fresh AvatarDialog on each click. Its three buttons route back into
                // this listener, so avatarDialog is already set whenever their cases run.
                case R.id.avatar_rl:
                    avatarDialog = new AvatarDialog(UserInfoModifyActivity.this, clickListener);
                    avatarDialog.showDialog();
                    break;
                // Creates an empty jpg in the app's external Pictures folder and records its path
                // in picturePath before the camera is requested. That way the requestTakePhoto
                // result and the permission callback can find it. If createTempFile throws,
                // tempFile keeps whatever value it had, and the flow continues only when that
                // value is non-null.
                case R.id.tv_take_photo:
                    avatarDialog.dismissDialog();
                    try {
                        tempFile = File.createTempFile(Util.createFileName(requestAvatarPick), ".jpg", (UserInfoModifyActivity.this).getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (null != tempFile) {
                        picturePath = tempFile.getAbsolutePath();
                        ToolsPagerView.checkPersimission(UserInfoModifyActivity.this, tempFile, requestTakePhoto);
                    }
                    break;
                // Also creates a temp file and sets picturePath, then asks for any image through a
                // chooser. The requestAvatarPick branch later replaces picturePath with the path
                // resolved from the picked URI.
                case R.id.tv_select_picture:
                    avatarDialog.dismissDialog();

                    try {
                        tempFile = File.createTempFile(Util.createFileName(requestAvatarPick), ".jpg", (UserInfoModifyActivity.this).getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (null != tempFile) {
                        picturePath = tempFile.getAbsolutePath();
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        Intent wrapperIntent = Intent.createChooser(intent, null);
                        startActivityForResult(wrapperIntent, requestAvatarPick);
                    }

                    break;
                case R.id.tv_avatar_cancel:
                    avatarDialog.dismissDialog();
                    break;
                // The sex sheet is built once and reused on later taps.
                case R.id.sex_rl:
                    if (sexDialog == null) {
                        sexDialog = new SexDialog(UserInfoModifyActivity.this, clickListener);
                    }
                    sexDialog.showDialog();
                    break;
                // Each sex button sends its literal value in the "sex" map entry and tags the task
                // with requestGalleryPick plus the localized label, which onPostExecute stores on
                // success. The three cases differ only in those two values.
                case R.id.tv_male:
                    sexDialog.dismissDialog();
                    Map<String, String> map = new HashMap<>();
                    map.put("sex", "男");
                    MAsyncTask.invokeApi(
                            new MAsyncTask.TaskMessage(
                                    requestGalleryPick,
                                    getString(R.string.male)),
                            ESNConstants.InvokeRequestCategory.USER,
                            ESNConstants.RequestInterface.INVOKE_EDIT_CROSS_MEMBER,
                            map, UserInfoModifyActivity.this);

                    break;
                case R.id.tv_female:
                    sexDialog.dismissDialog();
                    Map<String, String> map1 = new HashMap<>();
                    map1.put("sex", "女");
                    MAsyncTask.invokeApi(
                            new MAsyncTask.TaskMessage(
                                    requestGalleryPick,
                                    getString(R.string.female)),
                            ESNConstants.InvokeRequestCategory.USER,
                            ESNConstants.RequestInterface.INVOKE_EDIT_CROSS_MEMBER,
                            map1, UserInfoModifyActivity.this);

                    break;
                case R.id.tv_secret:
                    sexDialog.dismissDialog();
                    Map<String, String> map2 = new HashMap<>();
                    map2.put("sex", "保密");
                    MAsyncTask.invokeApi(
                            new MAsyncTask.TaskMessage(
                                    requestGalleryPick,
                                    getString(R.string.secret)),
                            ESNConstants.InvokeRequestCategory.USER,
                            ESNConstants.RequestInterface.INVOKE_EDIT_CROSS_MEMBER,
                            map2, UserInfoModifyActivity.this);

                    break;
                case R.id.tv_cancel:
                    sexDialog.dismissDialog();
                    break;
                // Seeds the date picker from the stored birthday in yyyy/MM/dd form, or from today
                // when none is set. A parse failure leaves year, month and day at 0.
                // Calendar.MONTH counts from 0 and the dialog receives month + 1, so 4 becomes 5.
                // The dialog is built only on first open, so later opens keep the date it started
                // with.
                case R.id.rt_birthday:
                    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                    Date date;
                    int year = 0, month = 0, day = 0;
                    try {
                        if (baseInfo != null && !TextUtils.isEmpty(baseInfo.getBirthday())) {
                            date = format.parse(baseInfo.getBirthday());
                        } else {
                            date = new Date();
                        }

                        Calendar c = Calendar.getInstance();
                        c.setTime(date);
                        year = c.get(Calendar.YEAR);
                        month = c.get(Calendar.MONTH);
                        day = c.get(Calendar.DAY_OF_MONTH);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (null == birthdayDialog) {
                        birthdayDialog = new TimeDialogAdapter(UserInfoModifyActivity.this, clickListener, year, (month + 1), day, 0);
                    }
                    birthdayDialog.setTag(1);
                    birthdayDialog.showDialog();
                    break;
                // Builds the chosen date on a calendar that starts at the current time. Only year,
                // month and day change, so hour, minute, second and millisecond stay as they are
                // now. The birthday goes to the server in whole seconds, so a timeStamp of
                // 1500000000123 ms is sent as "1500000000".
                case R.id.tv_time_ok:
                    birthdayDialog.dismissDialog();
                    int yearValue = birthdayDialog.getCurrentYear();
                    int mouthValue = birthdayDialog.getCurrentMonth();
                    int dayValue = birthdayDialog.getCurrentDay();
                    Calendar c2 = Calendar.getInstance(Locale.CHINA);
                    c2.set(Calendar.YEAR, yearValue);
                    c2.set(Calendar.MONTH, mouthValue);
                    c2.set(Calendar.DAY_OF_MONTH, dayValue);
                    long timeStamp = c2.getTimeInMillis();
                    Map<String, String> params = new HashMap<>();
                    params.put("birthday", String.valueOf(timeStamp / 1000));
                    MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(
                                    requestBirthday,
                                    (timeStamp / 1000)),
                            ESNConstants.InvokeRequestCategory.USER,
                            ESNConstants.RequestInterface.INVOKE_EDIT_CROSS_MEMBER,
                            params,
                            UserInfoModifyActivity.this);
                    // The switch maps 0 through 11 to sign strings. Any other value leaves
                    // constellation null and skips the second request.
                    String constellation = null;
                    switch (Util.date2Zodiac(timeStamp)) {
                        case 0:
                            constellation = getResources().getText(R.string.aquarius).toString();
                            break;
                        case 1:
                            constellation = getResources().getText(R.string.pisces).toString();
                            break;
                        case 2:
                            constellation = getResources().getText(R.string.aries).toString();
                            break;
                        case 3:
                            constellation = getResources().getText(R.string.taurus).toString();
                            break;
                        case 4:
                            constellation = getResources().getText(R.string.gemini).toString();
                            break;
                        case 5:
                            constellation = getResources().getText(R.string.cancer).toString();
                            break;
                        case 6:
                            constellation = getResources().getText(R.string.leo).toString();
                            break;
                        case 7:
                            constellation = getResources().getText(R.string.virgo).toString();
                            break;
                        case 8:
                            constellation = getResources().getText(R.string.libra).toString();
                            break;
                        case 9:
                            constellation = getResources().getText(R.string.scorpius).toString();
                            break;
                        case 10:
                            constellation = getResources().getText(R.string.sagittarius).toString();
                            break;
                        case 11:
                            constellation = getResources().getText(R.string.capricorn).toString();
                            break;
                    }
                    // The same params map still holds the birthday entry, so the member-info call
                    // carries both keys. Its answer, tagged 5, is not acted on in onPostExecute.
                    if (!TextUtils.isEmpty(constellation)) {
                        params.put("constellation", constellation);
                        MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(
                                        5,
                                        constellation),
                                ESNConstants.InvokeRequestCategory.USER,
                                ESNConstants.RequestInterface.INVOKE_USER_EDIT_MEMBER_INFO,
                                params,
                                UserInfoModifyActivity.this);
                    }

                    break;
                case R.id.tv_time_cancel:
                    birthdayDialog.dismissDialog();
                    break;
                // Sends province and city joined by a comma, so "P" and "C" become "P,C". Both
                // strings also go in the task message tagged 3, and onPostExecute does not act on
                // this interface.
                case R.id.tv_city_ok:
                    cityDialog.dismissDialog();
                    String province = cityDialog.getCurrentProvince();
                    String city = cityDialog.getCurrentCity();

                    Map<String, String> params3 = new HashMap<>();
                    params3.put("city", province + "," + city);

                    MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(
                                    3,
                                    new String[]{province, city}),
                            ESNConstants.InvokeRequestCategory.USER,
                            ESNConstants.RequestInterface.INVOKE_USER_EDIT_MEMBER_INFO,
                            params3,
                            UserInfoModifyActivity.this);

                    break;

                case R.id.tv_city_cancel:
                    cityDialog.dismissDialog();
                    break;

                // Opens the text editor in mode 7 with the current work email; the result comes
                // back under requestWorkEmail.
                case R.id.rt_work_email:
                    if (userInfo != null) {
                        Intent emailIntent = new Intent(
                                UserInfoModifyActivity.this,
                                UserInfoModifyTextActivity.class);
                        emailIntent.putExtra("info", companyInfo.getWorkEmail());
                        emailIntent.putExtra("model", 7);
                        startActivityForResult(emailIntent, requestWorkEmail);
                    }
                    break;
                // Opens the text editor in mode 8 with the current position value; the result
                // comes back under requestWorkAddress and is stored as the position.
                case R.id.rt_work_address:
                    if (userInfo != null) {
                        Intent addressIntent = new Intent(
                                UserInfoModifyActivity.this,
                                UserInfoModifyTextActivity.class);
                        addressIntent.putExtra("info", companyInfo.getPosition());
                        addressIntent.putExtra("model", 8);
                        startActivityForResult(addressIntent, requestWorkAddress);
                    }
                    break;
                // Shows the work photo in the image browser as a one-item list. Nothing happens
                // without a loaded profile, company info and a photo URL.
                case R.id.employee_avatar_iv:
                    if (userInfo != null && companyInfo != null && !TextUtils.isEmpty(companyInfo.getWorkPhoto())) {
                        Intent intent1 = new Intent(
                                UserInfoModifyActivity.this, ImageBrowserActivity.class);
                        ArrayList<String> allList = new ArrayList<String>();
                        allList.add(companyInfo.getWorkPhoto());
                        intent1.putStringArrayListExtra("key_all_model_files_info", allList);
                        intent1.putExtra("image_browser_model", 273);
                        startActivity(intent1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Bottom action sheet offering take photo, pick picture and cancel. Its width fills the window
     * and its height wraps the content. The listener passed in, which is the activity's
     * clickListener, receives all three buttons, and each of their cases closes the sheet.
     */
    class AvatarDialog extends DialogAdapter {
        private View.OnClickListener clickListener;

        public AvatarDialog(Context context, View.OnClickListener listener) {
            super(context);
            this.clickListener = listener;
        }

        @Override
        public int getDialogTheme() {
            return R.style.action_sheet;
        }

        @Override
        public View getContentView() {
            View view = LayoutInflater.from(getContext()).inflate(
                    R.layout.dialog_user_avatar,
                    null);
            view.findViewById(R.id.tv_take_photo).setOnClickListener(
                    clickListener);
            view.findViewById(R.id.tv_select_picture).setOnClickListener(
                    clickListener);
            view.findViewById(R.id.tv_avatar_cancel).setOnClickListener(
                    clickListener);
            return view;
        }

        @Override
        public int getWindowAnimations() {
            return R.style.action_sheet_animation;
        }

        @Override
        public int getWidth() {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }

        @Override
        public int getHeight() {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        @Override
        public int getGravity() {
            return gravityBottom;
        }
    }

    /**
     * Bottom action sheet for male, female, secret and cancel, styled like AvatarDialog. All four
     * buttons go to the passed listener. Each of their cases closes the sheet, and every case
     * except cancel also sends the sex edit.
     */
    class SexDialog extends DialogAdapter {
        private View.OnClickListener clickListener;

        public SexDialog(Context context, View.OnClickListener listener) {
            super(context);
            this.clickListener = listener;
        }

        @Override
        public int getDialogTheme() {
            return R.style.action_sheet;
        }

        @Override
        public View getContentView() {
            View view = LayoutInflater.from(getContext()).inflate(
                    R.layout.dialog_user_sex,
                    null);
            view.findViewById(R.id.tv_male).setOnClickListener(
                    clickListener);
            view.findViewById(R.id.tv_female).setOnClickListener(
                    clickListener);
            view.findViewById(R.id.tv_secret).setOnClickListener(
                    clickListener);
            view.findViewById(R.id.tv_cancel).setOnClickListener(
                    clickListener);
            return view;
        }

        @Override
        public int getWindowAnimations() {
            return R.style.action_sheet_animation;
        }

        @Override
        public int getWidth() {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }

        @Override
        public int getHeight() {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        @Override
        public int getGravity() {
            return gravityBottom;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request code 16 is handled here. A grant continues the camera flow with the
            // saved temp file under requestTakePhoto, but only when a picture path is set. A
            // denial opens the settings prompt. An empty result counts as a denial. The
            // gallery permission goes through the requestPermission callback in onActivityResult
            // instead.
            case  requestGalleryPick:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(!TextUtils.isEmpty(picturePath)){
                        ToolsPagerView.finishPersimission(UserInfoModifyActivity.this, tempFile, requestTakePhoto);
                    }
                } else {
                    ToolsPagerView.showSettingDialog(UserInfoModifyActivity.this);
                }
                break;
        }
    }
}
