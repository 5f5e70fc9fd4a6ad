/*
 * Application subclass that, at startup, reads the "ishttps" preference, primes the app's shared
 * singletons and configures Universal Image Loader. The display overloads forward to that loader,
 * optionally building options from a default image resource. It also keeps activities, held by
 * soft references and keyed by caller-supplied hash codes, so exit can finish each one still
 * reachable. The static instance is set in onCreate.
 */
package com.galnovex.uap.um.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.control.UMProgressDialog;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UAPMobileApplication extends Application {
	private static UAPMobileApplication instance;
	private ImageLoader imageLoader;
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The flag is stored as a string; only "true", in any case, enables HTTPS, and a missing
		// value defaults to "false".
		boolean isHttps = "true".equalsIgnoreCase(this.getSharedPreferences("umservice_configure", Context.MODE_PRIVATE).getString("ishttps", "false"));
		ApplicationContext.setHttps(isHttps);
		ApplicationContext.getCurrent(this);
		UMProgressDialog.getInstance(this);
		imageLoader = ImageLoader.getInstance();
		initImageLoader(getApplicationContext());
	}
	public void initImageLoader(Context context) {

		// Thread priority 3, one cached size per image in memory, MD5-named disk files, and LIFO
		// ordering so the most recently requested image loads first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
        .threadPriority(3)
        .denyCacheImageMultipleSizesInMemory()
        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .build();
		ImageLoader.getInstance().init(config);
	}
	public void display(String uri, ImageView imageView,int defaultImage){
		imageLoader.displayImage(uri, imageView, DisplayImageOptionsUnits.getIns().displayImageOptions(defaultImage));
	}
	public void display(String uri, ImageView imageView){
		imageLoader.displayImage(uri, imageView);
	}
	public void display(String uri, ImageView imageView,ImageLoadingListener listener){
		imageLoader.displayImage(uri, imageView, listener);
	}
	public void clearImageLoader(){
		imageLoader.clearMemoryCache();
		imageLoader.clearDiskCache();
	}
	public void display(String uri, ImageView imageView,int defaultImage, ImageLoadingListener listener){
		imageLoader.displayImage(uri, imageView, DisplayImageOptionsUnits.getIns().displayImageOptions(defaultImage),listener);
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	private Map<Integer,SoftReference<Activity>> activityList = new HashMap<Integer,SoftReference<Activity>>();
	public static UAPMobileApplication getInstance(){
		// If onCreate has not yet run, a new object is built here; onCreate is not called on it,
		// so its imageLoader field stays unset.
		if (instance == null){
			instance = new UAPMobileApplication();
		}
		return instance;
	}
	public void addActivity(int hashCode,Activity activity){
		SoftReference<Activity> act = new SoftReference<Activity>(activity);
		// A repeated hash code replaces the earlier entry, and the soft reference lets the
		// activity be garbage-collected.
		activityList.put(hashCode, act);
	}
	public void removeActivity(int hashCode){
		if (activityList.containsKey(hashCode)){
			activityList.remove(hashCode);
		}
	}
	public void exit(){
		Iterator<Integer> iter = activityList.keySet().iterator();
		// Entries are not removed here, and activities whose reference was cleared are skipped.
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
