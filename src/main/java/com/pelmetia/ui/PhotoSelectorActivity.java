/*
 * Shows the photos of one upload group as a selectable grid and lets the user take photos, import
 * from an album, delete selected photos, and upload them. The grid lists the group directory's
 * pictures, followed by the pictures of a fixed folder under the external storage root. onStart,
 * reloadPhotos and the broadcast receiver each rebuild the shared static uploadGroup (files,
 * imagecount, bindbarcode) from the group directory, and other screens receive that group through
 * intent extras. With isFromYY set, uploads run here through ImageUploader, with this activity as
 * listener showing progress and reporting a JSON result through PhotoSDkApi. Otherwise the upload
 * button opens the scanning screen.
 */
package com.pelmetia.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.PhotoSDkApi;
import com.pelmetia.R;
import com.pelmetia.config.AlertDialogs;
import com.pelmetia.config.AppConfig;
import com.pelmetia.config.CustomDialog2;
import com.pelmetia.module.GroupSelection;
import com.pelmetia.module.PhotoModel;
import com.pelmetia.module.UpLoadFileGroup;
import com.pelmetia.ui.adapter.PhotoGridAdapter;
import com.pelmetia.util.BitmapUtils2;
import com.pelmetia.util.ImageUploader;
import com.pelmetia.util.InvoiceUtils;
import com.pelmetia.util.MediaFileUtils;
import com.pelmetia.util.PreferenceUtils;
import com.pelmetia.util.SiitAlertDialog;
import com.pelmetia.util.StorageUtils;
import com.pelmetia.util.bptool;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 照片选择界面
 *
 */
public class PhotoSelectorActivity extends BaseActivity implements View.OnClickListener, PhotoGridAdapter.OnSelectionChangedListener, ImageUploader.UploadListener {
    /**
     * 返回按钮
     */

    TextView backButton;
    /**
     * 上传按钮
     */
    Button optButton;
    /**
     * Static, so other classes can reach it without an instance of this activity. It is assigned
     * in initViews and wired to the delete branch of onClick.
     */
    public static ImageView deleteView;
    /**
     * GridView控件
     */
    private GridView photoGrid;

    /**
     * 相册图片适配器
     */
    private PhotoGridAdapter photoAdapter;

    /**
     * 当前选中的相册下的所有图片
     */
    private ArrayList<PhotoModel> photos;
    /**
     * Holds only the pictures of the fixed external-storage folder, shown when the group directory
     * is empty. It is assigned in onStart and by the broadcast receiver.
     */
    private ArrayList<PhotoModel> localPhotos;
    /**
     * Shared by every instance and replaced in each onCreate, either built from the "fordername"
     * extra or read from the "item_photo" extra. After every reload its files hold one entry per
     * group-directory photo, indexed from 0, and imagecount equals that count.
     */
    public static UpLoadFileGroup uploadGroup;
    /**
     * 是否显示可选择框
     */

    private boolean selectMode;

    /**
     * 相机拍照的图片所在目录
     */
    private File photoDir;

    /**
     * 相机拍照生成图片的临时文件
     */
    File cameraFile;

    /**
     * Read once from the intent in onCreate. It chooses between uploading in place and opening the
     * scanner, sets the title and bind icon, hides the description button, and triggers the
     * login-preference cleanup in onDestroy.
     */
    private boolean isFromYY;
    /**
     * Becomes true at the first progress report. It returns to false in onResult whenever a label
     * is present and in the isFromYY branch of onGroupDone. While it is true, both upload buttons
     * ignore clicks.
     */
    private boolean uploading;
    /**
     * Set only when the album picker is opened. onStart, onResume and the receiver's completion
     * step reset it to false.
     */
    public static boolean isPickingAlbum = false;

    private ImageUploader uploader;
    /**
     * Turns true once a group finishes with at least one successful file. Until then, leaving with
     * more than one photo asks whether to upload first.
     */
    public boolean uploaded = false;
    private Context appContext;
    /**
     * The timeout runnable and its thread exist only when onCreate found pending images in
     * PhotoSDkApi.Inages. The receiver interrupts and joins the thread once the images are saved.
     */
    private Runnable loadingTimeoutTask;
    private Thread loadingThread;


    /**
     * Created during construction on the main thread, so message 1001 from the timeout thread is
     * handled there. That lets the handler dismiss the loading dialog and show a toast.
     */
    private Handler loadHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                //加载超时
                dismissDialog();
                Toast.makeText(PhotoSelectorActivity.this,"加载失败！",Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * On the action registered in onCreate, the receiver writes every pending bitmap to disk in
     * the background. Back on the main thread it stops the timeout thread and rebuilds the grid
     * and uploadGroup.
     */
    public BroadcastReceiver photoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.siit")) {
                new AsyncTask<Void, Void, Void>() {


                    @Override
                    protected Void doInBackground(Void... voids) {
                        // The loop bound comes from Inages, but the bitmaps come from
                        // PhotoSDkApi.mBitmap by the same index. mBitmap therefore needs at least
                        // Inages.size() entries.
                        for (int i = 0; i < PhotoSDkApi.Inages.size(); i++) {
                            // Builds the name "a" plus the current millisecond time, under
                            // photograph/<barcode>. For example, at time 1234 with barcode B the
                            // path is .../photograph/B/a1234.jpg. The "a" prefix matches the
                            // base-name prefix that onCreate deletes from photoDir.
                            String path = Environment.getExternalStorageDirectory().getPath() + "/photograph/" + PhotoSDkApi.barcode + "/a" + System.currentTimeMillis() + ".jpg";
                            PhotoSDkApi.lsPath.add(path);
                            // The compressed result is written to the same path it was compressed
                            // for. Every path is also recorded in PhotoSDkApi.lsPath.
                            Bitmap bbb = BitmapUtils2.compressBitmap(PhotoSDkApi.mBitmap[i], path, appContext);
                            BitmapUtils2.saveBitmapToFile(bbb, path);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // Interrupting makes the runnable's Thread.sleep throw
                        // InterruptedException, which it catches, so it exits without posting
                        // 1001. join then blocks the main thread until that exit.
                        try {
                            if (loadingThread != null) {
                                loadingThread.interrupt();
                                loadingThread.join();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        System.out.println("线程已经退出!");
                        // Clearing the pending list means a later onCreate finds nothing to load
                        // and starts no timeout thread.
                        PhotoSDkApi.Inages.clear();//清除image资源
                        dismissDialog();
                        isPickingAlbum = false;
                        // Same rebuild as onStart: uploadGroup's files and imagecount come only
                        // from photoDir, before the fixed-folder pictures are appended for
                        // display.
                        photos = MediaFileUtils.getPhotosInDirectory(appContext, photoDir);
                        uploadGroup.bindbarcode = PreferenceUtils.getString3(appContext, uploadGroup.name, "");
                        uploadGroup.imagecount = photos.size();
                        uploadGroup.files.clear();
                        for (int i = 0; i < photos.size(); i++) {
                            UpLoadFileGroup.UpLoadFile file = new UpLoadFileGroup.UpLoadFile(photos.get(i).path, i);
                            uploadGroup.files.add(file);
                        }
                        // With group photos present, the fixed-folder pictures are added after
                        // them in select mode. Otherwise photos stays empty and only the
                        // fixed-folder listing is shown.
                        if (photos.size() > 0) {
                            optButton.setVisibility(View.VISIBLE);
                            File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "GuoXin");
                            File guoxinFiles = new File(mediaStorageDir.toString());
                            ArrayList<PhotoModel> photos1 = MediaFileUtils.getPhotosInDirectory(appContext, guoxinFiles);
                            photos.addAll(photos1);
                            photoAdapter.setSelectMode(true);
                            photoAdapter.setPhotos(photos);
                        } else {
                            optButton.setVisibility(View.VISIBLE);
                            File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "GuoXin");
                            File guoxinFiles = new File(mediaStorageDir.toString());
                            localPhotos = MediaFileUtils.getPhotosInDirectory(appContext, guoxinFiles);
                            photoAdapter.setPhotos(localPhotos);
                        }
                    }
                }.execute();
            }

        }
    };

    /**
     * Needs isFromYY and uploadGroup already set, because the title and bind icon depend on them.
     * onCreate calls it only after assigning both.
     */
    private void initViews() {
        backButton = (TextView) findViewById(R.id.button_back);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // photos also counts the appended fixed-folder pictures. So with one group
                    // photo plus two folder pictures (three in total), the upload prompt still
                    // appears.
                    if (photos.size() <= 1) {
                        finish();
                    } else if (photos.size() > 1) {
                        if (!uploaded) {
                            new SiitAlertDialog(appContext).builder()
                                    .setTitle("影像云上传").setMessage("影像没有上传，是否自动上传影像？")
                                    .setPositiveButton("确认上传", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Runs onClick for button_opt: with isFromYY it
                                            // uploads and keeps the screen open, otherwise it
                                            // opens the scanning screen.
                                            optButton.performClick();
                                        }
                                    })
                                    .setNegativeButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    }).show();
                        } else {
                            finish();
                        }
                    }
                }
            });
        }

        title = (TextView) findViewById(R.id.textview_title);
        if (isFromYY) {
            title.setText("附件采集");
        } else {
            title.setText(uploadGroup.name);
        }
        optButton = (Button) findViewById(R.id.button_opt);
        photoGrid = (GridView) findViewById(R.id.gv_photos_ar);

        //设置每行列数
        photoGrid.setNumColumns(PreferenceUtils.getInt2(appContext, "pagecount", 3));


        //设置监听器
        findViewById(R.id.tv_take_photo).setOnClickListener(this);
        ImageView TV_bind = (ImageView) findViewById(R.id.tv_bind);
        // With isFromYY, the bind icon becomes an upload icon and the description button is
        // hidden. onClick then makes tv_bind start an upload too.
        if (isFromYY) {
            TV_bind.setImageResource(R.drawable.siitphoto_updata_selector);
            findViewById(R.id.tv_dec).setVisibility(View.GONE);
        }
        TV_bind.setOnClickListener(this);
        optButton.setOnClickListener(this);
        findViewById(R.id.tv_into).setOnClickListener(this);
        deleteView = (ImageView) findViewById(R.id.tv_delete);
        deleteView.setOnClickListener(this);
        findViewById(R.id.tv_dec).setOnClickListener(this);
        optButton.setText("上传");

    }

    /**
     * 刷新界面图片
     */
    private void reloadPhotos() {
        // Called after a deletion. Clearing the adapter's selection keeps deleted paths from
        // staying selected, and the list is re-read from disk so removed files disappear.
        selectMode = true;
        photos = MediaFileUtils.getPhotosInDirectory(appContext, photoDir);
        uploadGroup.bindbarcode = PreferenceUtils.getString3(appContext, uploadGroup.name, "");
        uploadGroup.imagecount = photos.size();
        uploadGroup.files.clear();
        for (int i = 0; i < photos.size(); i++) {
            UpLoadFileGroup.UpLoadFile file = new UpLoadFileGroup.UpLoadFile(photos.get(i).path, i);
            uploadGroup.files.add(file);
        }
        optButton.setText("上传");
        // Both branches show the button, so it is visible even with no photos.
        if (photos.size() > 0) {
            optButton.setVisibility(View.VISIBLE);
        } else {
            optButton.setVisibility(View.VISIBLE);
        }
        photoAdapter.setSelectMode(selectMode);
        photoAdapter.clearSelection();

        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "GuoXin");
        File guoxinFiles = new File(mediaStorageDir.toString());
        ArrayList<PhotoModel> photos1 = MediaFileUtils.getPhotosInDirectory(PhotoSelectorActivity.this, guoxinFiles);
        photos.addAll(photos1);
        photoAdapter.setPhotos(photos);

    }

    /**
     * 打开相机
     */
    private void openCamera() {

        // Passes the shared group to the camera screen. Photos taken there appear when onStart
        // reloads on return.
        Intent intent = new Intent(appContext, TakePhotoActivity2.class);
        intent.putExtra("item_photo", uploadGroup);
        startActivity(intent);
    }


    @Override
    public void onFileProgress(UpLoadFileGroup.UpLoadFile file, int count) {
        // Displays a 1-based counter; file.index 0 of 5 files shows "1/5". uploading is first set
        // here rather than in onGroupStart.
        uploading = true;
        showDialog(file.index + 1 + "/" + count);
    }

    @Override
    public void onGroupStart(UpLoadFileGroup group) {
        showDialog("正在上传");
    }

    @Override
    public void onGroupDone(UpLoadFileGroup group, int successCount) {
        // With imagecount 0 only a "no content" toast appears. Otherwise a summary toast shows,
        // and uploaded turns true if at least one file succeeded.
        if (group.imagecount == 0) {
            dismissDialog();
            Toast.makeText(appContext, "单据:" + group.bindbarcode + "无内容", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(appContext, "单据:" + group.bindbarcode + "上传完成,共上传" + group.imagecount + "张,成功" + successCount + "张", Toast.LENGTH_LONG).show();
            if (successCount > 0) {
                uploaded = true;
            }
            if (isFromYY) {
                JSONObject map = new JSONObject();
                // All files succeeded gives type 1 and closes the screen. For example, 5 files
                // with 3 successes gives type 2 with an errmsg naming 5 and 3, and the screen
                // stays open.
                if (group.imagecount == successCount) {
                    try {
                        map.put("type", 1);
                        map.put("barcode", group.bindbarcode);
                        dismissDialog();
                        // finish only schedules closing, so the uploading reset and setResult
                        // below still run.
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        map.put("type", 2);
                        map.put("barcode", group.bindbarcode);
                        map.put("errmsg", "单据:" + group.bindbarcode + "上传完成,共上传" + group.imagecount + "张,成功" + successCount + "张");
                        dismissDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                uploading = false;
                // The JSON result goes back through PhotoSDkApi only in the isFromYY branch with a
                // non-empty group.
                PhotoSDkApi.init(appContext).setResult(map);
            }
        }
    }

    @Override
    public void onResult(GroupSelection group) {
        // With a null label nothing happens. "jsonError" yields a type 2 upload-failed map and
        // just hides the dialog. Any other label is appended to the errmsg and also shown in a
        // toast.
        JSONObject map = new JSONObject();
        if (group.label != null) {
            if (group.label.equals("jsonError")) {
                try {
                    map.put("type", 2);
                    map.put("barcode", group.group.bindbarcode);
                    map.put("errmsg", "单据:" + group.group.bindbarcode + "上传失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dismissDialog();
                uploading = false;
            } else {
                try {
                    map.put("type", 2);
                    map.put("barcode", group.group.bindbarcode);
                    map.put("errmsg", "单据:" + group.group.bindbarcode + group.label);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dismissDialog();
                uploading = false;
                Toast.makeText(appContext, "单据:" + group.group.bindbarcode + group.label, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onSelectionChanged(boolean hasSelected) {
        /*有图片被选中*/
        if (hasSelected) {
            optButton.setText("上传");
        } else {
            optButton.setText("上传");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10 is handled, opening ClipActivity with cameraFile and the group when
        // that file exists. Other codes, including 1 from the album picker, are ignored here.
        switch (requestCode) {
            case 10:
                //拍照完成跳转到剪切界面
                if (cameraFile != null && cameraFile.exists()) {
                    Intent intent = new Intent(this, ClipActivity.class);
                    intent.putExtra(ClipActivity.EXTRA_FILE_PATH, cameraFile.getAbsolutePath());
                    intent.putExtra("item_photo", uploadGroup);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back button with one extra step. When uploaded is true and select mode is
        // on, the first press only leaves select mode and sets the select label; the next press
        // goes back.
        if (photos.size() <= 1) {
            finish();
        } else if (photos.size() > 1) {
            if (!uploaded) {
                new SiitAlertDialog(appContext).builder()
                        .setTitle("影像云上传").setMessage("影像没有上传，是否自动上传影像？")
                        .setPositiveButton("确认上传", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                optButton.performClick();
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }).show();
            } else {
                if (selectMode) {
                    selectMode = false;
                    optButton.setText(getString(R.string.siitbase_def_select));
                    photoAdapter.setSelectMode(selectMode);
                    photoAdapter.clearSelection();
                } else {
                    super.onBackPressed();
                }
            }
        }

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatches on the clicked view's id; each branch passes the shared uploadGroup along
        // where another screen needs it.
        if (id == R.id.tv_take_photo) {
            openCamera();
        } else if (id == R.id.button_opt) {
            optButton.setText("上传");
            if (isFromYY) {
                //多次点击
                {
                    if (!uploading) {
                        // imagecount counts only group-directory photos. So 21 group photos are
                        // refused with a toast, while 20 group photos plus any folder pictures
                        // still upload.
                        if (uploadGroup.imagecount > 20) {
                            Toast.makeText(appContext, "单据单笔上传不得超过20！", Toast.LENGTH_SHORT).show();
                        } else {
                            // A new ImageUploader is created for each upload, with a one-group
                            // list and this activity as listener for progress and result
                            // callbacks.
                            ArrayList<UpLoadFileGroup> groups = new ArrayList<>();
                            groups.add(uploadGroup);
                            uploader = new ImageUploader(groups, appContext);
                            uploader.setListener(this);
                            uploader.start();
                        }
                    }

                }
            } else {
                Intent it = new Intent(appContext, MipcaActivityCapture.class);
                it.putExtra("item_photo", uploadGroup);
                it.putExtra("open_type", 0);
                startActivity(it);//跳转到扫描界面
            }
        } else if (id == R.id.tv_bind) {
            if (isFromYY) {
                // Same upload start as button_opt, without the 20-image check.
                if (!uploading) {
                    ArrayList<UpLoadFileGroup> groups = new ArrayList<>();
                    groups.add(uploadGroup);
                    uploader = new ImageUploader(groups, appContext);
                    uploader.setListener(this);
                    uploader.start();
                }
            } else {
                Intent it = new Intent(appContext, MipcaActivityCapture.class);
                it.putExtra("item_photo", uploadGroup);
                it.putExtra("open_type", 0);
                startActivity(it);//跳转到扫描界面
            }
        } else if (id == R.id.tv_into) {
            /*打开文件夹选择界面*/
            isPickingAlbum = true;
            Intent i = new Intent(PhotoSelectorActivity.this, AlubmSelectorActivity.class);
            i.putExtra("item_photo", uploadGroup);
            startActivityForResult(i, 1);
        } else if (id == R.id.tv_dec) {
            /**
             * 用户信息描述界面
             */
            String url = PreferenceUtils.getString3(appContext, "url", "");
            String barcodes = PreferenceUtils.getString3(appContext, uploadGroup.name, "");

            // The barcode bound to the group name must be stored first. Without a stored url the
            // scanner opens with open_type 1; with one, the user-info screen gets the barcodes.
            if (TextUtils.isEmpty(barcodes)) {
                Toast.makeText(appContext, "请先绑定", Toast.LENGTH_LONG).show();
            } else {
                if (TextUtils.isEmpty(url)) {
                    Intent in = new Intent(appContext, MipcaActivityCapture.class);
                    in.putExtra("open_type", 1);
                    startActivity(in);
                } else {
                    Intent in = new Intent(appContext, UserInfoActivity.class);
                    in.putExtra("bindbarcodes", barcodes);
                    startActivity(in);
                }
            }
        } else if (id == R.id.tv_delete) {
            // For each selected path with base name B (as returned by InvoiceUtils.getBaseName),
            // three files are removed if present: B.txt in AppConfig.TXT_DIR, B.txt in the local
            // OCR text folder, and B.jpg in the OCR image folder. The image itself is removed
            // last.
            if (photoAdapter.getSelectedPaths().size() < 1) {
                Toast.makeText(this, "请选择需要删除的图片", Toast.LENGTH_SHORT).show();
            } else {
                for (String path : photoAdapter.getSelectedPaths()) {
                    File file = new File(path);
                    //删除ocr识别数据
                    File file_txt = new File(AppConfig.TXT_DIR + InvoiceUtils.getBaseName(path) + ".txt");
                    if (file_txt.exists()) {
                        file_txt.delete();
                    }
                    //删除ocr本地识别数据
                    File file_txt_test = new File("/sdcard/photographtestOCR/ocrstr/" + InvoiceUtils.getBaseName(path) + ".txt");
                    if (file_txt_test.exists()) {
                        file_txt_test.delete();

                    }
                    //删除ocr本地识别图片
                    File file_png_test = new File("/sdcard/GuoXinOCR/" + InvoiceUtils.getBaseName(path) + ".jpg");
                    if (file_png_test.exists()) {
                        file_png_test.delete();
                    }
                    if (file.exists()) {
                        file.delete();
                    }
                }
                // Runs once after all deletions, rebuilding uploadGroup and the grid from disk.
                reloadPhotos();
            }
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The receiver is registered before any views exist, so it must not touch them until it
        // reaches the main thread. The timeout thread is started before the group and views are
        // set up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.siitactivity_photoselector);
        // So the broadcast receiver and dialogs use this activity as their context.
        appContext = this;
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        //设置广播标记为"com.siit"
        intentFilter.addAction("com.siit");
        appContext.registerReceiver(photoReceiver, intentFilter);

        // The timeout allows 30 seconds per pending image; 2 images sleep 60 000 ms. If the
        // loading dialog is still showing afterwards, message 1001 is posted.
        if (PhotoSDkApi.Inages.size() > 0) {
            showDialog("正在加载。。。");
            loadingTimeoutTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(PhotoSDkApi.Inages.size() * 30000);
                        if (mLoadingDialog != null && mLoadingDialog.isDialogShowing()) {
                            Message message = Message.obtain();
                            message.what = 1001;
                            loadHandler.sendMessage(message);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            loadingThread = new Thread(loadingTimeoutTask);
            loadingThread.start();
        }


        //接收跳转传递的参数
        isFromYY = getIntent().getBooleanExtra("isFromYY", false);

        if (isFromYY) {
            // A missing "result" extra counts as false, so the message dialog with "resultmsg"
            // also shows when the caller sent no result flag.
            uploadGroup = new UpLoadFileGroup(getIntent().getStringExtra("fordername"), appContext);
            if (!getIntent().getBooleanExtra("result", false)) {
                //初始化弹出框
                AlertDialogs.setInitializer(new CustomDialog2.CenterLayoutInitializer());
                TextView textView = new TextView(this);
                textView.setText(getIntent().getStringExtra("resultmsg"));
                CustomDialog2 dialog = AlertDialogs.show(this, null, textView, "确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, null, null);
                dialog.show();
            }
        } else {
            uploadGroup = (UpLoadFileGroup) getIntent().getSerializableExtra("item_photo");
        }
        initViews();
        // Depends on uploadGroup being assigned above; the group's path becomes the directory that
        // every reload lists.
        photoDir = new File(uploadGroup.path);
        //查询出该目录下的所有图片
        photos = MediaFileUtils.getPhotosInDirectory(this, photoDir);

        photoAdapter = new PhotoGridAdapter(this);

        photoAdapter.setOnSelectionChangedListener(this);

        photoGrid.setAdapter(photoAdapter);

        bptool.init(this, BitmapFactory.decodeResource(this.getResources(), R.drawable.siitimage_add), "123456789", bptool.ScannerType.RECEIVER);
        // Files whose base name starts with "a" are deleted from disk, yet the adapter still
        // receives this list. onStart, which follows onCreate, lists the directory again without
        // them.
        if (photos.size() > 0) {
            for (int i = 0; i < photos.size(); i++) {
                String baseName = InvoiceUtils.getBaseName(photos.get(i).path.toString());
                if (baseName.startsWith("a")) {
                    StorageUtils.deleteRecursively(new File(photos.get(i).path.toString()));
                }
            }
            optButton.setVisibility(View.VISIBLE);
            photoAdapter.setPhotos(photos);
        } else {
            optButton.setVisibility(View.VISIBLE);
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "GuoXin");
            File guoxinFiles = new File(mediaStorageDir.toString());
            // onStart runs next and fills localPhotos and the adapter with the fixed-folder
            // listing.
            photoAdapter.setPhotos(localPhotos);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        // Cancels any running upload and drops the reference, so a later destroy does not cancel
        // it twice.
        if (uploader != null) {
            uploader.cancel();
            uploader = null;
        }
        if (isFromYY) {
/**
 * 页面销毁的时候清空存储的key和loginfo和username
 */
            PreferenceUtils.removeKey(this, "loginkey");
            // Besides the keys named above, loginid is removed and PhotoSDkApi.plugparam is reset
            // to an empty string.
            PreferenceUtils.removeKey(this, "logininfo");
            PreferenceUtils.removeKey(this, "loginname");
            PreferenceUtils.removeKey(this, "loginid");
            PhotoSDkApi.plugparam = "";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the album picker or any other screen clears the picking flag and
        // restores the upload label.
        isPickingAlbum = false;
        optButton.setText("上传");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The main refresh point. It runs after onCreate and on each return from the camera,
        // album, clip or scanner screens, so uploadGroup always reflects photoDir as it is on disk
        // then.
        isPickingAlbum = false;
        //刷新相册显示
        photos = MediaFileUtils.getPhotosInDirectory(this, photoDir);
        uploadGroup.bindbarcode = PreferenceUtils.getString3(appContext, uploadGroup.name, "");
        uploadGroup.imagecount = photos.size();
        uploadGroup.files.clear();
        for (int i = 0; i < photos.size(); i++) {
            UpLoadFileGroup.UpLoadFile file = new UpLoadFileGroup.UpLoadFile(photos.get(i).path, i);
            uploadGroup.files.add(file);
        }
        if (photos.size() > 0) {
            optButton.setVisibility(View.VISIBLE);

            File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "GuoXin");
            File guoxinFiles = new File(mediaStorageDir.toString());
            ArrayList<PhotoModel> photos1 = MediaFileUtils.getPhotosInDirectory(PhotoSelectorActivity.this, guoxinFiles);
            photos.addAll(photos1);
            photoAdapter.setSelectMode(true);
            photoAdapter.setPhotos(photos);
        } else {
            optButton.setVisibility(View.VISIBLE);
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "GuoXin");
            File guoxinFiles = new File(mediaStorageDir.toString());
            localPhotos = MediaFileUtils.getPhotosInDirectory(PhotoSelectorActivity.this, guoxinFiles);
            photoAdapter.setPhotos(localPhotos);
        }
    }
}
