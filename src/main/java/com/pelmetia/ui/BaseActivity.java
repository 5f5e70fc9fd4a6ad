/*
 * Base for the app's screens. onCreate copies a zip archive to external storage and unzips it in
 * the background. A single, lazily created loading dialog can be shown and hidden with changing
 * text.
 */
package com.pelmetia.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.pelmetia.config.AppConfig;
import com.pelmetia.ui.widget.LoadingDialog;
import com.pelmetia.util.FileUtils2;
import com.pelmetia.util.ZipUtil;

/**
 * 其它Activity的基本类
 */
public class BaseActivity extends Activity {
	protected TextView mBackButton;
	protected Context mContext;
	protected Button mSelectButton;
	protected LoadingDialog mLoadingDialog;
	protected TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		// The copy runs on the main thread and ends before the unzip task starts; nothing waits
		// for the unzip to finish.
		CopyZip();
		Decompreszip();

	}

	/**
	 * 把压缩包拷贝到 sdpath
	 */
	private void CopyZip() {
		final String  sdpath= AppConfig.sdDir + AppConfig.zipFileName;
		try {
			FileUtils2.copyZipFile(mContext, sdpath);


		} catch (Exception e) {
			// A failed copy is printed and ignored, and the unzip still runs.
			e.printStackTrace();
		}
	}
	public void Decompreszip(){
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				final String  sdpath= AppConfig.sdDir +AppConfig.zipFileName;
				System.out.println("sdpath------>" + sdpath);

				ZipUtil.unzip(sdpath );

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}
		}.execute();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void  dismissDialog(){
		if(mLoadingDialog!=null&& mLoadingDialog.isLoadingShowing()){
			mLoadingDialog.dismissLoading();
		}
	}
	public void showDialog(String text){
			// Needs mContext, which is set in onCreate, and shows nothing while finishing. The
			// first call creates the dialog; later calls reuse it with new text.
			if (!((Activity) mContext).isFinishing()) {
				if (mLoadingDialog==null) {
					mLoadingDialog=new LoadingDialog(this,text);
				}else{
					mLoadingDialog.setLoadingText(text);
				}
				mLoadingDialog.showLoading();
			}

	}

}
