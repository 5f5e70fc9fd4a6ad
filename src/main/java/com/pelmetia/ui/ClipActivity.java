/*
 * Crops one photo. It decodes the file named by the filePath extra, asks PhotoJNI.getFrame for a
 * frame in the background and shows that frame as the starting border in the crop view. Scale
 * factors found there map the border between view and bitmap pixels. On confirm, the border is
 * mapped back and the bitmap cropped. In mode "2" the crop goes to PhotoEditActivity.editBitmap;
 * otherwise it is compressed into the group's folder, the source deleted and TakePhotoActivity2
 * opened with the group.
 */
package com.pelmetia.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.PhotoJNI;
import com.pelmetia.R;
import com.pelmetia.module.UpLoadFileGroup;
import com.pelmetia.ui.widget.MyCropView;
import com.pelmetia.util.BitmapUtils2;
import com.pelmetia.util.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ClipActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key holding the source image path.
     */
    public static String EXTRA_FILE_PATH = "filePath";

    private UpLoadFileGroup group;

    private File sourceFile;
    private Bitmap bitmap;
    private MyCropView cropView;
    private Button confirmButton;

    /**
     * Set by the detection task and read in onPostExecute as left, top, right and bottom in bitmap
     * pixels.
     */
    private int[] frame;
    /**
     * View pixels per bitmap pixel on each axis; set after detection and used by every crop to map
     * back.
     */
    private float scaleX, scaleY;

    private String filePath = null;
    private File tempFile;

    /**
     * 解析图片并识别边框
     */
    private void decodeAndDetect() {
        if (sourceFile.exists()) {
            FileInputStream fis = null;
            try {
                // If opening fails, the exception is only printed and decoding goes on with a null
                // stream.
                fis = new FileInputStream(sourceFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of 4, halving the memory a large photo takes.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeStream(fis, null, options);
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // With no bitmap, no detection runs, and both save buttons return early.
            if (bitmap == null) {
                Toast.makeText(this, "图片解析失败", Toast.LENGTH_LONG).show();
            } else {
                final PhotoJNI jni = new PhotoJNI();
                showDialog("正在识别");
                new AsyncTask<Void, Void, int[]>() {

                    @Override
                    protected int[] doInBackground(Void... params) {
                        // One int per pixel: a 2000 x 1500 photo needs 3,000,000 ints, about 12
                        // MB, on top of the bitmap.
                        int[] temp = new int[bitmap.getWidth() * bitmap.getHeight()];
                        bitmap.getPixels(temp, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                        DebugLog.logDebug("aaa", "开始识别边框 == " + System.currentTimeMillis());
                        frame = jni.getFrame(temp, bitmap.getWidth(), bitmap.getHeight());
                        DebugLog.logDebug("aaa", "边框识别完成 == " + System.currentTimeMillis());
                        return frame;
                    }

                    @Override
                    protected void onPostExecute(int[] result) {
                        dismissDialog();
                        int viewWidth = cropView.getWidth();
                        int viewHeight = cropView.getHeight();
                        // For example, a 1080-pixel-wide view over a 2160-pixel bitmap gives
                        // scaleX 0.5, so a frame left of 400 is drawn at 200.
                        scaleX = viewWidth * 1f / bitmap.getWidth();
                        scaleY = viewHeight * 1f / bitmap.getHeight();
                        float left = frame[0] * scaleX;
                        float top = frame[1] * scaleY;
                        float right = frame[2] * scaleX;
                        float bottom = frame[3] * scaleY;

                        // Receives the source path, the view size and the border in view pixels.
                        cropView.setBmpPath(sourceFile.getPath(), viewWidth, viewHeight, left, top, right, bottom);
                    }

                }.execute();
            }

        }
    }

    private void initViews() {
        title = (TextView) this.findViewById(R.id.textview_title);
        title.setText("图像裁剪");

        mBackButton = (TextView) findViewById(R.id.button_back);
        mBackButton.setOnClickListener(this);
        cropView = (MyCropView) findViewById(R.id.clip_image1);
        confirmButton = (Button) findViewById(R.id.confirm_clip);
        confirmButton.setOnClickListener(this);
        mSelectButton = (Button) findViewById(R.id.button_opt);
        // clipMode comes from the Clip0 extra in onCreate, so that extra must be present before
        // this call.
        if (clipMode.equals("2")) {
            mSelectButton.setText("确定");
        } else {
            mSelectButton.setText("保存");
        }
        mSelectButton.setVisibility(View.VISIBLE);
        mSelectButton.setOnClickListener(this);

    }

    /**
     * "2" hands the crop to the editor without writing a file; any other value saves the crop into
     * the group.
     */
    String clipMode = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.siitclip_activity);
        filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        clipMode = getIntent().getStringExtra("Clip0");

        sourceFile = new File(filePath);
        group = (UpLoadFileGroup) getIntent().getSerializableExtra("item_photo");

        initViews();
        // Views must exist before detection, since its result is drawn on cropView.
        decodeAndDetect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10:
                // For request 10, a missing tempFile ends the screen. Otherwise the file replaces
                // the source, the confirm button is shown and detection runs again.
                if (tempFile == null || !tempFile.exists()) {
                    finish();
                    return;
                }
                sourceFile = tempFile;
                confirmButton.setVisibility(View.VISIBLE);
                decodeAndDetect();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Outside mode "2", leaving the screen deletes the source file.
        if (clipMode.equals("2")) {
            finish();
        } else {
            if (sourceFile.exists()) {
                sourceFile.delete();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_back) {
            onBackPressed();
        } else if (v.getId() == R.id.confirm_clip) {
            if (bitmap == null) {
                return;
            }
            // The new file is named after the group folder plus the current time in milliseconds,
            // as <group path>/<millis>.jpg.
            final String newFileName = group.path + File.separator + System.currentTimeMillis() + ".jpg";
            RectF r = cropView.getmBorderBound();
            // A negative left or top is clamped to 0, since Bitmap.createBitmap rejects negative
            // offsets.
            r.left = r.left < 0f ? 0f : r.left;
            r.top = r.top < 0f ? 0f : r.top;
            r.right = r.left + r.width() > r.right ? r.left + r.width() : r.right;
            r.bottom = r.top + r.height() > r.bottom ? r.top + r.height() : r.bottom;

            // Dividing by the scale maps back to bitmap pixels: with scale 0.5, a border left of
            // 200 becomes 400. The casts truncate.
            bitmap = Bitmap.createBitmap(bitmap,
                (int) (r.left / scaleX),
                (int) (r.top / scaleY),
                (int) (r.width() / scaleX),
                (int) (r.height() / scaleY));

            // The source is removed once the crop exists in memory; the crop is then compressed
            // and saved under the new name.
            if (sourceFile != null && sourceFile.exists())
                sourceFile.delete();
            bitmap = BitmapUtils2.compressBitmap(bitmap, newFileName, this);
            BitmapUtils2.saveBitmapToFile(bitmap, newFileName);
            // The photo screen reopens with the same group, and this activity then finishes.
            Intent intent77 = new Intent(mContext, TakePhotoActivity2.class);
            intent77.putExtra("item_photo", group);
            startActivity(intent77);
            finish();

        } else if (v.getId() == R.id.button_opt) {
            if (bitmap == null) {
                return;
            }
            if (clipMode.equals("2")) {
                RectF r = cropView.getmBorderBound();
                r.left = r.left < 0f ? 0f : r.left;
                r.top = r.top < 0f ? 0f : r.top;
                r.right = r.left + r.width() > r.right ? r.left + r.width() : r.right;
                r.bottom = r.top + r.height() > r.bottom ? r.top + r.height() : r.bottom;

                // The crop is passed through a static field, so no file is written and the source
                // file is left in place.
                PhotoEditActivity.editBitmap = Bitmap.createBitmap(bitmap,
                    (int) (r.left / scaleX),
                    (int) (r.top / scaleY),
                    (int) (r.width() / scaleX),
                    (int) (r.height() / scaleY));
                finish();
            } else {
                // Same save path as the confirm button, with a toast added.
                final String newFileName = group.path + File.separator + System.currentTimeMillis() + ".jpg";
                RectF r = cropView.getmBorderBound();
                r.left = r.left < 0f ? 0f : r.left;
                r.top = r.top < 0f ? 0f : r.top;
                r.right = r.left + r.width() > r.right ? r.left + r.width() : r.right;
                r.bottom = r.top + r.height() > r.bottom ? r.top + r.height() : r.bottom;
                bitmap = Bitmap.createBitmap(bitmap,
                    (int) (r.left / scaleX),
                    (int) (r.top / scaleY),
                    (int) (r.width() / scaleX),
                    (int) (r.height() / scaleY));
                if (sourceFile != null && sourceFile.exists())
                    sourceFile.delete();
                bitmap = BitmapUtils2.compressBitmap(bitmap, newFileName, mContext);
                BitmapUtils2.saveBitmapToFile(bitmap, newFileName);
                Intent intent77 = new Intent(mContext, TakePhotoActivity2.class);
                intent77.putExtra("item_photo", group);
                startActivity(intent77);
                Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
                finish();
            }

        }
    }
}
