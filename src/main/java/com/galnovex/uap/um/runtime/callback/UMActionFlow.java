/*
 * Runs a fixed photo workflow as a chain of steps that pass one UMEventArgs along: take a photo,
 * ask for a caption, look up the address, stamp both onto the image, then offer the result to an
 * email client. Each step starts the next from its own callback, such as the camera result
 * listener, the dialog's done button or the location callback, so the order is fixed. A cancelled
 * camera, a reflection failure or an empty photo path ends the chain early. Between steps the
 * event carries albumpath, subject, address and target.
 */
package com.galnovex.uap.um.runtime.callback;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.OnUMActivityResultListener;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.runtime.UMFile;
import com.galnovex.uap.um.util.SimpleCallback;
import com.draveto.summer.core.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class UMActionFlow {


    /**
     * 启动运行
     * @param event 事件参数
     */
    public static void run(UMEventArgs event) {
        photoAction(event);
    }

    /**
     * 拍照 ，启动相机
     * @param event
     */
    public static void photoAction(final UMEventArgs event) {
        /** ***********动作配置 ************/
        // 拍照后存储文件路径
        final UMActivity umActivity = event.getUMActivity();
        // The photo path is chosen before the camera starts and stored as albumpath, so the camera
        // writes its picture to that file.
        File photoFile = UMFile.getExternalDirRandomFileName(event.getUMActivity(), "jpg");
        File externalFile;
        try {
            event.put("albumpath",photoFile.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The permission request does not block: the capture intent below is started whether or
        // not permission is granted.
        if (Build.VERSION.SDK_INT >= 24) {
            // 检查拍照权限
            if (ContextCompat.checkSelfPermission(umActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(umActivity, new String[]{Manifest.permission.CAMERA},321);
            }
            externalFile = new File(photoFile.getPath());

        } else {
            externalFile = new File(photoFile.getPath());
        }
        // 存储绝对路径
        Uri uri = null;
        if(Build.VERSION.SDK_INT>=24){
            uri = FileProvider.getUriForFile(umActivity,umActivity.getPackageName()+".provider",externalFile);
        }else{
            uri = Uri.parse("file://"+photoFile.getPath());
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
        intent.putExtra("return-data", false);
        // Request code 1000 is the one the result listener below matches.
        umActivity.startActivityForResult(intent, 1000);
        // 保存事件参数到 SharedPreferences
        umActivity.getSharedPreferences("cameraimgname", umActivity.MODE_PRIVATE).edit().putString("filesimg", event.toString()).commit();
        /** ***********执行动作 ************/
        umActivity.setOnUMActivityResultListener(new OnUMActivityResultListener() {
            @Override
            public void onUMActivityResult(UMActivity activity, int requestCode, int resultCode, Intent data) {
                if(resultCode == Activity.RESULT_OK)
                {
                    String filesimg;    //拍摄后图片的存放路径
                    String []filesize;
                    switch (requestCode) {

                        // The saved string is the event's toString, written to SharedPreferences
                        // just after the camera was started.
                        case 1000:
                            UMEventArgs paras = new UMEventArgs(activity);
                            filesimg = activity.
                                    getSharedPreferences("cameraimgname", activity.MODE_PRIVATE).
                                    getString("filesimg", "");      //从sharedPreferences读取图片存储路径

                            // Parsing assumes a "{key=value, key=value}" form. The first and last
                            // characters are dropped, then the string is split on commas and each
                            // piece on '='. For "{albumpath=/x/a.jpg, subject=hi}" this yields
                            // albumpath "/x/a.jpg". Pieces without '=' are skipped, and a value
                            // containing a comma or '=' is cut at that character.
                            filesize = ((String) filesimg.subSequence(1, filesimg.length() - 1)).split(",");

                            for (int i = 0; i < filesize.length; i++) {

                                String[] s = filesize[i].split("=");
                                if(s.length>=2)
                                    paras.put(s[0].trim(), s[1].trim());

                            }
                            String albumpath = paras.getString("albumpath");
                            // The recovered path is copied back onto the original event before the
                            // input step starts.
                            event.put("albumpath",albumpath);
                            // 进入输入步骤
                            inputAction(event);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * 输入 开启输入框
     *
     * @param event
     */
    public static void inputAction(final UMEventArgs event) {
        final UMActivity umActivity = event.getUMActivity();
        /** ***********动作配置 ************/
        final Dialog inputDialog = new Dialog(umActivity);
        inputDialog.setContentView(R.layout.inputdialog);
        final EditText editText = (EditText) inputDialog.findViewById(R.id.text);
        Button doneButton = (Button)inputDialog.findViewById(R.id.done);
        // The typed text is stored as subject even when empty, and the location step begins before
        // the dialog is dismissed.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = editText.getText().toString();
                event.put("subject",text);
                // 执行当前运行动作
                locationAction(event);
                inputDialog.dismiss();
            }
        });
        // The dialog cannot be closed by back or by an outside touch, so the chain only continues
        // through the done button.
        inputDialog.setCancelable(false);
        /** ***********执行动作 ************/
        inputDialog.show();
    }

    /**
     * 获取地理位置信息
     * @param event
     */
    public static void locationAction(final UMEventArgs event) {
        /** ***********动作配置 ************/
        try{
            final JSONObject params = new JSONObject();
            params.put("isSingle","true");
            // The location plugin is found by reflection, so this class builds without it. If the
            // class or method is absent, the exception is printed and the chain stops here.
            Class AMapPluginClazz = Class.forName("com.galnovex.amap.AMapPlugin");

            Method getLocationMethod = AMapPluginClazz.getMethod("getLocation",new Class[]{
                    Context.class,
                    JSONObject.class,
                    SimpleCallback.class});

            // The Class object is passed as the receiver, which invoke ignores only when
            // getLocation is static.
            getLocationMethod.invoke(AMapPluginClazz,new Object[]{
                            event.getUMActivity(),
                            params,
                            new SimpleCallback() {
                @Override
                public void callback(int errcode, Object o) {
                    try {
                        // The chain moves to waterMarkAction whatever errcode is. A missing or
                        // non-JSON result only leaves address unset.
                        JSONObject object = (JSONObject)o;
                        String address = object.optString("address");
                        event.put("address", address);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // 执行当前运行动作
                    waterMarkAction(event);
                }
            }});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 添加水印
     * @param event
     */
    public static void waterMarkAction(UMEventArgs event) {
        // The chain ends here when albumpath is empty. Otherwise the photo is decoded, a new
        // random file is recorded as target, and setText writes the stamped copy there. The
        // decoded original is then recycled before emailAction reads target.
        String albumpath = event.getString("albumpath");
        if(!TextUtils.isEmpty(albumpath)){
            Bitmap bmp = BitmapFactory.decodeFile(albumpath);
            File targetImgFile = UMFile.getExternalDirRandomFileName(event.getUMActivity(), "jpg");
            event.put("target",targetImgFile.getAbsolutePath());
            setText(bmp,event);
            if(!bmp.isRecycled()){
                bmp.recycle();
            }
            // 执行当前运行动作
            emailAction(event);
        }
    }

    /**
     * 邮件 开启邮件输入
     * @param event
     */
    public static void emailAction(UMEventArgs event) {
        /** ***********动作配置 ************/
        final UMActivity umActivity = event.getUMActivity();
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri targetUri;
        // On API 24 and above the target is shared through FileProvider with a read-grant flag, so
        // the receiving app can open it.
        if (Build.VERSION.SDK_INT >= 24) {
            targetUri = FileProvider.getUriForFile(umActivity, umActivity.getPackageName()+".provider", new File(event.getString("target")));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            targetUri = Uri.parse("file://"+event.getString("target"));
        }
        intent.putExtra(Intent.EXTRA_STREAM, targetUri);
        intent.setType("image/*");
        intent.setType("message/rfc822");
        Intent chooser = Intent.createChooser(intent, "Choose Email Client");
        // 执行当前运行动作
        umActivity.startActivity(chooser);
    }

    private static File getPhotoPath(Context context)
    {
        // The result is image/<current millis>.jpg under the app's external files directory, which
        // is created if missing.
        String picPath = context.getExternalFilesDir(null).getAbsolutePath() + "/image/";
        File picFile = new File(picPath);
        if(!picFile.exists())
        {
            picFile.mkdirs();
        }

        return new File(picFile, System.currentTimeMillis() + ".jpg");
    }

    private static void setText(Bitmap source, UMEventArgs event){
        //复制出一张可编辑的位图
        Bitmap mBitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mBitmap);
        Paint paint = new Paint();

        setTextStyle(mBitmap,new String[]{event.getString("subject"),event.getString("address")},canvas,paint);
        canvas.save( Canvas.ALL_SAVE_FLAG );
        canvas.restore();
        //存储新合成的图片
        saveBitmap(mBitmap,event.getString("target"));

    }

    /**
     * Entry i is drawn in bold white at size 130 with alpha 229 (0.9 × 255 = 229.5, truncated).
     * When left is non-zero the text is right-aligned: on a 1000-pixel-wide image with text 400
     * wide and left 50, x = 1000 − 400 − 50 = 550. When top is zero the baseline sits bottom
     * pixels above the image's lower edge. The offset string grows by 150 for each entry, so later
     * entries are placed higher.
     */
    public static void setTextStyle(Bitmap mBitmap, String [] texts,Canvas canvas,Paint paint){
        for(int i  = 0; i<texts.length;i++) {
            String text = texts[i];
            int bWidth = mBitmap.getWidth();
            int bHeight = mBitmap.getHeight();
            int txLength = text.length();
            int top = UMAttributeHelper.getSize("0");
            int bottom = UMAttributeHelper.getSize(30 + 150 * i + "");

            int left = UMAttributeHelper.getSize("50");
            int right = UMAttributeHelper.getSize("0");
            if (left != 0) {
                right = 0;
            }
            // A non-zero top overrides bottom, and the baseline then becomes txHeight + top,
            // measured from the image's upper edge.
            if (top != 0) {
                bottom = 0;
            }
            int textSize = Integer.parseInt("130");
            Typeface textStyle = Typeface.create("default", Typeface.BOLD);
            paint.setColor(Color.parseColor("#ffffff"));
            paint.setTypeface(textStyle);
            paint.setTextSize(textSize);
            paint.setAlpha((int) (Float.parseFloat("0.9") * 255));
            Rect rect = new Rect();
            paint.getTextBounds(text, 0, txLength, rect);
            int txWidth = rect.width();
            int txHeight = rect.height();
            if (right == 0) {
                right = bWidth - txWidth - left;
            }
            // 计算文字基线的纵坐标
            if (bottom == 0) {
                top = txHeight + top;
            } else {
                top = bHeight - bottom;
            }
            canvas.drawText(text, right, top, paint);
        }
    }




    /**
     * The target is split into directory and file name at the last '/'. Any existing file there is
     * deleted, and the bitmap is written as JPEG at quality 80 (0.8 × 100).
     */
    public static void saveBitmap(Bitmap mBitmap,String targetFileName){
        String [] targetImgArrays = targetFileName.split("/");
        String fileName = targetImgArrays[targetImgArrays.length-1].toString();
        targetFileName = targetFileName.replace(fileName,"");
        Float quality = Float.parseFloat("0.8");// 压缩质量
        File f = new File(targetFileName, fileName);
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, (int) (quality * 100), out);
            out.flush();
            out.close();
            Log.d("saveBitmap","保存成功");
        } catch (FileNotFoundException e) {
            Log.d("saveBitmap","保存失败");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("saveBitmap","保存失败2");
            e.printStackTrace();
        }finally {
            // The bitmap is recycled on every path, so callers must not use it after this call. A
            // failure is reported only through the log and a stack trace.
            mBitmap.recycle();
        }
    }

}
