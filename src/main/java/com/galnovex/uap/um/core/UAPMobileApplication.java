package com.galnovex.uap.um.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.a.a.b.c_2;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.d.a_2;
import com.nostra13.universalimageloader.core.d_2;
import com.nostra13.universalimageloader.core.e_2;
import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.control.UMProgressDialog;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UAPMobileApplication extends Application {
	private static UAPMobileApplication instance;
	private d_2 imageLoader;
	@Override
	public void onCreate() {
		super.onCreate();
		boolean isHttps = "true".equalsIgnoreCase(this.getSharedPreferences("umservice_configure", 0).getString("ishttps", "false"));
		ApplicationContext.setHttps(isHttps);
		ApplicationContext.getCurrent(this);
		UMProgressDialog.getInstance(this);
		imageLoader = d_2.a();
		initImageLoader(getApplicationContext());
	}
	public void initImageLoader(Context context) {

		e_2 config = new e_2.a_2(context)
        .b(3)
        .a()
        .a(new c_2())
        .a(QueueProcessingType.LIFO)
        .b();
		d_2.a().a(config);
	}
	public void display(String uri, ImageView imageView,int defaultImage){
		imageLoader.a(uri, imageView, DisplayImageOptionsUnits.getIns().displayImageOptions(defaultImage));
	}
	public void display(String uri, ImageView imageView){
		imageLoader.a(uri, imageView);
	}
	public void display(String uri, ImageView imageView,a_2 listener){
		imageLoader.a(uri, imageView, listener);
	}
	public void clearImageLoader(){
		imageLoader.c();
		imageLoader.e();
	}
	public void display(String uri, ImageView imageView,int defaultImage, a_2 listener){
		imageLoader.a(uri, imageView, DisplayImageOptionsUnits.getIns().displayImageOptions(defaultImage),listener);
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	private Map<Integer,SoftReference<Activity>> activityList = new HashMap<Integer,SoftReference<Activity>>();
	public static UAPMobileApplication getInstance(){
		if (instance == null){
			instance = new UAPMobileApplication();
		}
		return instance;
	}
	public void addActivity(int hashCode,Activity activity){
		SoftReference<Activity> act = new SoftReference<Activity>(activity);
		activityList.put(hashCode, act);
	}
	public void removeActivity(int hashCode){
		if (activityList.containsKey(hashCode)){
			activityList.remove(hashCode);
		}
	}
	public void exit(){
		Iterator<Integer> iter = activityList.keySet().iterator();
		while(iter.hasNext()){
			int key = (int)iter.next();
			SoftReference<Activity> act = activityList.get(key);
			if (act!=null){
				if (act.get()!=null){
					act.get().finish();
				}
			}
		}
	}
}
