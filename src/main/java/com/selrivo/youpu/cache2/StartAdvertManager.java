/*
 * Fetches the launch advert and shows it in a dialog over the given activity, at most once per
 * advert id. requestStartAdvert posts to the start-advert URL with forced refresh. If the image is
 * already in the image loader's disk cache, it marks the download done and goes on to
 * checkAndShow; otherwise it only starts the download and records how it ends. On error code 102,
 * loadCachedAdvert reads the cached reply instead. checkAndShow skips ids listed in the
 * comma-separated "_advert_img_id" preference, and showAdvert needs both the advert's show flag
 * and a recorded successful download before it saves the id and posts the dialog.
 */
package com.selrivo.youpu.cache2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.advert.AdvertDialog;
import com.selrivo.youpu.advert.model.AdvertModel;
import com.galnovex.chaoke.base.esn.contants.SpConstants;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.chaoke.base.esn.http.HttpExceptionResult;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.HttpResult;
import com.galnovex.chaoke.base.esn.http.IHttpNewCallback;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.vo.BaseObjResBean;
import com.galnovex.netlibrary.HttpParam;

import java.io.File;
import java.util.HashMap;

/**
 * 开机广告管理类
 */
public class StartAdvertManager {
  private static final String TAG = StartAdvertManager.class.getSimpleName();
  private Activity activity;
  /**
   * Created anew each time the task posted by showAdvert runs, so it holds the most recent dialog.
   */
  AdvertDialog advertDialog;

  public StartAdvertManager(Activity context) {
    activity = context;
  }
  public void  requestStartAdvert(){
    HashMap<String, Object> params = new HashMap<String, Object>();
    HttpParam httpParam = new HttpParam(UrlConsts.GET_START_ADVERT, null, null);
    httpParam.setForceRefresh(true);
    // The reply is requested with NET_AND_SAVE_CACHE; loadCachedAdvert asks for the same URL with
    // ONLY_CACHE.
    HttpManager.doPostAsync(500, httpParam, HttpManager.RequestPolicy.NET_AND_SAVE_CACHE, new IHttpNewCallback() {
      @Override
      public void onStartRequest() {

      }

      @Override
      public void onSuccess(HttpResult result) {
        BaseObjResBean<?> advertResBean = (BaseObjResBean<?>) GsonUtils.toObject(result.getResult(),
                new TypeToken<BaseObjResBean<AdvertModel>>() {}.getType());
        if (advertResBean != null && advertResBean.getData() != null) {
          final AdvertModel advertModel=(AdvertModel) advertResBean.getData();
          if (advertModel.getImgUrl() != null && !TextUtils.isEmpty(advertModel.getImgUrl())) {
              // 图片已在磁盘缓存中
              File cacheFile = ImageLoader.getInstance().getDiskCache().get(advertModel.getImgUrl());

              // When the image is not cached yet, this call never shows the advert even if the
              // download finishes, because the listener only sets ISDOWNLOADSUCCESS for a later
              // showAdvert to read.
              if (cacheFile.exists()) {

                // Set before checkAndShow because showAdvert refuses to display without this flag.
                SharedPreferencesUtil.saveBoolean(activity,SpConstants.AdvertKey.ISDOWNLOADSUCCESS, true);
                checkAndShow(advertModel);
              }else {
                DisplayImageOptions displayImageOptions = ImageLoaderUtil.getSimpleDisplayImageOptions(R.drawable.avatar_default);
                ImageLoader.getInstance().loadImage(advertModel.getImgUrl(), displayImageOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                  @Override
                  public void onLoadingStarted(final String imageUri, View view) {

                  }
                  // Failure and cancel both store false, replacing any true left by an earlier
                  // download.
                  @Override
                   public void onLoadingFailed(final String imageUri, View view, final FailReason failReason) {
                    //下载失败
                    SharedPreferencesUtil.saveBoolean(activity,SpConstants.AdvertKey.ISDOWNLOADSUCCESS, false);
                  }
                  @Override
                  public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {
                    //下载完成
                    SharedPreferencesUtil.saveBoolean(activity,SpConstants.AdvertKey.ISDOWNLOADSUCCESS, true);

                  }
                  @Override
                  public void onLoadingCancelled(final String imageUri, View view) {
                    //取消

                    SharedPreferencesUtil.saveBoolean(activity,SpConstants.AdvertKey.ISDOWNLOADSUCCESS, false);
                  }
                });

              }



          }
        }
      }

      @Override
      public void onError(HttpExceptionResult exception) {
        // Only error code 102 falls back to the cached reply; any other error stores false under
        // REQUESTSUCCESS.
        if (exception.getException().getErrorCode() == 102) { // 加载缓存开机广告
          loadCachedAdvert();
        }else {
          SharedPreferencesUtil.saveBoolean(activity,  SpConstants.AdvertKey.REQUESTSUCCESS, false);
        }
      }
    });
  }


  public  void loadCachedAdvert(){

    HttpParam httpParam = new HttpParam(UrlConsts.GET_START_ADVERT, null, null);
    HttpManager.doPostAsync(httpParam, HttpManager.RequestPolicy.ONLY_CACHE, new IHttpNewCallback() {
      @Override
      public void onStartRequest() {
      }

      @Override
      public void onSuccess(HttpResult result) {
        // A null or empty cached reply, or an advert without an image URL, is ignored.
        if (result.getResult() != null && !TextUtils.isEmpty(result.getResult())) {
          BaseObjResBean<?> advertResBean = (BaseObjResBean<?>) GsonUtils.toObject(result.getResult(),
                  new TypeToken<BaseObjResBean<AdvertModel>>() {}.getType());
          if (advertResBean != null && advertResBean.getData() != null) {
            AdvertModel advert = (AdvertModel) advertResBean.getData();
            if (advert != null && advert.getImgUrl() != null && !TextUtils.isEmpty(advert.getImgUrl())) {
              // Unlike the network path, no disk-cache check is made here, so showing depends on
              // the download flag saved earlier.
              checkAndShow(advert);
            }
          }
        }
      }

      @Override
      public void onError(HttpExceptionResult exception) {
      }
    });
  }
  private void checkAndShow(final AdvertModel advert) {
    boolean isHave=false;
    // Ids of adverts already shown, written by showAdvert in the form "3,7,".
    String StartAdvertImgID = SharedPreferencesUtil.getString(activity, "_advert_img_id", "");
    if (!TextUtils.isEmpty(StartAdvertImgID)) {
      // split drops trailing empty strings, so "3,7," gives ["3","7"]; each part is parsed and
      // compared, e.g. advert 7 sets isHave and is not shown again.
      String[] strings = StartAdvertImgID.split(",");
      if (strings != null && strings.length > 0) {

        for (int i = 0; i < strings.length; i++) {

          if(Integer.parseInt(strings[i])==advert.getAdvId()) {
              isHave=true;
          }
        }
        MLog.i(TAG,"isHave"+isHave);
       if(isHave==false){
           showAdvert(advert, StartAdvertImgID);
         }
      }else {
        // Reached when the stored text holds only separators, e.g. "," splits to an empty array.
        showAdvert(advert, StartAdvertImgID);
      }

    }else {
      // No ids stored yet, so any advert is eligible.
      showAdvert(advert, StartAdvertImgID);
    }


  }


  private void showAdvert(final AdvertModel advert, String StartAdvertImgID) {
    // This is a single flag not tied to an advert id, so it reflects whichever download result was
    // stored last.
    boolean isDownloadSuccess=SharedPreferencesUtil.getBoolean(activity, SpConstants.AdvertKey.ISDOWNLOADSUCCESS, false);
    MLog.i(TAG,"isDownloadSuccess"+isDownloadSuccess);
    if(advert.isShow() && isDownloadSuccess){
      // 记录已展示的广告id
      StartAdvertImgID=StartAdvertImgID+advert.getAdvId()+",";
      SharedPreferencesUtil.saveString(activity, "_advert_img_id", StartAdvertImgID);
      // The isFinishing check happens when the posted task runs on the main thread, not when it is
      // posted.
      YouPuApplication.getMainHandler().post(new Runnable() {
        @Override
        public void run() {
          if(!activity.isFinishing()) {
            advertDialog = new AdvertDialog(activity);
            advertDialog.showDialog();
            advertDialog.show(advert);
            MLog.i(TAG,"弹框了");
          }

        }
      });

    }

  }

}
