/*
 * Launches Android system screens by Intent from the given context: a new or existing contact with
 * a pre-filled phone number, the dialer, the SMS composer and app-store pages. It also checks
 * whether a package is installed. Dialing first consults PermissionsChecker and, when the phone
 * permission is missing, hands off to PermissionsActivity instead.
 */
package com.galnovex.sns.im.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;

import com.galnovex.sns.im.base.permission.PermissionsActivity;
import com.galnovex.sns.im.base.permission.PermissionsChecker;

import java.util.ArrayList;
import java.util.List;

public class SystemTool {

    /**
     * 添加至手机通讯录
     * 
     * @param accountNumber
     *            String
     */
    public static void addToPhoneRoster(Context context, String accountNumber) {
        // Opens the contacts insert screen with the number pre-filled in the phone field; the user
        // finishes and saves.
        String scheme = "content://com.android.contacts";
        Uri uri = Uri.parse(scheme);
        Uri insertUri =
                Uri.withAppendedPath(uri, "contacts");
        Intent intent = new Intent(Intent.ACTION_INSERT, insertUri);
        intent.setType("vnd.android.cursor.dir/person");
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, accountNumber);
        context.startActivity(intent);
    }

    /**
     * 修改手机通讯录
     */
    public static void editContract(Context context, String accountNumber) {
        // INSERT_OR_EDIT lets the user pick an existing contact or create a new one; the number is
        // tagged as a mobile phone.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType("vnd.android.cursor.item/contact");
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, accountNumber);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        context.startActivity(intent);
    }

    /**
     * 打电话
     * 
     * @param phoneNumber
     *            号码
     */
    public static void call(Context context, String phoneNumber) {
        // If the permission is missing, context must be an Activity because of the cast, and
        // request code 1 identifies the result. The second branch repeats the grant test, so when
        // neither branch matches nothing happens.
        PermissionsChecker checker = new PermissionsChecker(context
                .getApplicationContext());
        if (checker.lacksPermissions(Manifest.permission.CALL_PHONE)) {
            PermissionsActivity.startActivityForResult(((Activity) context),
                    1, Manifest.permission.CALL_PHONE);
        } else if (ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            // ACTION_DIAL only fills in the dialer; the user still has to press call.
            Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + phoneNumber));
            context.startActivity(intent);
        }

    }

    /**
     * 发信息
     * 
     * @param accountNumber
     *            String
     */
    public static void sendMessage(Context context, String accountNumber,
                                   String message) {
        // The smsto URI pre-fills the recipient, and the sms_body extra pre-fills the text.
        Uri uri = Uri.parse("smsto:" + accountNumber);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("sms_body", message);
        context.startActivity(intent);
    }

    /**
     * 判断应用是否安装
     */
    public static boolean isAvilible(Context context, String packageName) {

        // Scans the whole installed-package list linearly; a null list gives false.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo =
                packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);
    }

    /**
     * 打开应用商店
     */
    public static void openAppStore(Context context, String packageName) {
        String uriString = "market://details?id=" + packageName;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(uriString));
        context.startActivity(browserIntent);
    }
    
    /**
     * 搜索应用商店
     */
    public static void searchAppStore(Context context, String keyword) {
        // The keyword is appended as is to the store search query.
        String uriString = "market://search?q=" + keyword;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(uriString));
        context.startActivity(browserIntent);
    }
}
