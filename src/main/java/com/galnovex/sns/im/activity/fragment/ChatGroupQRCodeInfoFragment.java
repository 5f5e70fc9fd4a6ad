/*
 * Shows a chat group's avatar, name, member count and generated QR code, and lets the user save or
 * share an image of that card. initView binds the views and one click listener, then initInfo
 * fills in the group details and createQrcode requests the QR bitmap; the bitmap arrives later and
 * is stored in qrcodeResult on the UI thread. Saving and sharing both render the container view
 * into a bitmap through myShot and write it to external storage under a file named by the group
 * id. The host activity must be a ChatGroupQRcodeActivity, because several methods cast to it to
 * get the group id and its QR code. onDestroy recycles the QR bitmap and drops the view
 * references.
 */
package com.galnovex.sns.im.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.share.SocialShareUtil;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.ChatGroupQRcodeActivity;
import com.galnovex.sns.im.activity.ShareActivity;
import com.galnovex.sns.im.base.BaseFragment;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.entity.IQRCodeListener;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.ui.widget.SocialShareDialog;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.common.ToastUtil;
import com.galnovex.sns.im.util.common.YMStorageUtil;
import com.galnovex.sns.im.zxing.QRCoderManager;
import com.galnovex.sns.im.zxing.entity.YYQrcode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChatGroupQRCodeInfoFragment extends BaseFragment implements IQRCodeListener {

    protected ImageView icon, qrcodeIcon;

    protected TextView qrcodeTime, name, numView;

    protected View saveToPhoneView, shareView, container;

    /**
     * Stays null until the createQrcode callback succeeds, and becomes null again in release;
     * saveToPhone does nothing while it is null.
     */
    protected YYQrcode qrcodeResult;

    /**
     * Must be set through setChatGroup before initView runs; otherwise initInfo skips the avatar
     * and name and shows no member count.
     */
    protected YYChatGroup yyChatGroup;

    public YYChatGroup getChatGroup() {
        return yyChatGroup;
    }

    public void setChatGroup(YYChatGroup cg) {
        this.yyChatGroup = cg;
    }

    /**
     * Built once on first use in initInfo, so a manager that is already set is reused.
     */
    protected AvatarManager avatarManager;

    @Override
    protected void initView(LayoutInflater inflater, View view) {
        icon = (ImageView) view.findViewById(R.id.chatgroup_icon);

        name = (TextView) view.findViewById(R.id.chatgroup_name);

        qrcodeIcon = (ImageView) view.findViewById(R.id.chatgroup_qrcode_icon);
        qrcodeTime = (TextView) view.findViewById(R.id.chatgroup_qrcode_text);
        saveToPhoneView = view.findViewById(R.id.save_to_phone);
        shareView = view.findViewById(R.id.qrcode_share);
        container = view.findViewById(R.id.container);
        numView = (TextView) view.findViewById(R.id.chatgroup_size);
        // Both buttons share one listener, which tells them apart by view id.
        shareView.setOnClickListener(mAntiFastClickListener);
        saveToPhoneView.setOnClickListener(mAntiFastClickListener);

        // Group details are filled in synchronously, while the QR code only appears once the
        // asynchronous callback fires.
        initInfo();
        createQrcode();
    }

    protected void initInfo() {

        if (avatarManager == null) {
            AvatarBuild avatarBuild = new AvatarBuild(getFragmentActivity());
            avatarBuild.setDefaultMucIcon()
                    .setAvatarRadius((int) getResources().getDimension(R.dimen.qrcode_chatgroup_icon_size));
            avatarManager = avatarBuild.build();
        }

        if (yyChatGroup != null) {
            avatarManager.loadAvatarOnRoute(yyChatGroup, AvatarType.muc, icon);
            YYChatGroup.dynamicLoadName(yyChatGroup.getName(), yyChatGroup.getId(), new YYIMCallBack<String>() {
                @Override
                public void onSuccess(final String t) {
                    // The name may arrive after release has cleared the view, so the null check
                    // avoids writing to a destroyed screen.
                    if (name != null) {
                        name.setText(t);
                    }
                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(int errorcode, String errormsg) {

                }
            });
        }
        // A group with 12 members shows "12" followed by the im_people string; with no group, only
        // that string is shown.
        numView.setText((yyChatGroup != null ? yyChatGroup.getMemberCount() : "") + getString(R.string.im_people));
        qrcodeTime.setText(getString(R.string.im_chatgroup_qrcode));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_qrcode_info;
    }

    @Override
    public void onDestroy() {
        // Runs before the superclass teardown so the bitmap is freed while the fragment still
        // holds it.
        release();
        super.onDestroy();
    }

    private void release() {
        if (qrcodeResult != null) {
            // A recycled bitmap can no longer be drawn, so the result is cleared right after, and
            // a second recycle is avoided.
            if (qrcodeResult.getQrcode() != null && !qrcodeResult.getQrcode().isRecycled()) {
                qrcodeResult.getQrcode().recycle();
            }
        }
        qrcodeResult = null;
        icon = null;
        name = null;
        qrcodeIcon = null;
        container = null;
    }

    private void saveToPhone() {
        if (qrcodeResult != null) {
            ChatGroupQRcodeActivity activity = ((ChatGroupQRcodeActivity) getActivity());
            // The file name comes only from the group id, so a repeat save overwrites the same
            // file, the same path shareToWorkMate writes.
            final String path = YMStorageUtil.getExternalImagePath() + File.separator + activity.getChatgroupId() + ".jpg";
            IMHelper.saveToSdcard(getActivity(), myShot(), path, new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showShort(getActivity(), getString(R.string.im_image_save_path) + path);
                    // The media-scan broadcast is sent only after the save callback runs, so the
                    // gallery indexes the finished file.
                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
                }
            });
        }
    }

    private Bitmap myShot() {
        // Cuts the im_qrcode_foot strip off the bottom. A container 1200 px high with a 200 px
        // footer yields a bitmap 1000 px high at full width. The container must already be laid
        // out, because a width or height of zero or less makes createBitmap throw
        // IllegalArgumentException.
        int height = (int) (container.getHeight() - getResources().getDimension(R.dimen.im_qrcode_foot));
        Bitmap bitmap = Bitmap.createBitmap(container.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap starts transparent, so it is painted white first to give the
        // view's transparent areas an opaque background.
        canvas.drawColor(getResources().getColor(R.color.white));
        // Drawing is clipped to the shorter bitmap, so the footer part of the container is left
        // out.
        container.draw(canvas);
        return bitmap;
    }

    protected void createQrcode() {
        // The QR code size is read from the dimension resource, already in pixels, before generation.
        int w = (int) getResources().getDimension(R.dimen.im_qrcode_size);
        // The callbacks may run off the main thread, so both of them post their view work to the
        // UI thread.
        QRCoderManager.getInstance().createChatGroupQRCode(((ChatGroupQRcodeActivity) getFragmentActivity()).getChatgroupId(), w, null, new YYIMCallBack<YYQrcode>() {

            @Override
            public void onSuccess(final YYQrcode t) {
                getFragmentActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        qrcodeResult = t;
                        // The view is null if release ran before generation finished, but the
                        // result is still stored.
                        if (qrcodeIcon != null) {
                            qrcodeIcon.setImageBitmap(qrcodeResult.getQrcode());
                        }
                    }
                });

            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errorcode, final String errormsg) {
                getFragmentActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        ToastUtil.showShort(getFragmentActivity(), errormsg);
                    }
                });

            }
        });
    }

    /**
     * Formats an epoch-millisecond timestamp as a year-month-day string in the default time zone,
     * using a pattern with Chinese unit characters.
     */
    private String getExpire(long expire) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(expire);

        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        return format.format(calendar.getTime());
    }

    /**
     * Exposes this fragment's own result, which is null before generation and after release.
     */
    @Override
    public YYQrcode getYyQrcode() {
        return qrcodeResult;
    }

    /**
     * Clicks that reach onValidClick are sent to save or share by view id; other ids are ignored.
     */
    private View.OnClickListener mAntiFastClickListener = new AntiFastClickListener() {

        @Override
        protected void onValidClick(View v) {
            if (v.getId() == R.id.save_to_phone) {
                saveToPhone();
            } else if (v.getId() == R.id.qrcode_share) {
                showShareDialog();
            }
        }
    };

    protected SocialShareDialog shareDialog;

    private void showShareDialog() {
        // The dialog and its items are built only once and reused on later share clicks.
        if (shareDialog == null) {
            shareDialog = new SocialShareDialog(getActivity(), R.style.action_sheet);

            // Each item stores its ShareEnum under chat_extend_type, which the click handler below
            // reads back to choose the action.
            List<Map<String, Object>> lstImageItem = new ArrayList<Map<String, Object>>();
            Map<String, Object> shareDocToWorkmate = new HashMap<String, Object>();
            shareDocToWorkmate.put("chat_extend_type", SocialShareDialog.ShareEnum.workmate);
            shareDocToWorkmate.put("chat_extend_icon", R.drawable.social_share_workmate);
            shareDocToWorkmate.put("chat_extend_name", getResources().getString(R.string.im_share_workmate));
            lstImageItem.add(shareDocToWorkmate);

            Map<String, Object> shareToWeixin = new HashMap<String, Object>();
            shareToWeixin.put("chat_extend_type", SocialShareDialog.ShareEnum.weixin);
            shareToWeixin.put("chat_extend_icon", R.drawable.social_share_weixin);
            shareToWeixin.put("chat_extend_name", getResources().getString(R.string.im_share_weixin));
            lstImageItem.add(shareToWeixin);
            shareDialog.setLstImageItem(lstImageItem);
            shareDialog.setOnItemClickedListener(new SocialShareDialog.OnSocialClickedListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Map item = (Map) parent.getAdapter().getItem(position);
                    SocialShareDialog.ShareEnum shareEnum = (SocialShareDialog.ShareEnum) item.get("chat_extend_type");

                    switch (shareEnum) {
                        case workmate:
                            shareToWorkMate();
                            break;
                        case weixin:
                            shareToWx();
                            break;
                        default:
                            break;
                    }
                    // The dialog closes after either action starts, and the null and showing
                    // checks guard against it already being gone.
                    if (shareDialog != null && shareDialog.isShowing()) {
                        shareDialog.dismiss();
                    }
                }
            });
            shareDialog.init();
        }
        // Skips show when the dialog is already visible, so a repeat call does not show it twice.
        if (!shareDialog.isShowing()) {
            shareDialog.show();
        }
    }

    private void shareToWx() {
        // Checks the activity's QR code rather than qrcodeResult, then shares that code's URI
        // together with a fresh capture of the card.
        YYQrcode yyQrcode = ((ChatGroupQRcodeActivity) getActivity()).getQrcode();
        if (yyQrcode != null) {
            SocialShareUtil.openShareWithBitmap(getActivity(), 1, "", "", yyQrcode.getUri(), myShot());
        }
    }

    private void shareToWorkMate() {
        final ChatGroupQRcodeActivity activity = ((ChatGroupQRcodeActivity) getActivity());
        final String path = YMStorageUtil.getExternalImagePath() + File.separator + activity.getChatgroupId() + ".jpg";
        // Nothing is saved or opened unless the activity holds a QR code; the path is computed
        // first so the callback can hand it on.
        if (((ChatGroupQRcodeActivity) getActivity()).getQrcode() != null) {
            IMHelper.saveToSdcard(getActivity(), myShot(), path, new Runnable() {
                @Override
                public void run() {
                    Intent shareIntent = new Intent(getActivity(), ShareActivity.class);
                    // ShareActivity receives the share mode and the saved image path as extras;
                    // the activity starts only after the file has been written.
                    shareIntent.putExtra("SHARE_MARK", 3);
                    shareIntent.putExtra("QRCODE_MARK", path);
                    getActivity().startActivity(shareIntent);
                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
                }
            });
        }
    }

}
