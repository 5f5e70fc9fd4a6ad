/*
 * Shows one field check-in, chosen by the "actid" intent extra. onCreate injects the annotated
 * views, finds the full-screen picture views, then requests the record; on success bindDetail
 * fills the texts and, if an image URL is present, a worker thread downloads it, writes it to a
 * file, decrypts it into a second file and decodes that into the bitmap field, then imageHandler
 * shows it on the main thread. Tapping the photo swaps the main layout for a full-screen view of
 * the same bitmap, and the back button or back key swaps it back. The bitmap is recycled in
 * onDestroy.
 */
package com.selrivo.youpu.app.checking;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.bean.CheckinUserInfo;
import com.selrivo.youpu.app.checking.bean.OutCheckinBean;
import com.selrivo.youpu.app.checking.http.ApiClient;
import com.selrivo.youpu.app.checking.http.TaskCallback;
import com.selrivo.youpu.app.checking.http.request.RequestGetLegwork;
import com.selrivo.youpu.app.checking.http.response.ResponseGetLegwork;
import com.selrivo.youpu.app.checking.util.CheckinStorage;
import com.selrivo.youpu.app.checking.widget.RadiuImageView;
import com.galnovex.chaoke.base.esn.util.EncryptUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.StringUtils;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.sns.im.util.common.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 外勤打卡详情界面
 */
@ContentView(R.layout.activity_outcheckin_detail)
public class OutCheckingDetailActivity extends CheckingBaseActivity implements View.OnClickListener
{
    @ViewInject(R.id.tv_personName)
    private TextView nameText;

    @ViewInject(R.id.tv_uoloadDate)
    private TextView uploadDateText;

    @ViewInject(R.id.tv_locationInfo)
    private TextView locationText;

    @ViewInject(R.id.tv_outCheckinExplain)
    private TextView explainText;

    @ViewInject(R.id.tv_client)
    private TextView customerText;

    @ViewInject(R.id.tv_org)
    private TextView orgText;

    @ViewInject(R.id.tv_addCheckin_date)
    private TextView dateText;

    @ViewInject(R.id.tv_addCheckin_reason)
    private TextView reasonText;

    @ViewInject(R.id.tv_project_name)
    private TextView projectText;

    @ViewInject(R.id.iv_photo)
    private RadiuImageView photoImage;

    /**
     * These views carry no annotation and are looked up by hand in initTitleBar.
     */
    private LinearLayout mainLayout;

    private RelativeLayout bigPictureLayout;

    private ImageView bigPictureBack, bigPicture;

    private String activityId;

    private OutCheckinBean checkinBean;

    /**
     * Written by the download thread, then read on the main thread by imageHandler, onClick and
     * onDestroy.
     */
    private Bitmap bitmap;

    /**
     * Tells onBackPressed whether the back key should close the full-screen picture or leave the
     * screen.
     */
    private boolean showingBigPicture = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // @ContentView sets the layout during injection, so this must run before initTitleBar
        // calls findViewById and uses photoImage.
        x.view().inject(this);
        initTitleBar();
        // Comes after the views are ready because the request callback binds data into them.
        readArguments();
    }

    /**
     * read arguments
     */
    private void readArguments()
    {
        // Read as is; a missing extra sends a null actid in the request.
        activityId = getIntent().getStringExtra("actid");
        requestDetail();
    }

    @Override
    public void initTitleBar()
    {
        super.initTitleBar();
        titleView.setText("外勤详情");
        mainLayout = (LinearLayout)findViewById(R.id.ll_mainLayout);
        bigPictureLayout = (RelativeLayout)findViewById(R.id.rl_showPicture);
        bigPictureBack = (ImageView)findViewById(R.id.iv_bigPicture_back);
        bigPicture = (ImageView)findViewById(R.id.iv_bigPicture);
        // photoImage is injected, so this works only after injection has run.
        photoImage.setOnClickListener(this);
        bigPictureBack.setOnClickListener(this);
    }

    /**
     * get detail
     */
    private void requestDetail()
    {
        showProgressDialog("");
        RequestGetLegwork request = new RequestGetLegwork();
        request.setUid(CheckinUserInfo.getUid());
        request.setActid(activityId);
        request.setVersion(Util.getVersionName(this));
        ApiClient.getInstance().requestLegwork(request, legworkCallback);
    }

    private TaskCallback<ResponseGetLegwork> legworkCallback
            = new TaskCallback<ResponseGetLegwork>()
    {
        @Override
        public void onPreExecute()
        {

        }

        @Override
        public void onPostExecute(ResponseGetLegwork result)
        {
            // Dismissed first on every outcome; a null or failed response shows the net_disconnect
            // string, a nonzero flag shows the server message.
            dismissProgressDialog();
            if(result != null && result.isResponseOK())
            {
                if(result.flag == 0)
                {
                    checkinBean = result.getBean();
                    bindDetail();
                }
                else
                    ToastUtil.showShort(OutCheckingDetailActivity.this,
                                        result.getResMessage());
            }
            else
                ToastUtil.showShort(OutCheckingDetailActivity.this,
                                    getResources().getString(R.string.net_disconnect));
        }
    };

    /**
     * bind data
     */
    private void bindDetail()
    {
        nameText.setText(checkinBean.getName());
        uploadDateText.setText(checkinBean.getTime());
        locationText.setText(checkinBean.getAddress());
        explainText.setText(checkinBean.getSubject());
        customerText.setText(checkinBean.getPmpCustomer());
        orgText.setText(checkinBean.getPmpOrg());
        dateText.setText(checkinBean.getGap());
        reasonText.setText(checkinBean.getReason());
        projectText.setText(checkinBean.getPmpName());

        // set picture
        String url = checkinBean.getLegworkurl();
        // Only a URL containing "|" is parsed, and substring(5) needs at least five characters. If
        // the text from index 5 on has no "http", the last character is dropped: "httpA|" gives
        // "httpA". Otherwise everything from the character before the last "http" is dropped:
        // "httpA|httpB" has its last "http" at 6, giving substring(0, 5) = "httpA".
        if(!StringUtils.isNullOrEmpty(url) && url.contains("|"))
        {
            final String imageUrl;
            String oriImage = url.substring(5);
            if(!oriImage.contains("http"))
                imageUrl = url.substring(0, url.length() - 1);
            else
                imageUrl = url.substring(0, url.lastIndexOf("http") - 1);
            loadPicture(imageUrl);
        }
    }

    /**
     * 加载图片
     *
     * @param url
     */
    private void loadPicture(final String url)
    {
        // Network and file work run on a new thread; if saving fails the empty path skips decoding
        // and the photo is never shown.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ImageLoaderUtil.downloadUrlToStream(url, baos);
                // Returns the decrypted file path, or "" when any exception is thrown.
                String filePath = saveDecryptedImage(baos);
                if(!StringUtils.isNullOrEmpty(filePath))
                {
                    bitmap = BitmapFactory.decodeFile(filePath);
                    // The bitmap is assigned before the message is sent, so the handler sees the
                    // decoded image.
                    imageHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * 保存解密后的图片
     *
     * @param src
     * @return String
     */
    private String saveDecryptedImage(ByteArrayOutputStream src)
    {
        FileOutputStream out = null;
        try
        {
            // Both files use fixed names in the checking directory, so every load overwrites the
            // previous image files.
            File oldFile = new File(CheckinStorage.getCheckingDir(),
                                    "encryptBaseImage.jpg");
            if(!oldFile.exists())
            {
                oldFile.createNewFile();
            }
            File newFile = new File(CheckinStorage.getCheckingDir(),
                                    "encryptTartgetImage.jpg");
            if(!newFile.exists())
            {
                newFile.createNewFile();
            }
            out = new FileOutputStream(oldFile);
            out.write(src.toByteArray(), 0, src.toByteArray().length);
            // Decrypts the downloaded copy into the second file, whose path is what the caller
            // decodes.
            EncryptUtil.decrypt(oldFile.getAbsolutePath(), newFile.getAbsolutePath());
            return newFile.getAbsolutePath();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return "";
        }
        finally
        {
            // Closed in finally so the stream is released on success and on exceptions alike.
            if(out != null)
            {
                try
                {
                    out.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so messages run there and may
     * touch views; the message code is ignored.
     */
    private Handler imageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            photoImage.setVisibility(View.VISIBLE);
            photoImage.setImageBitmap(bitmap);
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Frees the bitmap's pixels when the screen is destroyed; the null check and isRecycled
        // check keep this from running twice.
        if(bitmap != null && !bitmap.isRecycled())
        {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.iv_photo: // 现场照片
                // Before the download finishes the bitmap is null, so taps on the photo do
                // nothing.
                if(bitmap != null)
                    showBigPicture();
                break;
            case R.id.iv_bigPicture_back:
                hideBigPicture();
                break;
            default:
                break;
        }
    }

    /**
     * to show big picture layout
     */
    private void showBigPicture()
    {
        mainLayout.setVisibility(View.GONE);
        bigPictureLayout.setVisibility(View.VISIBLE);
        bigPicture.setImageBitmap(bitmap);
        showingBigPicture = true;
    }

    /**
     * hide big picture layout
     */
    private void hideBigPicture()
    {
        bigPicture.clearColorFilter();
        mainLayout.setVisibility(View.VISIBLE);
        bigPictureLayout.setVisibility(View.GONE);
        showingBigPicture = false;
    }

    @Override
    public void onBackPressed()
    {
        // The back key first closes the full-screen picture and leaves the screen only on a second
        // press.
        if(showingBigPicture)
            hideBigPicture();
        else
            super.onBackPressed();
    }
}
