/*
 * Shows the signed-in user's QR code card, with avatar, name, a company and duty line and a QR
 * image fetched from the server, and lets the user save or share it. getContentView binds the
 * views and builds the avatar manager, and setMyInfo then loads the card, so the two must run in
 * that order. Save goes through a storage-permission request before the QR image view is drawn
 * into a bitmap and written under the pictures directory. Share opens a lazily built
 * SocialShareDialog whose items capture the card area as a bitmap and hand it to a social channel
 * or to ShareActivity. The target directory and file paths live in fields that the save and share
 * methods share.
 */
package com.selrivo.youpu.user.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.share.SocialShareUtil;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.util.EncryptUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.LanguageUtil;
import com.galnovex.chaoke.base.esn.util.PermissionManager;
import com.galnovex.chaoke.base.esn.util.UtlsTools;
import com.galnovex.chaoke.base.esn.util.WindowScreenUtils;
import com.galnovex.chaoke.base.esn.view.SquareImageView;
import com.galnovex.chaoke.base.esn.view.dialog.DialogAdapter;
import com.galnovex.chaoke.base.esn.vo.serialize.MyInfo;
import com.galnovex.sns.im.activity.ShareActivity;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.ui.widget.SocialShareDialog;
import com.galnovex.sns.im.util.IMHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QrCodeShareDialog extends DialogAdapter {
    private Activity activity;
    private TextView nameView;
    private TextView companyView;
    private SquareImageView qrCodeView;
    private ImageView avatarView;
    protected SocialShareDialog shareDialog;
    private MyInfo myInfo;
    private Bitmap saveBitmap;
    private Bitmap shareBitmap;
    private String saveDir;
    private String savePath;
    private String saveFileName;
    private String sharePath;
    private String shareFileName;
    private LinearLayout bottomLayout;
    private LinearLayout contentLayout;
    private AvatarManager avatarManager;

    /**
     * One listener serves both buttons and routes each click by view id; AntiFastClickListener
     * only passes on clicks it treats as valid.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        protected void onValidClick(View proxyView) {
            switch (proxyView.getId()) {
                case R.id.share:
                    showShareDialog();
                    break;
                case R.id.save:
                    // The save runs only if write access appears in the granted list; a denial
                    // does nothing and shows nothing.
                    PermissionManager.getInstance().requestPermission(activity, 10001, new PermissionManager.PermissionCallback() {
                        @Override
                        public void permissionResult(int requestCode, @NonNull List<String> grantedPermission, @NonNull List<String> deniedPermission) {
                            if (grantedPermission.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                saveQrCode();
                            }
                        }
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    break;
            }
        }
    };

    @Override
    public int getDialogTheme() {
        return R.style.action_sheet;
    }

    public QrCodeShareDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public View getContentView() {
        final View v = LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_qrcode, null);
        v.findViewById(R.id.share).setOnClickListener(clickListener);
        v.findViewById(R.id.save).setOnClickListener(clickListener);
        bottomLayout = (LinearLayout) v.findViewById(R.id.bottom);
        contentLayout = (LinearLayout) v.findViewById(R.id.ll_content);
        qrCodeView = (SquareImageView) v.findViewById(R.id.qr_code);
        nameView = (TextView) v.findViewById(R.id.name);
        companyView = (TextView) v.findViewById(R.id.company);
        avatarView = (ImageView) v.findViewById(R.id.avatar_iv);
        // The avatar manager is built here because loadQrCode needs it when setMyInfo is called.
        initAvatarManager();
        return v;
    }

    private void loadQrCode() {
        // The IUser getters read myInfo whenever the avatar manager calls them, so they see
        // whatever profile was last stored.
        avatarManager.loadAvatarOnRoute(new IUser() {
            @Override
            public String getName() {
                return myInfo.getName();
            }

            @Override
            public String getId() {
                return String.valueOf(myInfo.getMemberId());
            }

            @Override
            public String getIcon() {
                return myInfo.getAvatar();
            }
        }, AvatarType.user, avatarView);

        // Both the access token and the language are part of the URL. After sortUrlWithKT, the
        // result is used both as the request URL and as the image loader's cache key.
        StringBuilder url = new StringBuilder();
        url.append(ESNUrlConstants.URL_INVOKE_PREFIX).append("/rest/QRCode/MyQRCode");
        url.append("?access_token=").append(UserInfoManager.getInstance().getAccessToken());
        url.append("&vercode=").append(ESNConstants.VERCODE);
        url.append("&appType=").append(ESNUrlConstants.APP_TYPE);
        url.append("&language=").append(LanguageUtil.getLanguageString());
        String urlPic = EncryptUtil.sortUrlWithKT(url.toString(), true);

        // Drop any cached copy of the QR code image before showing it
        com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(urlPic, ImageLoader.getInstance().getDiskCache());
        // Both the disk cache and the memory cache are keyed by this URL, so both are cleared; a
        // hit in either would show the earlier image.
        com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(urlPic, ImageLoader.getInstance().getMemoryCache());

        ImageLoaderUtil.displaySimpleImage(activity, urlPic, qrCodeView);

        if (myInfo != null) {
            nameView.setText(myInfo.getName());
            String comInfo = myInfo.getCompanyInfo();
            String duty = myInfo.getDuty();
            // If both values are present they are joined, as in "Acme | Manager". If only one is
            // present, that one is shown. If both are empty, duty is shown as it is.
            if (!TextUtils.isEmpty(comInfo) && !TextUtils.isEmpty(duty)) {
                companyView.setText(comInfo + " | " + duty);
            } else {
                companyView.setText(TextUtils.isEmpty(comInfo) ? duty: comInfo);
            }

        }
    }

    /**
     * A null profile is replaced with an empty MyInfo, so loadQrCode and the IUser getters always
     * have an object to read.
     */
    public void setMyInfo(MyInfo myInfo) {
        if (myInfo == null) {
            myInfo = new MyInfo();
        }
        this.myInfo = myInfo;
        loadQrCode();
    }

    private void initAvatarManager(){
        AvatarBuild avatarBuild = new AvatarBuild(activity);
        avatarBuild.setDefaultUserIcon().setAvatarRadius((int) activity.getResources().getDimension(R.dimen.menu_avatar_width));
        avatarManager = avatarBuild.build();
    }

    @Override
    public int getWindowAnimations() {
        return R.style.action_sheet_animation;
    }

    @Override
    public int getWidth() {
        return LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getHeight() {
        return LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * The directory is the public Pictures directory, then the external storage root, then "" if
     * neither is available. The file name joins the member id, the last path segment of the avatar
     * URL and "_save.png"; for example id 42 and avatar ".../img/b.jpg" give "42b.jpg_save.png".
     * An avatar with no slash after index 0 gives "42_save.png".
     */
    private void prepareSaveBitmap() {
        File tarPicDirFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File fallbackFile = Environment.getExternalStorageDirectory();
        saveDir = tarPicDirFile == null ? (fallbackFile == null ? "" : fallbackFile.toString()) : tarPicDirFile.toString();
        String head = UserInfoManager.getInstance().getAvatar();
        if (!TextUtils.isEmpty(head) && head.lastIndexOf("/") > 0) {
            head = head.substring(head.lastIndexOf("/") + 1);
            saveFileName = UserInfoManager.getInstance().getMuserId() + head + "_save.png";
        } else {
            saveFileName = UserInfoManager.getInstance().getMuserId() + "_save.png";
        }
        savePath = saveDir + "/" + saveFileName;
        File dirFile = new File(saveDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // Only the QR image view is captured, at its current on-screen size. The view must already
        // be laid out, because Bitmap.createBitmap throws for a width or height of zero.
        saveBitmap = Bitmap.createBitmap(qrCodeView.getWidth(), qrCodeView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(saveBitmap);
        qrCodeView.draw(cv);
    }

    /**
     * This uses the same directory and naming rules as prepareSaveBitmap, but with a "_share.png"
     * suffix, and it also overwrites saveDir.
     */
    private void prepareShareBitmap() {
        File tarPicDirFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File fallbackFile = Environment.getExternalStorageDirectory();
        saveDir = tarPicDirFile == null ? (fallbackFile == null ? "" : fallbackFile.toString()) : tarPicDirFile.toString();
        String head = UserInfoManager.getInstance().getAvatar();
        if (!TextUtils.isEmpty(head) && head.lastIndexOf("/") > 0) {
            head = head.substring(head.lastIndexOf("/") + 1);
            shareFileName = UserInfoManager.getInstance().getMuserId() + head + "_share.png";
        } else {
            shareFileName = UserInfoManager.getInstance().getMuserId() + "_share.png";
        }
        sharePath = saveDir + "/" + shareFileName;
        File dirFile = new File(saveDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // The button row is hidden so that the captured card area leaves it out. It is not shown
        // again here; the share item handler dismisses this dialog afterward.
        bottomLayout.setVisibility(View.GONE);
        contentLayout.invalidate();
        shareBitmap = WindowScreenUtils.getViewBitmap(contentLayout);
    }

    private void saveQrCode() {
        // savePath is filled only on the first save. Later saves reuse the first bitmap and path
        // instead of drawing again.
        if (TextUtils.isEmpty(savePath)) {
            prepareSaveBitmap();
        }
        // Once the file is written, a toast is shown and a media-scan broadcast is sent so that
        // the file shows up in the gallery.
        IMHelper.saveToSdcard(activity, saveBitmap, savePath, new Runnable() {
            @Override
            public void run() {
                UtlsTools.showShortToast(activity, activity.getResources().getString(R.string.save_success));
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + savePath)));
            }
        });
    }

    private void shareToWorkmate() {
        // Like saveQrCode, this renders only while sharePath is empty. The other three channels
        // call prepareShareBitmap on every selection.
        if (TextUtils.isEmpty(sharePath)) {
            prepareShareBitmap();
        }
        IMHelper.saveToSdcard(activity, shareBitmap, sharePath, new Runnable() {
            @Override
            public void run() {
                // ShareActivity gets the file path of the written image, not the bitmap itself.
                Intent intent = new Intent(activity, ShareActivity.class);
                intent.putExtra("SHARE_MARK", 3);
                intent.putExtra("QRCODE_MARK", sharePath);
                activity.startActivity(intent);
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + sharePath)));
            }
        });
    }

    private void shareToWeixin() {
        // Each of the three channel methods passes a different channel code, an empty title and
        // empty text, along with the path and bitmap from prepareShareBitmap, which the click
        // handler always runs first.
        SocialShareUtil.openShareWithBitmap(activity, 1, "", "", sharePath, shareBitmap);
    }

    private void shareToWeixinCircle() {
        SocialShareUtil.openShareWithBitmap(activity, 2, "", "", sharePath, shareBitmap);
    }

    private void shareToQq() {
        SocialShareUtil.openShareWithBitmap(activity, 3, "", "", sharePath, shareBitmap);
    }

    /**
     * The share dialog is built once and reused. Its items appear in the order they are added to
     * the list, and each item map carries its type, icon and label under the keys that
     * SocialShareDialog reads.
     */
    private void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new SocialShareDialog(activity, R.style.action_sheet);
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            Map<String, Object> map = new HashMap<String, Object>();

            // 微信
            map = new HashMap<String, Object>();
            map.put("chat_extend_type", SocialShareDialog.ShareEnum.weixin);
            map.put("chat_extend_icon", R.drawable.social_share_weixin);
            map.put("chat_extend_name",
                    activity.getResources().getString(R.string.weixin));
            list.add(map);

            // 微信朋友圈
            map = new HashMap<String, Object>();
            map.put("chat_extend_type", SocialShareDialog.ShareEnum.weixinCircle);
            map.put("chat_extend_icon",
                    R.drawable.social_share_weixin_circle);
            map.put("chat_extend_name",
                    activity.getResources().getString(R.string.weixin_circle));
            list.add(map);

            // QQ
            map = new HashMap<String, Object>();
            map.put("chat_extend_type", SocialShareDialog.ShareEnum.qq);
            map.put("chat_extend_icon", R.drawable.social_share_qq);
            map.put("chat_extend_name", activity.getResources().getString(R.string.qq));
            list.add(map);

            map = new HashMap<String, Object>();
            map.put("chat_extend_type", SocialShareDialog.ShareEnum.workmate);
            map.put("chat_extend_icon",
                    R.drawable.social_share_workmate);
            map.put("chat_extend_name",
                    activity.getResources().getString(R.string.im_share_workmate));
            list.add(map);
            shareDialog.setLstImageItem(list);
            shareDialog.setOnItemClickedListener(new SocialShareDialog.OnSocialClickedListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The share type is read back from the clicked adapter item, so the switch
                    // follows the item maps and not the list position.
                    Map<String, Object> item = (Map<String, Object>) parent.getAdapter().getItem(position);
                    SocialShareDialog.ShareEnum shareEnum = (SocialShareDialog.ShareEnum) item.get("chat_extend_type");
                    switch (shareEnum) {
                        case weixin:
                            prepareShareBitmap();
                            shareToWeixin();
                            break;
                        case weixinCircle:
                            prepareShareBitmap();
                            shareToWeixinCircle();
                            break;
                        case qq:
                            prepareShareBitmap();
                            shareToQq();
                            break;
                        case workmate:
                            shareToWorkmate();
                            break;
                    }
                    // Whichever channel is picked, the share dialog and this dialog are both
                    // closed.
                    if (shareDialog != null && shareDialog.isShowing()) {
                        shareDialog.dismiss();
                    }
                    dismissDialog();
                }
            });
            // init runs only after the item list and the click listener have been set.
            shareDialog.init();
        }
        // Checking isShowing avoids calling show again on a share dialog that is already open.
        if(!shareDialog.isShowing()){
            shareDialog.show();
        }
    }

}
