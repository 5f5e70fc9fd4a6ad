/*
 * Shows a single image inside a LinearLayout, using either a static image view (UMStativeImage) or
 * an animated GIF view (UMGif) as its only child. Property changes arrive through setProperty: src
 * is kept here, optionally evaluated as an expression, and passed to makSrc, which picks static or
 * GIF loading from the path. Changes to round, zoom and roundstyle adjust staImage and then replay
 * src so the image is redrawn. GIF paths resolve to a bundled resource when possible, otherwise to
 * an HTTP download on an AsyncTask. Most other properties, events and binders are delegated to
 * ThirdControl.
 */
package com.galnovex.uap.um.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMImageBinder;
import com.galnovex.uap.um.control.image.UMGif;
import com.galnovex.uap.um.control.image.UMStativeImage;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.lexer.UMParser;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint("NewApi")
public class UMImage extends LinearLayout  implements UMControl, IBindingAble {
	/**
	 * Static, so it is shared by every instance; loadImage sets it to true on each static load,
	 * and nothing here resets it.
	 */
	public static boolean source = false;
	private UMStativeImage staImage = null;
	private UMGif gifImage = null;
	private String mSrc;
	private boolean visible = true;
	Bitmap bp = null;
	float scaleWidth = 0;
	float scaleHeight = 0;
	boolean num = false;
	private String mPath = null;
	private int roundsize = 0;
	/**
	 * Set by loadGifImage and cleared by loadImage; while true, scaletype, zoom and roundstyle
	 * leave staImage untouched, and a finished download is shown only if it is still true.
	 */
	private boolean isGif = false;
	private Context mContext;
	private int imgId;
	ThirdControl mControl;// 用于去设置所有属性
	/**
	 * Becomes "normal" once any imagestyle value is set, after which makSrc loads ".gif" paths as
	 * static images.
	 */
	private String imagestyle = "";
	/**
	 * The download task is started with this field rather than with getGifByNet's argument, so
	 * loadGifImage assigns it before calling.
	 */
	private String gifUrl = "";

	public UMImage(Context context) {
		super(context);
		mControl = new ThirdControl(this);
		this.mContext = context;
		// Created up front so round, errimage and scaletype can be applied before any src;
		// gifImage is only created when a GIF path is loaded.
		staImage = new UMStativeImage(context);
	}

	@Override
	public void init() {
		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}

	/**
	 * 设置Layout大小
	 * 
	 * @param width
	 * @param height
	 */
	public void setUMImageSize(int width, int height) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, height);
		setLayoutParams(params);
	}

	public boolean isUMImageVisible() {
		return visible;
	}

	/**
	 * 是否展示图片控件
	 * 
	 * @param visible
	 */
	public void setUMImageVisible(boolean visible) {
		// Only this method updates the flag; the display and visible properties change visibility
		// without touching it.
		this.visible = visible;
		if (!visible)
			setVisibility(View.INVISIBLE);
		else
			setVisibility(View.VISIBLE);
	}

	private void setBorder() {
		if (!getProperty("border-radius").isEmpty()) {
			setProperty("border-radius", getProperty("border-radius"));
		}
		if (!getProperty("border-top-width").isEmpty()) {
			setProperty("border-top-width", getProperty("border-top-width"));
		}
		if (!getProperty("border-bottom-width").isEmpty()) {
			setProperty("border-bottom-width",
					getProperty("border-bottom-width"));
		}
		if (!getProperty("border-left-width").isEmpty()) {
			setProperty("border-left-width", getProperty("border-left-width"));
		}
		if (!getProperty("border-right-width").isEmpty()) {
			setProperty("border-right-width", getProperty("border-right-width"));
		}

		if (!getProperty("border-top-color").isEmpty()) {
			setProperty("border-top-color", getProperty("border-top-color"));
		}
		if (!getProperty("border-bottom-color").isEmpty()) {
			setProperty("border-bottom-color",
					getProperty("border-bottom-color"));
		}
		if (!getProperty("border-left-color").isEmpty()) {
			setProperty("border-left-color", getProperty("border-left-color"));
		}
		if (!getProperty("border-right-color").isEmpty()) {
			setProperty("border-right-color", getProperty("border-right-color"));
		}
	}

	@Override
	public void setProperty(String name, String value) {
		// src 不交给 mControl，而是自己保存起来
		if (name.equalsIgnoreCase("src")) {
			mSrc = value;
			if (getContext() instanceof UMActivity) {
				UMParser parser = new UMParser();
				String returnValue = parser.parseExpr(value, (UMActivity) getContext());
				makSrc(returnValue);
			} else {
				makSrc(value);
			}
		} else if (name.equalsIgnoreCase("round")||name.equalsIgnoreCase("border-radius")) {
			// Example: width 100, height 60 and value 20 gives 20 < 50 and 20 < 30, so style 1
			// (rounded rectangle); value 30 fails 30 < 30, so style 2 (circle).
			int width = UMAttributeHelper.getSize(mControl
					.getProperty("width")); // 获取该组件宽高，比较roundsize和一半的宽高
			int height = UMAttributeHelper.getSize(mControl
					.getProperty("height")); // 以决定圆角样式
			staImage.roundsize = UMAttributeHelper.getSize(value);
			if (staImage.roundsize < width / 2
					&& staImage.roundsize < height / 2) {
				staImage.roundstyle = 1;
			} else {
				staImage.roundstyle = 2;
			}
			staImage.setProperty("round", value);
			reloadSrc();
		} else if (name.equalsIgnoreCase("display")) {
			// Values other than "none" and "block" are ignored.
			if (value.equals("none")) {
				setVisibility(View.GONE);
			}
			if (value.equals("block")) {
				setVisibility(View.VISIBLE);
			}
		} else if (name.equalsIgnoreCase("visible")) {
			// Anything but "true" (case-insensitive) hides the view with INVISIBLE, so it keeps
			// its layout space.
			if (Boolean.parseBoolean(value)) {
				setVisibility(View.VISIBLE);
			} else {
				setVisibility(View.INVISIBLE);
			}
		} else if (name.equalsIgnoreCase("scaletype")) {
			if (!isGif) {
				// Makes staImage the only child, replacing a GIF view if one was shown.
				this.removeAllViews();
				this.addView(staImage, new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
				staImage.setProperty(name, value);
			}
		} else if (name.equalsIgnoreCase("zoom")) {
			if (!isGif) {
				staImage.zoom = Boolean.parseBoolean(value);
				reloadSrc();
			}
		} else if (name.equalsIgnoreCase("roundstyle")) {
			if (!isGif) {
				// Values other than Circle and RoundRect change nothing here; every value is still
				// stored in mControl below, so getProperty can report it.
				if (value.equalsIgnoreCase("Circle")) {
					staImage.roundstyle = 2;
					reloadSrc();
				}
				if (value.equalsIgnoreCase("RoundRect")) {
					staImage.roundstyle = 1;
					reloadSrc();
				}
			}
			mControl.setProperty(name, value);
		} else if (name.equalsIgnoreCase("imagestyle")) {
			// Nothing is reloaded here, so this takes effect only at the next makSrc call.
			imagestyle = "normal"; // 此方法只为运行时出现或不出现GIF动图
		} else if (name.equalsIgnoreCase("errimage")) {
			staImage.setErrimage(value);
		}else {
			mControl.setProperty(name, value);
		}			
	}

	private void reloadSrc() {
		// Falls back to mControl's src when none was set through this class, and goes through
		// setProperty so the expression parsing is applied again.
		setProperty("src", mSrc != null ? mSrc : mControl.getProperty("src"));
	}

	/**
	 * 设置图片填充方式
	 * 
	 * @param type
	 *            图片填充方法常量值
	 */
	public void setScaleType(android.widget.ImageView.ScaleType type) {
		staImage.setScaleType(type);
	}

	/**
	 * 直接装载Bitmap到图片控件。
	 * 
	 * @param btm
	 *            Bipmap实例。
	 */
	public void setImageBitmap(Bitmap btm) {
		staImage.setImageBitmap(btm);
	}

	public void setImageURI(Uri uri) {
		staImage.setImageURI(uri);
	}

	/**
	 * 按路径装载图片，GIF 单独处理。
	 * 
	 * @param string
	 *            图片路径。
	 */
	public void makSrc(String string) {
		com.galnovex.uap.um.log.Log.d("UMImage", ">>> " + staImage.hashCode()
				+ " - " + string);
		// A null or empty path goes to BitmapUtil.setImageLoader, while mPath and the child views
		// stay unchanged.
		if (TextUtils.isEmpty(string)) {
			BitmapUtil.setImageLoader(staImage, string, getContext());
		} else {
			mPath = string.trim();
			// The check runs on the trimmed path and ignores case, so "a.GIF " counts as a GIF.
			if (mPath.toLowerCase().endsWith(".gif")
					&& !"normal".equals(imagestyle)) {
				loadGifImage();
			} else {
				loadImage();
			}
		}
	}

	private void loadImage() {
		BitmapUtil.displayImage(staImage, mPath, mContext);
		// Replaces any GIF view with staImage.
		removeAllViews();
		addView(staImage, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		isGif = false;
		source = true;

	}

	private void loadGifImage() {
		imgId = BitmapUtil.getImageResourceIDByImageFileName(getContext(), mPath);
		// An id of 0 means no bundled resource matched the file name, so the path is fetched over
		// HTTP instead.
		if (imgId != 0) {
			isGif = true;
			gifImage = new UMGif(mContext);
			gifImage.setGifImage(imgId);
			removeAllViews();
			addView(gifImage, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		}

		else {
			// Until the download completes, the previously shown child stays on screen.
			isGif = true;
			gifImage = new UMGif(mContext);
			gifUrl = mPath;
			getGifByNet(mPath);

		}
	}

	private void getGifByNet(String path) {
		AsyncTask<Object, Void, InputStream> asyncTask = new AsyncTask<Object, Void, InputStream>() {
			String url = "";

			@Override
			protected InputStream doInBackground(Object... params) {
				InputStream inputStream = null;
				// Stored so onPostExecute can compare the finished URL with the current path.
				url = params[0].toString();
				HttpGet get = new HttpGet(url);
				HttpClient httpclient = new DefaultHttpClient();
				try {
					HttpResponse response = httpclient.execute(get);
					// Only status 200 yields a stream, and the whole body is buffered in memory;
					// other statuses and exceptions return null, so nothing is shown.
					if (response.getStatusLine().getStatusCode() == 200) {
						inputStream = new ByteArrayInputStream(
								EntityUtils.toByteArray(response.getEntity()));
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The connection can be shut down here because the body has already been
					// copied into a byte array.
					httpclient.getConnectionManager().shutdown();
				}

				return inputStream;
			}

			@Override
			public void onPostExecute(InputStream inputStream) {
				// Runs on the UI thread; the url and isGif checks keep a slow download for an
				// earlier src from replacing a newer image.
				if (inputStream != null && isGif && url.equals(mPath)) {
					UMGif gif = new UMGif(mContext);
					gif.setGifImage(inputStream);
					removeAllViews();
					addView(gif, LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
				}
			}
		};

		// From API 11, the thread pool lets downloads run in parallel instead of queuing behind
		// other AsyncTasks.
		if (Build.VERSION.SDK_INT >= 11) {
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gifUrl);
		} else {
			asyncTask.execute(gifUrl);
		}
	}

	@Override
	public void setProperty(UMAttributeSet attrs) {
		// display and visible are applied to this view directly, then the full set is still handed
		// to mControl.
		if (attrs.containsKey("display")) {
			setProperty("display", attrs.get("display"));
		}
		if (attrs.containsKey("visible")) {
			setProperty("visible", attrs.get("visible"));
		}
		mControl.setProperty(attrs);
	}

	@Override
	public String getProperty(String name) {
		// Returns the raw, unevaluated src; unlike setProperty, this match is case-sensitive.
		if (name.equals("src")) {
			return mSrc;
		} else
			return mControl.getProperty(name);
	}

	@Override
	public void setEvent(String id, OnEventListener handler) {
		mControl.setEvent(id, handler);
	}

	public Drawable getDrawable() {

		// Comes from the static view only, even while a GIF child is shown.
		return staImage.getDrawable();
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

	/**
	 * 设置图片TAG
	 * 
	 * @param tag
	 */
	public void setImageTag(String tag) {
		// Only the static view receives the tag.
		if (this.staImage != null) {
			this.staImage.setTag(tag);
		}
	}

	 @Override
	public IBinder getBinder(boolean createWhenNull) {
		// Binders are created and held by mControl with UMImageBinder as the binder type.
		return mControl.getBinder(this, UMImageBinder.class, createWhenNull);
	}

	@Override
	public IBinder getBinder() {
		return mControl.getBinder(this, UMImageBinder.class);
	}

	@Override
	public void setBinder(IBinder binder) {
		mControl.setBinder(binder);
	}

}
