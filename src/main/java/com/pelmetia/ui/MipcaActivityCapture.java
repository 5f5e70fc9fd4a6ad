/*
 * Scans a QR code from the live camera preview or from a gallery image. The int extra "open_type"
 * sets the mode: 0 binds a barcode to the passed upload group, 1 edits the server address, and 2
 * is a plain scan. A camera result reaching handleDecode goes to LoadingActivity under request
 * code 102. A gallery image is decoded here in the background and its text is handed to
 * ServerConfigCodec. When either path returns, onActivityResult reads preferences back into the
 * edit fields, and may log in with the stored credentials and open the next screen. The handler,
 * hasSurface and mediaPlayer are shared across lifecycle callbacks and rebuilt on each resume.
 */
package com.pelmetia.ui;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.mining.app.zxing.camera.BitmapLuminanceSource;
import com.mining.app.zxing.camera.CameraManager2;
import com.mining.app.zxing.decoding.CaptureActivityHandler;
import com.mining.app.zxing.decoding.InactivityTimer;
import com.mining.app.zxing.view.ViewfinderView;
import com.pelmetia.R;
import com.pelmetia.module.UpLoadFileGroup;
import com.pelmetia.util.ErrorLogger;
import com.pelmetia.util.DebugLog;
import com.pelmetia.util.MediaFileUtils;
import com.pelmetia.util.PreferenceUtils;
import com.pelmetia.util.ServerConfigCodec;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码扫描，同时用于绑定条码和设置服务器地址
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Created by initCamera only after the camera driver opens, and set back to null in onPause,
     * so getHandler returns null while paused or when opening failed.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * Decides in onResume whether the camera can open at once or must wait for surfaceCreated;
     * surfaceDestroyed clears it.
     */
    private boolean hasSurface;
    /**
     * Only ever assigned null here, so the handler is always built with null formats and a null
     * character set.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    /**
     * Released in onPause and rebuilt by initBeepSound in onResume; it stays null when beeping is
     * off or the raw sound fails to prepare.
     */
    private MediaPlayer mediaPlayer;
    /**
     * False when the ringer mode is not normal, so silent and vibrate modes suppress the beep.
     */
    private boolean playBeep;
    private boolean vibrate;
    private UpLoadFileGroup fileGroup;
    private EditText barcodeEditText, urlEditText;
    private String urlPattern = "(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";
    /**
     * 打开的类型 -- 绑定，二维码扫描，服务器设置
     */
    private int openType;

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * 初始化照相机
     *
     * @param surfaceHolder
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // Any IOException or RuntimeException from opening the camera returns without a
            // handler, so no decoding runs until a later resume succeeds.
            CameraManager2.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // Built at most once per resume cycle; onPause nulls it so the next initCamera creates a
        // fresh one.
        if (handler == null) {
            handler = new CaptureActivityHandler(MipcaActivityCapture.this, decodeFormats,
                    characterSet);
        }
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.siitactivity_capture);
        fileGroup = (UpLoadFileGroup) getIntent().getSerializableExtra("item_photo");
        // Must be read before initViews, which picks the visible controls by this mode.
        openType = getIntent().getIntExtra("open_type", 0);
        initViews();
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // The handler is stopped and dropped before the driver closes, so the next resume
            // builds a new handler for the reopened camera.
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager2.get().closeDriver();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Initialises the camera manager on every resume, before initCamera calls
        // CameraManager2.get().
        CameraManager2.init(getApplication());
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface survived the pause the camera opens now; otherwise this activity
        // registers as callback and surfaceCreated opens it.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Depends on playBeep being set just above; with playBeep false no player is created.
        initBeepSound();
        // Vibration stays on whatever the ringer mode is.
        vibrate = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against a second surfaceCreated opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;

    }

    /**
     * 处理扫描结果
     *
     * @param result
     * @param barcode
     */
    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepAndVibrate();

        String resultString = result.getText();
        // The scanned text and the upload group go to LoadingActivity; its return under code 102
        // is handled by openType in onActivityResult.
        Intent intent = new Intent(mContext, LoadingActivity.class);
        intent.putExtra("item_photo", fileGroup);
        intent.putExtra("string", resultString);
        startActivityForResult(intent, 102);
        DebugLog.logDebug("MipcaActivityCapture", "resultString == " + resultString);
    }

    private void initBeepSound() {
        // Builds a player only when beeping is allowed and none exists, which after onPause is
        // always the case.
        if (playBeep && mediaPlayer == null) {
            // 在音乐音频流上播放提示音
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepCompletionListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.siitbeep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                        file.getLength());
                file.close();
                // Plays the beep at one tenth of full volume on both channels.
                mediaPlayer.setVolume(0.1f, 0.1f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // A failed prepare leaves the player null, so playBeepAndVibrate just skips the
                // sound.
                mediaPlayer = null;
            }
        }
    }

    /**
     * Vibration length in milliseconds.
     */
    private static final long VIBRATE_DURATION = 200L;

    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinding lets the next start() play the beep again from the beginning.
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Request code for the gallery pick; the LoadingActivity round trip uses the literal 102.
     */
    private static final int REQUEST_CODE = 101;

    /**
     * 照片扫描
     */
    private void photo() {
        // Asks the system picker for any image from external media storage.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logDebug("MipcaActivityCapture", "onActivityResult requestCode ->" + requestCode + ",resultCode->" + resultCode + "item -- " + fileGroup);

        // Cancelled results are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:

                    // 获取选中图片的路径
                    Cursor cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    String photo_path = "";
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                photo_path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                // Falls back to MediaFileUtils when the media store gives no file
                                // path for the chosen URI.
                                if (photo_path == null) {
                                    photo_path = MediaFileUtils.getRealPathFromUri(getApplicationContext(), data.getData());
                                }
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                    // Stays "" when the query returns no cursor or no row; decodeBarcode then
                    // returns null and the "not recognised" toast shows.
                    final String filePath = photo_path;
                    showDialog("正在识别");
                    // Decoding runs off the main thread; the progress dialog shown before it is
                    // dismissed in onPostExecute.
                    new AsyncTask<String, Void, Result>() {

                        @Override
                        protected Result doInBackground(String... params) {
                            Result result = decodeBarcode(params[0]);
                            return result;
                        }

                        @Override
                        protected void onPostExecute(Result result) {
                            dismissDialog();
                            if (result == null) {
                                Toast.makeText(getApplicationContext(), "未识别到图中的二维码", Toast.LENGTH_LONG).show();
                            } else {
                                // The result text is passed through toChineseString before it is
                                // examined.
                                String text = toChineseString(result.toString());
                                DebugLog.logDebug("MipcaActivityCapture", "选择图片识别---》" + text);

                                // Text prefixed "JSON=" hands everything after those 5 characters
                                // to decryptAndApplyConfig; any other text goes whole to
                                // applyConfigJson.
                                if (text.startsWith("JSON=")) {
                                    ServerConfigCodec.decryptAndApplyConfig(fileGroup, mContext, text.substring(5));
                                } else {
                                    ServerConfigCodec.applyConfigJson(text, fileGroup, mContext);
                                }

                            }

                            // Runs whether or not decoding succeeded, refreshing the barcode field
                            // from the preference keyed by the group's name.
                            String bindStr = PreferenceUtils.getString3(mContext, fileGroup.name, "");
                            barcodeEditText.setText(bindStr);
                            barcodeEditText.setSelection(bindStr.length());

                        }
                    }.execute(filePath);
                    break;
                case 102:

                    // Reached when LoadingActivity returns OK; each mode re-reads what that screen
                    // stored.
                    switch (openType) {
                        case 0://绑定
                            if (fileGroup != null) {
                                String bindbarcode = PreferenceUtils.getString3(mContext, fileGroup.name, "");//获取绑定的条码
                                barcodeEditText.setText(bindbarcode);
                                barcodeEditText.setSelection(bindbarcode.length());
                                String logininfo = PreferenceUtils.getString3(mContext, "logininfo", "");

                                //导入服务器配置后开始登陆
                                String loginkey = PreferenceUtils.getString3(mContext, "loginkey", "");
                                // No login key but stored login info triggers login(); an existing
                                // key opens UserInfoActivity directly; with neither nothing
                                // happens.
                                if (TextUtils.isEmpty(loginkey) && !TextUtils.isEmpty(logininfo)) {
                                    login();
                                } else if (!TextUtils.isEmpty(loginkey)) {//已经登陆过
                                    Intent intent = new Intent(mContext, UserInfoActivity.class);
                                    intent.putExtra("bindbarcodes", PreferenceUtils.getString3(mContext, fileGroup.name, ""));
                                    intent.putExtra("item_photo", fileGroup);
                                    startActivity(intent);
                                }

                            }
                            break;
                        case 1://服务器地址
                            String urlStr = PreferenceUtils.getString3(mContext, "url", "");
                            urlEditText.setText(urlStr);
                            urlEditText.setSelection(urlStr.length());
                            break;
                        case 2://二维码扫描
                            // Scan mode always attempts a login after LoadingActivity returns.
                            login();
                            break;
                    }

                    break;
            }
        }
    }

    protected Result decodeBarcode(String filePath) {
        Result result = null;
        try {
            if (TextUtils.isEmpty(filePath)) {
                return null;
            }
            Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            Bitmap decodeFile = null;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // 先只读取图片尺寸，按高度计算采样率
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, opts);
            opts.inJustDecodeBounds = false;
            // Samples so the decoded height lands near 200 rows: a 1000-pixel-high image gives
            // 1000/200 = 5, while a 150-pixel one gives 0 and is clamped to 1.
            opts.inSampleSize = (int) (opts.outHeight / (float) 200);
            if (opts.inSampleSize <= 0)
                opts.inSampleSize = 1;
            decodeFile = BitmapFactory.decodeFile(filePath, opts);
            // Null when the file is missing or not a decodable image.
            if (decodeFile == null) {
                return null;
            }

            BitmapLuminanceSource source = new BitmapLuminanceSource(decodeFile);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            QRCodeReader reader = new QRCodeReader();
            // When no QR code is found, or it fails checksum or format checks, the exception is
            // caught and null is returned.
            result = reader.decode(bitmap, hints);

        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void login() {
        showDialog("正在登录");

        String url = PreferenceUtils.getString3(mContext, "url", "");
        String loginInfo = PreferenceUtils.getString3(mContext, "logininfo", "");
        String opparam = PreferenceUtils.getString3(mContext, "opparam", "");
        // Posts optype "3" with the stored opparam and login info to the stored server URL.
        OkHttpUtils
                .post()
                .url(url)
                .addParams("optype", "3")
                .addParams("opparam", opparam)
                .addParams("logininfo", loginInfo)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(Call call, String response) {

                        dismissDialog();
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // Only result 1 means success; a missing field defaults to 0 and is
                            // treated as failure.
                            int result = jsonObj.optInt("result", 0);
                            if (result == 1) {//登陆成功
                                //收到的登陆key,用户名，用户工号
                                String loginkey = jsonObj.optString("loginticket", "");
                                PreferenceUtils.saveString(mContext, "loginkey", loginkey);
                                String loginName = jsonObj.optString("loginname", "");
                                PreferenceUtils.saveString(mContext, "loginname", loginName);
                                String loginAccount = jsonObj.optString("loginaccount", "");
                                PreferenceUtils.saveString(mContext, "loginaccount", loginAccount);
                                Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT).show();
                                // With an upload group the user goes to UserInfoActivity with its
                                // bound barcode, otherwise to the main screen.
                                if (fileGroup != null) {
                                    Intent intent = new Intent(mContext, UserInfoActivity.class);
                                    intent.putExtra("bindbarcodes", PreferenceUtils.getString3(mContext, fileGroup.name, ""));
                                    intent.putExtra("item_photo", fileGroup);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(mContext, MainFragmentActivity.class);
                                    startActivity(intent);
                                }

                            } else {
                                // Shows the server's errmsg, or a generic failure text when it is
                                // absent.
                                Toast.makeText(mContext, jsonObj.optString("errmsg", "登录失败"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            String errorMsg = "登陆信息解析失败--->" + e.toString();
                            // Unparseable responses are recorded through ErrorLogger; the user
                            // sees no toast.
                            ErrorLogger.log(mContext, errorMsg);
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        dismissDialog();
                        Toast.makeText(mContext, "尊敬的用户，服务器访问失败！", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The OK button validates and saves the field for the current mode, then finishes; only
        // the server mode returns early on bad input.
        if (id == R.id.btn_ok) {
            String editString1 = barcodeEditText.getText().toString().trim();
            String editString2 = urlEditText.getText().toString().trim();
            switch (openType) {
                case 0://绑定
                    // An empty barcode only shows a toast; the switch still breaks and the
                    // activity finishes without saving.
                    if (TextUtils.isEmpty(editString1)) {
                        Toast.makeText(mContext, "输入不能为空", Toast.LENGTH_LONG).show();
                    } else {
                        //保存指定条码
                        PreferenceUtils.saveString(mContext, fileGroup.name, editString1);
                    }
                    break;
                case 1://服务器地址
                    // An empty or non-matching address returns before finish(), so the user can
                    // correct it.
                    if (!TextUtils.isEmpty(editString2)) {
                        Pattern p = Pattern.compile(urlPattern);
                        Matcher matcher = p.matcher(editString2);
                        boolean isUrl = matcher.find();
                        if (!isUrl) {
                            Toast.makeText(mContext, "url不合法", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        PreferenceUtils.saveString(mContext, "url", editString2);
                    } else {
                        Toast.makeText(mContext, "输入不能为空", Toast.LENGTH_LONG).show();
                        return;
                    }
                    break;
                // Scan mode saves nothing and simply closes.
                case 2://二维码扫描
                    break;
            }
            finish();
        } else if (id == R.id.button_opt) {
            photo();
        }
    }

    private void initViews() {
        mBackButton = (TextView) findViewById(R.id.button_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title = (TextView) findViewById(R.id.textview_title);

        mSelectButton = (Button) findViewById(R.id.button_opt);
        mSelectButton.setOnClickListener(this);

        barcodeEditText = (EditText) findViewById(R.id.et_text1);
        urlEditText = (EditText) findViewById(R.id.et_text2);

        // Shows only the controls the mode needs.
        switch (openType) {//界面之显示需要的控件，其他的隐藏
            case 0://绑定
                title.setText("绑定");
                mSelectButton.setVisibility(View.VISIBLE);
                barcodeEditText.setVisibility(View.VISIBLE);
                barcodeEditText.setHint("请输入条码");
                urlEditText.setVisibility(View.GONE);
                break;
            case 1://服务器地址
                title.setText("服务器地址");
                mSelectButton.setVisibility(View.GONE);
                urlEditText.setVisibility(View.VISIBLE);
                barcodeEditText.setVisibility(View.GONE);
                urlEditText.setHint("请输入服务器地址");
                break;
            case 2://二维码扫描
                title.setText("二维码扫描");
                // Scan mode hides the included block and leaves the other controls as the layout
                // defines them.
                View includeView = findViewById(R.id.include2);
                includeView.setVisibility(View.GONE);
                break;

        }

        ImageView okImage = (ImageView) findViewById(R.id.btn_ok);
        okImage.setOnClickListener(this);

    }


    private String toChineseString(String resultStr) {
        // Strings made only of ISO-8859-1 characters are turned back into those bytes and re-read
        // as GB2312, while any string holding characters outside that set is returned unchanged;
        // e.g. plain ASCII "abc" comes back as "abc". An UnsupportedEncodingException yields "".
        Charset charset = Charset.forName("ISO-8859-1");
        try {
            if (charset.newEncoder().canEncode(resultStr)) {
                resultStr = new String(resultStr.getBytes("ISO-8859-1"), "GB2312");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            resultStr = "";
            //结果返回失败
        }
        return resultStr;
    }
}
