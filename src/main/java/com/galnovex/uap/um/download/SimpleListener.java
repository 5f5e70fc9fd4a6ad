/*
 * Turns Downloader progress events into JSON calls on a ServiceCallback. When the args set
 * writeConfig to "true", it also records in the umservice_configure preferences whether the file
 * named by args has finished. The flag under the upper-cased filename becomes false when a
 * download begins and true when it completes, so it stays false after a pause or failure. Either
 * constructor argument may be null, and the part that needs it is then skipped.
 */
package com.galnovex.uap.um.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.service.ServiceCallback;

import org.json.JSONObject;

/**
 * 当下载前，下载中，下载完成的回调处理函数
 * @see Downloader
 */
public class SimpleListener implements DownloadProgressListener{
	private ServiceCallback cbObject = null;
	private UMEventArgs args = null;
	public SimpleListener(){};
	public SimpleListener(UMEventArgs args, ServiceCallback cbObject){
		this.cbObject = cbObject;
		this.args = args;
	}
	@Override
	public void onBeforeDownload(String url) {
		if(args != null){//写入配置信息
			if("true".equals(args.getString("writeConfig"))){
				SharedPreferences prefs = args.getUMActivity().getSharedPreferences("umservice_configure", Context.MODE_PRIVATE);
				Editor editor = prefs.edit();
				editor.putString(args.getString("filename").toUpperCase(), "false");
				editor.commit();
			}
		}
	}
	@Override
	public void updateDownloading(int event,long current, long total,
			double speed, double elapsed) {
		if(cbObject != null){
			try {
				JSONObject obj = new JSONObject();
				obj.put("fileSize",total);
				// Whole-number percentage by integer division, e.g. 2500 of 10000 gives 25.
				obj.put("percent",current*100/total);
				// status is the Downloader event code as text, so listeners can tell a running
				// update from a pause.
				obj.put("status", event+"");
				if(args != null){
					obj.put("filename", args.getString("filename"));
					obj.put("url", args.getString("url"));
					obj.put("filepath",args.getString("locate"));
				}
				cbObject.execute(obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onDownloaded(String savePath) {
		if(args != null){//写入配置信息
			if("true".equals(args.getString("writeConfig"))){
				SharedPreferences prefs = args.getUMActivity().getSharedPreferences("umservice_configure", Context.MODE_PRIVATE);
				Editor editor = prefs.edit();
				editor.putString(args.getString("filename").toUpperCase(), "true");
				editor.commit();
			}
		}
		if(cbObject != null){
			try {
				JSONObject obj = new JSONObject();
				obj.put("isfinish", true);
				obj.put("savePath", savePath);
				if(args != null){
					obj.put("filename", args.getString("filename"));
					obj.put("url", args.getString("url"));
					obj.put("filepath",args.getString("locate"));
				}
				// path repeats savePath, so callers reading either key get the saved file.
				obj.put("path",savePath);
				cbObject.execute(obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
}
