/*
 * Offers three ways to add a friend and shows the user's own QR code image. init inflates the
 * layout, builds one click listener, attaches it to the nav bar and the three rows, then loads the
 * QR image. The scan row opens CaptureActivity and the contact row opens
 * QueryMyFriendsActivity.startContact. The mobile row first requests READ_CONTACTS; it opens
 * startMobile when the permission is granted, or a dialog pointing to system settings when it is
 * not.
 */
package com.selrivo.youpu.contacts.friend;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.chaoke.base.esn.dispatch.PermissionCallBack;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.DialogUtil;
import com.galnovex.chaoke.base.esn.util.EncryptUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.view.InfoRowView;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.zxing.CaptureActivity;

public class AddFriendActivity extends MFragmentActivity2 {

    private AntiFastClickListener mAntiFastClickListener;

    private InfoRowView mAddMobileFriendes;

    private InfoRowView mAddContactFriendes;

    private InfoRowView mScanFriendes;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_friend);
        mAddMobileFriendes = (InfoRowView) findViewById(R.id.add_mobile_friend);
        mAddContactFriendes = (InfoRowView) findViewById(R.id.add_contact_friend);
        mScanFriendes = (InfoRowView) findViewById(R.id.scan_add_friend);
        // The listener must exist before the setOnClickListener calls below; if it were built
        // later, those calls would register null.
        initClickListener();
        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setOnClickListener(mAntiFastClickListener);
        mAddMobileFriendes.setOnClickListener(mAntiFastClickListener);
        mAddContactFriendes.setOnClickListener(mAntiFastClickListener);
        mScanFriendes.setOnClickListener(mAntiFastClickListener);
        loadVCode();
    }

    private void initClickListener() {
        mAntiFastClickListener = new AntiFastClickListener() {

            @Override
            protected void onValidClick(View v) {
                switch (v.getId()) {
                    case R.id.scan_add_friend:
                        Intent intent = new Intent(AddFriendActivity.this, CaptureActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.add_mobile_friend:
                        checkContactsPermission();
                        break;
                    case R.id.add_contact_friend:
                        QueryMyFriendsActivity.startContact(AddFriendActivity.this);
                        break;
                    case R.id.nav_left_bt:
                        finish();
                        break;
                }
            }
        };

    }

    private void checkContactsPermission() {
        // Request code 1 tags this request. The callback receives both the granted and the denied
        // permission arrays.
        requestPermission(1, Manifest.permission.READ_CONTACTS, new PermissionCallBack() {
            @Override
            public void permissionResult(String[] grantedPermission, String[] deniedPermission) {
                // Only a first granted entry equal to READ_CONTACTS opens the mobile friend list.
                // A null or empty granted array, or any other first entry, falls through to the
                // settings dialog.
                if (grantedPermission != null && grantedPermission.length > 0) {
                    if (Manifest.permission.READ_CONTACTS.equals(grantedPermission[0])) {
                        QueryMyFriendsActivity.startMobile(AddFriendActivity.this);
                        return;
                    }
                }
                showContactsDialog();
            }
        });
    }

    private void showContactsDialog() {
        // The positive button closes the dialog and opens system settings through RedirectHelper;
        // the other button only closes it.
        DialogUtil.showCustomDialog(this, null,
                getString(R.string.write_contact_alert), Gravity.CENTER,
                getString(R.string.go_to_start), null, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        RedirectHelper.startSetting(AddFriendActivity.this);
                    }
                }, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, false);
        // The flag is written every time this dialog is shown, recording that the user was told
        // about the contacts permission.
        SharedPreferencesUtil.saveBoolean(this, "has_alert_contacts_permission", true);
    }

    /**
     * 加载二维码对应用户名片数据
     */
    private void loadVCode() {
        ImageView mIvVCode = (ImageView) findViewById(R.id.iv_vcode);
        String url = UrlConsts.MY_QR_CODE;
        // The QR endpoint gets the current access token, the VERCODE constant and the login sn as
        // query parameters. The whole URL is then passed through EncryptUtil.sortUrlWithKT before
        // loading.
        url += ("?access_token=" + UserInfoManager.getInstance().getAccessToken()
                + "&vercode=" + ESNConstants.VERCODE + "&sn="
                + UserInfoManager.getInstance().getLoginInfo().getSn());
        url = EncryptUtil.sortUrlWithKT(url, true);
        // Universal Image Loader loads the image asynchronously into iv_vcode, using shared
        // display options from ImageLoaderUtil.
        ImageLoader.getInstance().displayImage(url, mIvVCode, ImageLoaderUtil.getCommon565SimpleDisplayImageOptions());
    }

}
