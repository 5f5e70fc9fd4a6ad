/*
 * Shows a space's invite QR code and name, and lets the user save that card as an image. init
 * reads the space id, initView fills in the name and picks the title from the space type, and
 * initData loads the QR image. The save button asks for storage write permission. permissionResult
 * then calls saveImage, which draws llContent into a bitmap and writes it as a PNG on a new
 * thread. The new thread registers the file with the media store and shows a toast through
 * saveImageSuccess.
 */
package com.selrivo.youpu.contacts.invite;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.biz.InviteManager;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.dispatch.PermissionCallBack;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.QzCacheManager;
import com.galnovex.chaoke.base.esn.util.BitmapUtils;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.SquareImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * 邀请名片
 */
public class InviteCardActivity extends MFragmentActivity2 implements
        PermissionCallBack {
    private LinearLayout llContent;
    private SquareImageView qz_code;
    private TextView tvQzName;
    private NavBar navBar;//导航
    private int mSpaceType;//空间类型(公司/团队)
    private int mSpaceId;//用户的空间id
    /**
     * Filters rapid repeat taps before dispatching by view id: the back button leaves the page and
     * the save button starts the permission request.
     */
    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
                case R.id.invite_save_card:
                    requestPermission(10100, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, InviteCardActivity.this);
                    break;
            }
        }
    };

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invite_card);
        // Defaults to 0 when the caller passes no space id; every lookup below uses this value.
        mSpaceId = getIntent().getIntExtra("extra_space_id", 0);
        initView();
        initData();
    }

    private void initData() {
        String url = InviteManager.getInstance().getSpaceQrCodeUrl(mSpaceId);
        //universal 的清除缓存自留
        com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiskCache());
        MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
        ImageLoaderUtil.displaySimpleImage(context, url, qz_code);
    }

    private void initView() {
        qz_code = (SquareImageView) findViewById(R.id.invite_reg_code);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        tvQzName = (TextView) findViewById(R.id.tv_qz_name);
        navBar = (NavBar) findViewById(R.id.nav_bar);
        tvQzName.setText(QzCacheManager.getInstance().getQzName(mSpaceId));
        findViewById(R.id.invite_save_card).setOnClickListener(mAntiFastClickListener);
        navBar.setOnClickListener(mAntiFastClickListener);
        mSpaceType = QzCacheManager.getInstance().getSpaceType(mSpaceId);
        int resId = R.string.contacts_company_qr_code;
        // Type 1 selects the team title and 2 the company title; any other value keeps the company
        // default set just above.
        switch (mSpaceType) {
            case 2:
                resId = R.string.contacts_company_qr_code;
                break;
            case 1:
                resId = R.string.contacts_team_qr_code;
                break;
        }
        navBar.setTitle(resId);

    }

    @Override
    public void permissionResult(String[] requestPermissions, String[] grantResults) {
        // Saving goes ahead only when the first requested permission is storage write; a null or
        // empty array does nothing.
        if (requestPermissions != null && requestPermissions.length > 0) {
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(requestPermissions[0])) {
                saveImage();
            }
        }
    }

    private void saveImage() {
        // The bitmap takes llContent's current size, so the view must already be laid out; a width
        // or height of 0 makes createBitmap throw.
        final Bitmap bitmap = Bitmap.createBitmap(llContent.getWidth(), llContent.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        llContent.draw(canvas);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File sdcard = Environment.getExternalStorageDirectory();
        // Prefers the public Pictures directory, falls back to the external storage root, and ends
        // with an empty path when neither is available.
        String dirpath = dir == null ? (sdcard == null ? "" : sdcard
                .toString()) : dir.toString();

        if (TextUtils.isEmpty(dirpath)) {
            ToastUtil.showToast(InviteCardActivity.this, R.string.no_sd_card);
        } else {
            File destDir = new File(dirpath);

            if (!destDir.exists())
                destDir.mkdirs();

            String destPath = Util.createFileName(16) + ".png";
            final File imageFile = new File(destDir, destPath);

            // Compression and file writing run off the main thread; a FileNotFoundException only
            // prints its stack trace, so the user sees no message.
            new Thread() {
                public void run() {
                    try {
                        if (bitmap
                                .compress(
                                        Bitmap.CompressFormat.PNG,
                                        100,
                                        new FileOutputStream(
                                                imageFile))) {
                            // Runs only when compress reports success, so a failed write neither
                            // registers the file nor shows the saved toast.
                            BitmapUtils
                                    .insertImageFileToMedia(InviteCardActivity.this,
                                            imageFile.getAbsolutePath(),
                                            "image/jpeg");
                            saveImageSuccess();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            }.start();
        }
    }

    private void saveImageSuccess() {
        // saveImageSuccess runs on the worker thread, which has no Looper, and the Toast needs one
        // to be created and shown from there.
        Looper.prepare();
        Toast toast = Toast.makeText(getApplicationContext(),
                R.string.saved, Toast.LENGTH_LONG);

        toast.setGravity(Gravity.CENTER, 0, 0);
        LinearLayout toastView = (LinearLayout) toast.getView();
        ImageView imageCodeProject = new ImageView(getApplicationContext());
        imageCodeProject
                .setImageResource(R.drawable.schedule_selected);
        // Index 0 puts the check icon before the toast's own text inside its LinearLayout view.
        toastView.addView(imageCodeProject, 0);
        toast.show();
        // Runs the worker thread's message loop so the queued toast is actually displayed.
        Looper.loop();
    }
}
