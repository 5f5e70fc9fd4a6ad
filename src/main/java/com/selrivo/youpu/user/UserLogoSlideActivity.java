/*
 * Shows the image file named by the "path" extra in a ClipImageView with a CircleMaskView laid
 * over it, and returns a clipped copy to the caller. setupClipView decodes the file at 70% of the
 * screen width, rotates it by its EXIF orientation and adds both views, which share one horizontal
 * padding converted from dp. A click on R.id.clip runs saveAndFinish. It writes the result of
 * ClipImageView.clip() as a JPEG under StorageUtil.AVATAR_DATA_PATH with a timestamp name, and
 * hands that path back as the "clippath" extra with RESULT_OK.
 */
package com.selrivo.youpu.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.util.StorageUtil;
import com.selrivo.youpu.view.CircleMaskView;
import com.selrivo.youpu.view.ClipImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserLogoSlideActivity extends MFragmentActivity2 implements View.OnClickListener {

    /**
     * The result, including the "clippath" extra set by saveAndFinish, reaches the calling
     * activity's onActivityResult under request code code.
     */
    public static void start(Activity activity, String photoPath, int code) {
        Intent intent = new Intent(activity, UserLogoSlideActivity.class);
        intent.putExtra("path", photoPath);
        activity.startActivityForResult(intent, code);
    }

    private ClipImageView    clipImageView;
    RelativeLayout           clipImageLayout;
    private String           path;
    private Context          context;

    /**
     * Starts as 100 dp and is overwritten with its pixel value in setupClipView; running that
     * conversion a second time would treat the pixels as dp and enlarge the padding again.
     */
    private int              horizontalPadding = 100;
    private CircleMaskView overlayView;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.user_logo_slide);
        context = this;
        // Must run before initViews, because setupClipView decodes the bitmap from path.
        readPathExtra();
        initViews();
    }

    private void readPathExtra() {
        path = getIntent().getStringExtra("path");
    }

    protected void initViews() {
        clipImageLayout = (RelativeLayout) findViewById(R.id.clip_image_layout);
        Button clip = (Button) findViewById(R.id.clip);
        clip.setOnClickListener(this);
        setupClipView();
    }

    private void setupClipView() {
        RelativeLayout l = (RelativeLayout) findViewById(R.id.clip_image_layout);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Target decode width: on a 1080 px wide screen this is (int) 756.0 = 756, so the decoded
        // image is made exactly 756 px wide.
        int mClipSize = (int) (dm.widthPixels * 0.7);
        clipImageView = new ClipImageView(context);
        overlayView = new CircleMaskView(context);
         // Any Exception here, such as a null path or unreadable EXIF data, is only printed; the
         // views are still added, so the screen opens with an empty clip view.
         try {
            clipImageView.setImageBitmap(correctOrientation(
                    new File(path).getAbsolutePath(), decodeScaledBitmap(new File(path), mClipSize)));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Added first so that the overlay added next draws above the image.
        l.addView(clipImageView, params1);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        l.addView(overlayView, params2);
        // Converts the dp value to pixels for the current density, e.g. 100 dp at density 3.0
        // gives 300 px; both views then receive this same pixel value.
        horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, horizontalPadding, getResources()
                .getDisplayMetrics());

        clipImageView.setHorizontalPadding(horizontalPadding);
        overlayView.setHorizontalPadding(horizontalPadding);
    }

    private Bitmap getClipImageBitmap() {
        return clipImageView.clip();
    }

    /**
     * Compresses at quality 70 into memory first, then creates path with all missing parents and
     * writes bitName inside it. Write failures are printed and not rethrown, so saveAndFinish goes
     * on to return the path either way.
     */
    private void saveJpeg(String path, String bitName) {
        Bitmap bm = getClipImageBitmap();
        byte[] b = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        b = baos.toByteArray();
        FileOutputStream outStream = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            File f = new File(file, bitName);
            outStream = new FileOutputStream(f);
            outStream.write(b);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Closing in finally releases the file even when write throws; a failure to close is
            // only printed.
            if (outStream != null) {
                try {
                    outStream.close();
                }
                catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.clip:
            saveAndFinish();
            break;
        default:
            break;
        }
    }

    private void saveAndFinish() {
        // mkdir creates only the last directory level; the mkdirs call in saveJpeg also creates
        // missing parents.
        String bitPath = StorageUtil.AVATAR_DATA_PATH;
        File m = new File(bitPath);
        if (!m.exists()) {
            m.mkdir();
        }
        // Millisecond resolution gives a name of the form yyyyMMdd-HHmmss-SSS.jpg that differs for
        // saves at least a millisecond apart, so earlier clips are kept.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS");
        String date = sdf.format(new Date());
        String bitName = date + ".jpg";
        saveJpeg(bitPath, bitName);

        Intent intent = new Intent();
        // Built from the same directory and name that saveJpeg wrote, so the caller receives the
        // full path of the saved file.
        intent.putExtra("clippath", bitPath + File.separator + bitName);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Only the three rotation tags change degrees; every other EXIF orientation, including the
     * mirrored ones and ORIENTATION_UNDEFINED, leaves the image unrotated. The ExifInterface
     * constructor throws IOException when the file's EXIF data cannot be read.
     */
    private Bitmap correctOrientation(final String path, Bitmap source) throws IOException, OutOfMemoryError {
        float degrees = 0;

        ExifInterface exif;

        exif = new ExifInterface(path);
        if (exif != null) {
            final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90f;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180f;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270f;
                break;
            }
        }

        final Matrix matrix = new Matrix();
        // createBitmap moves the transformed bounds back to the origin, so the pivot does not
        // shift the result; a 4000x3000 source rotated by 90 comes out 3000x4000.
        matrix.setRotate(degrees, source.getWidth(), source.getHeight());

        final Bitmap out = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // With zero degrees the matrix is identity and createBitmap can hand back source itself,
        // so source is recycled only when a new bitmap was made.
        if (source != out) {
            source.recycle();
            source = out;
        }
        return source;
    }

    /**
     * 载入指定图片文件指定宽度的等比例缩放图片 （不适用于PNG）
     * 
     * @param file 图片文件
     * @param nSize 缩放后图片的宽度
     * @return Bitmap
     */
    public static Bitmap decodeScaledBitmap(final File file, final int nSize) {
        if (nSize <= 0) {
            throw new IllegalArgumentException("缩放图片的宽高设置不能小于0");
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // This first pass has inJustDecodeBounds set, so it only fills outWidth and outHeight and
        // allocates no pixels.
        BitmapFactory.decodeFile(file.getPath(), options);

        int nWidth = options.outWidth;
        int nHeight = options.outHeight;

        // For a 3000 px wide file and nSize 756, scaleValue is 0.252. inSampleSize becomes 3 (the
        // decoder may round it down to a power of two), and the decoded bitmap is then scaled to 756 px wide.
        final float scaleValue = (float) nSize / nWidth;
        if (scaleValue != 0) {
            nWidth = (int) (nWidth / scaleValue);
            nHeight = (int) (nHeight / scaleValue);
        }

        // RGB_565 stores 2 bytes per pixel with no alpha channel, half the memory of ARGB_8888,
        // and it drops transparency, in line with the javadoc's note about PNG.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // 设置位图缩放比例,数值越高，图片像素越低
        options.inPurgeable = true;
        options.inInputShareable = true;
        // Sampling only shrinks. A file narrower than nSize, e.g. 500 px for 756, is decoded at
        // full size, and scaleBitmap below enlarges it by 756/500 = 1.512.
        if (scaleValue < 1.0f) {
            options.inSampleSize = (int) (1 / scaleValue);
        } else {
            options.inSampleSize = 1;
        }
        // 设置缩放图片的宽度和高度
        options.outHeight = nHeight;
        options.outWidth = nWidth;
        options.inJustDecodeBounds = false;
        options.inDither = false;
        Bitmap newBitmap = BitmapFactory.decodeFile(file.getPath(), options);

        // Final pass forces the exact width; a null result from a failed decode is returned as is.
        if (newBitmap != null && newBitmap.getWidth() != nSize) {
            newBitmap = UserLogoSlideActivity.scaleBitmap(newBitmap, (float) nSize / newBitmap.getWidth());
        }
        return newBitmap;
    }

    // The source bitmap is recycled unless it is returned unchanged.
    public static Bitmap scaleBitmap(Bitmap bitmap, float scaleParam) {
        // An Exception from createBitmap recycles the input and returns null. Any other Throwable,
        // such as OutOfMemoryError, recycles the input and is rethrown.
        Bitmap newBitmap = null;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(scaleParam, scaleParam);
            newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            // createBitmap can return the input itself when nothing changes, e.g. when scaleParam
            // is 1.0; returning here skips the recycle below.
            if (newBitmap == bitmap) {
                return newBitmap;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            if (bitmap != null) {
                bitmap.recycle();
            }
            return null;
        }
        catch (Throwable e) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            throw e;
        }
        bitmap.recycle();
        return newBitmap;
    }
}
