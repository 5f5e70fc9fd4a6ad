/*
 * Crops a photo named by the "filePath" extra. The photo is decoded, and on a background thread
 * its pixels go to native PhotoJNI code, which detects four corner points, while the crop view
 * shows the image. On save, the pixels and the crop view's eight corner coordinates go to native
 * RepairOutImage. The output is built into a bitmap, compressed and written under the upload
 * group's path with a timestamp name, and TakePhotoActivity2 is opened. The source file is deleted
 * on save or on back. Static fields carry the result bitmap, corner points and crop size beyond
 * this instance.
 */
package com.pelmetia.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.PhotoJNI;
import com.pelmetia.R;
import com.pelmetia.module.UpLoadFileGroup;
import com.pelmetia.ui.widget.MyCropViewSo;
import com.pelmetia.util.BitmapUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static so it outlives the activity; replaced on each save by the compressed output bitmap.
     */
    public static Bitmap resultBitmap = null;
    public static String filePathKey = "filePath";
    public static int resultState = 0;
    /**
     * Filled by the loadImage background task, so it holds the detected corners only after that
     * task finishes.
     */
    public static int[] fourPoints;// 图片四个角的坐标
    private Bitmap sourceBitmap;// 原始图片
    private File imageFile;
    private MyCropViewSo cropView;
    private Button confirmButton;
    private String filePath = null;
    /**
     * Crop view size over source size, set once detection finishes; e.g. a 1080-wide view over a
     * 4320-wide image gives scaleX 0.25.
     */
    private float scaleX, scaleY;// 显示的图片和canvas的比率
    private UpLoadFileGroup fileGroup;
    String savePath;
    public static int cropWidth, cropHeight;
    PhotoJNI photoJni;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving via back removes the source file, discarding the unsaved photo.
        if (imageFile.exists()) {
            imageFile.delete();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_back) {
            onBackPressed();
        }
        if (v.getId() == R.id.button_opt) {
            saveCroppedImage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.siitmyclip);
        // The extra must be present: new File(null) throws a NullPointerException.
        filePath = getIntent().getStringExtra(filePathKey);
        imageFile = new File(filePath);
        fileGroup = (UpLoadFileGroup) getIntent().getSerializableExtra("item_photo");
        initViews();
        // initViews runs first so cropView exists when the detection task's onPostExecute reads
        // its size.
        loadImage();
    }

    /**
     * 加载图片并处理
     */
    private void loadImage() {
        if (imageFile.exists()) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(imageFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 stores 2 bytes per pixel instead of 4, halving memory for a large photo.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            sourceBitmap = BitmapFactory.decodeStream(fileInputStream, null, options);
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (sourceBitmap == null) {
                Toast.makeText(this, "图片解析失败", Toast.LENGTH_LONG).show();
            } else {

                photoJni = new PhotoJNI();
                showDialog("正在识别");
                new AsyncTask<Void, Void, int[]>() {

                    @Override
                    protected int[] doInBackground(Void... params) {
                        // One int per pixel, row by row; a 4000x3000 photo needs 12,000,000 ints.
                        int[] begin = new int[sourceBitmap.getWidth()
                                * sourceBitmap.getHeight()];
                        sourceBitmap.getPixels(begin, 0, sourceBitmap.getWidth(), 0, 0,
                                sourceBitmap.getWidth(), sourceBitmap.getHeight());
                        fourPoints = photoJni.getFourPoint(begin,
                                sourceBitmap.getWidth(),
                                sourceBitmap.getHeight());
                        return null;
                    }

                    @Override
                    protected void onPostExecute(int[] result) {
                        dismissDialog();
                        // Read on the main thread after detection, when the view has usually been
                        // laid out.
                        cropWidth = cropView.getWidth();
                        cropHeight = cropView.getHeight();
                        scaleX = cropWidth * 1.0f / sourceBitmap.getWidth();
                        scaleY = cropHeight * 1.0f / sourceBitmap.getHeight();
                    };

                }.execute();
            }
        }
    }

    private void initViews() {
        title = (TextView) findViewById(R.id.textview_title);
        title.setText("图像裁剪");

        mBackButton = (TextView) findViewById(R.id.button_back);
        mBackButton.setOnClickListener(this);

        cropView = (MyCropViewSo) this.findViewById(R.id.clip_image);
        confirmButton = (Button) this.findViewById(R.id.confirm_clip);
        confirmButton.setOnClickListener(this);

        mSelectButton = (Button) findViewById(R.id.button_opt);
        mSelectButton.setText("保存");
        mSelectButton.setVisibility(View.VISIBLE);
        mSelectButton.setOnClickListener(this);

        // The crop view shows its own default-config decode, while sourceBitmap is the RGB_565
        // copy passed to native code.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        cropView.setbmp(bitmap);
    }

    /**
     * 图片裁剪 此算法基于ndk
     */
    public void saveCroppedImage() {
        if (sourceBitmap == null) {
            Toast.makeText(this, "图片解析失败", Toast.LENGTH_LONG).show();
            return;
        }
        showDialog("正在保存");
        // The millisecond timestamp gives each saved crop a new file name in the group's folder.
        savePath = fileGroup.path + File.separator + System.currentTimeMillis() + ".jpg";

        // The source file is deleted before processing; the decoded sourceBitmap stays in memory
        // and is used for the crop.
        if (imageFile != null && imageFile.exists()) {
            imageFile.delete();
        }
        final int[] pixels = new int[sourceBitmap.getWidth()
                * sourceBitmap.getHeight()];
        sourceBitmap.getPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0,
                sourceBitmap.getWidth(), sourceBitmap.getHeight());
        final int[] bmpXY = cropView.getBmpXY();

        // Refuses the crop when any of four index pairs is out of order, e.g. bmpXY[0] greater
        // than bmpXY[2].
        if (bmpXY[0] > bmpXY[2] || bmpXY[4] > bmpXY[6] || bmpXY[1] > bmpXY[5]
                || bmpXY[3] > bmpXY[7]) {
            dismissDialog();
            Toast.makeText(this, "无效操作不能裁剪！", Toast.LENGTH_SHORT).show();
        } else {

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    int[] result = photoJni.RepairOutImage(pixels,
                            sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                            bmpXY);
                    // The output size is asked for after RepairOutImage, with the same pixels
                    // array passed in.
                    int widthOut = photoJni.GetWidth(pixels);
                    int heightOut = photoJni.GetHeight(pixels);

                    if (resultBitmap != null)
                        resultBitmap = null;
                    // ARGB_8888 uses 4 bytes per pixel for the native output.
                    resultBitmap = Bitmap.createBitmap(widthOut, heightOut, Bitmap.Config.ARGB_8888);


                    resultBitmap.setPixels(result, 0, widthOut, 0, 0, widthOut,
                            heightOut);
                    // The compressed bitmap replaces the raw one and is then written to savePath.
                    resultBitmap = BitmapUtils2.compressBitmap(resultBitmap, savePath, MyActivity.this);
                    BitmapUtils2.saveBitmapToFile(resultBitmap, savePath);

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    dismissDialog();
                    Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();

                    // After saving, control moves to TakePhotoActivity2 with the same upload
                    // group, and this screen closes.
                    Intent intent = new Intent(mContext, TakePhotoActivity2.class);
                    intent.putExtra("item_photo", fileGroup);
                    startActivity(intent);
                    MyActivity.this.finish();

                }
            }.execute();
        }
    }
}
