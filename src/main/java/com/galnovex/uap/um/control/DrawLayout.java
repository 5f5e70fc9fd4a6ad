/*
 * Builds a drawing screen. It inflates a layout holding a DrawView canvas and a toolbar, then
 * wires buttons to open a gallery image, undo, redo, clear, pick a pen colour, toggle a pen-size
 * seek bar and save. After the canvas is laid out, its size is stored in static width/height and
 * passed with the current src to DrawView.init; a picked image is decoded on a background thread,
 * scaled to that size and set on the canvas. Saving writes the canvas bitmap as JPEG under a path
 * derived from src and the "out" property, then returns that path to a DrawLayoutActivity or shows
 * a toast. Properties other than paint-color, out, width and src go to a ThirdControl wrapper.
 */
package com.galnovex.uap.um.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.galnovex.uap.um.activity.DrawLayoutActivity;
import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.control.umdraw.ColorPickerDialog;
import com.galnovex.uap.um.control.umdraw.DrawView;
import com.galnovex.uap.um.control.umdraw.PenSizeView;
import com.galnovex.uap.um.core.OnUMActivityResultListener;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;
import com.galnovex.uap.um.util.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DrawLayout extends LinearLayout implements View.OnClickListener,
		UMControl {

	private ThirdControl mControl = new ThirdControl(this);

	Button btn_open;
	ImageView btn_save;
	ImageView btn_undo;
	ImageView btn_redo;
	ImageView btn_pen;
	ImageView btn_penColor;
	ImageView btn_clear;

	private String save_src;
	private String out_src;
	private String src;

	SeekBar penSizeSb;
	PenSizeView pv;

	private DrawView sf;
	private View view;
	private LayoutInflater mLayoutInflater;
	private Activity context;
	private int specWidth;
	public static int width;
	public static int height;
	public static int ScreenHeight;
	public static int ScreenWidth;
	public static int layoutwidth, layoutheight;

	LinearLayout ll_penSize;

	Drawable tempDr;
	int[] location;
	int tempX, tempY;

	public DrawLayout(Context context) {
		super(context);
		// The context must be an Activity; any other context fails this cast.
		this.context = (Activity) context;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = mLayoutInflater.inflate(
				ResourceUtil.getLayoutId(context, "umdraw_main"), null);
		addView(view);

		// Runs during construction, before any property is set, so the first canvas init sees a
		// null src.
		onCreate();
	}

	protected void onCreate() {
		sf = (DrawView) view.findViewById(ResourceUtil.getId(context, "myView"));

		requestLayout();
		ViewTreeObserver vto = sf.getViewTreeObserver();
		// The listener removes itself on its first call, so each onCreate call triggers exactly
		// one init with the src current at layout time.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				sf.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				// These fields are static and shared by every instance; the last layout wins, and
				// getBm scales picked images to them.
				width = sf.getWidth();
				height = sf.getHeight();
				sf.width = width;
				sf.height = height;
				sf.init(width, height, src);
			}
		});

		// Calling onCreate again (from setProperty "src") repeats initView, which rebinds every
		// listener and resets the seek bar to 10.
		initView();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each toolbar button gets a height of one sixth of the offered width, e.g. 720 px gives
		// 120 px; the buttons exist because initView ran in the constructor.
		specWidth = MeasureSpec.getSize(widthMeasureSpec);
		setLayoutParams(btn_clear);
		setLayoutParams(btn_penColor);
		setLayoutParams(btn_pen);
		setLayoutParams(btn_save);
		setLayoutParams(btn_redo);
		setLayoutParams(btn_undo);

	}

	private void initView() {

		// Each tool has a normal and a pressed image ID, combined below into a state selector over
		// white.
		int back_nor = BitmapUtil.getImageResourceIDByImageFileName(context,
				"back_normal");
		int back_pre = BitmapUtil.getImageResourceIDByImageFileName(context,
				"back_pressed");
		int color_nor = BitmapUtil.getImageResourceIDByImageFileName(context,
				"color_normal");
		int color_pre = BitmapUtil.getImageResourceIDByImageFileName(context,
				"color_pressed");
		int eraser_nor = BitmapUtil.getImageResourceIDByImageFileName(context,
				"eraser_normal");
		int eraser_pre = BitmapUtil.getImageResourceIDByImageFileName(context,
				"eraser_pressed");
		int fresh_nor = BitmapUtil.getImageResourceIDByImageFileName(context,
				"fresh_normal");
		int fresh_pre = BitmapUtil.getImageResourceIDByImageFileName(context,
				"fresh_pressed");
		int line_nor = BitmapUtil.getImageResourceIDByImageFileName(context,
				"line_normal");
		int line_pre = BitmapUtil.getImageResourceIDByImageFileName(context,
				"line_pressed");
		int save_nor = BitmapUtil.getImageResourceIDByImageFileName(context,
				"save_normal");
		int save_pre = BitmapUtil.getImageResourceIDByImageFileName(context,
				"save_pressed");

		btn_open = (Button) view.findViewById(ResourceUtil.getId(context,
				"openPic"));
		btn_undo = (ImageView) view.findViewById(ResourceUtil.getId(context,
				"undo"));
		btn_undo.setBackgroundDrawable(BitmapUtil.createSelector(context,
				back_nor, back_pre, Color.WHITE));
		btn_redo = (ImageView) view.findViewById(ResourceUtil.getId(context,
				"redo"));
		btn_redo.setBackgroundDrawable(BitmapUtil.createSelector(context,
				fresh_nor, fresh_pre, Color.WHITE));
		btn_save = (ImageView) view.findViewById(ResourceUtil.getId(context,
				"savePic"));
		btn_save.setBackgroundDrawable(BitmapUtil.createSelector(context,
				save_nor, save_pre, Color.WHITE));
		btn_pen = (ImageView) view.findViewById(ResourceUtil.getId(context,
				"pen"));
		btn_pen.setBackgroundDrawable(BitmapUtil.createSelector(context,
				line_nor, line_pre, Color.WHITE));
		btn_penColor = (ImageView) view.findViewById(ResourceUtil.getId(
				context, "penColor"));
		btn_penColor.setBackgroundDrawable(BitmapUtil.createSelector(context,
				color_nor, color_pre, Color.WHITE));
		btn_clear = (ImageView) view.findViewById(ResourceUtil.getId(context,
				"clear"));
		btn_clear.setBackgroundDrawable(BitmapUtil.createSelector(context,
				eraser_nor, eraser_pre, Color.WHITE));
		btn_open.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");

				// Opening an image requires the host activity to be a UMActivity; request code 10
				// ties this launch to case 10 below.
				UMActivity activity = (UMActivity) context;
				activity.startActivityForResult(i, 10);// 打开相册
				// A new result listener is installed on every click.
				activity.setOnUMActivityResultListener(new OnUMActivityResultListener() {

					@Override
					public void onUMActivityResult(UMActivity activity,
							int requestCode, int resultCode, Intent intent) {
						switch (requestCode) {
						case 10:
							// A cancelled pick is ignored.
							if (resultCode != Activity.RESULT_CANCELED && intent != null) {
								Uri uri = intent.getData();// 得到Uri
								if (uri != null) {
									getBm(uri);
								}
							}

							break;

						default:
							break;
						}
					}
				});

			}
		});

		btn_undo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sf.undo();
			}
		});
		btn_redo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sf.redo();
			}
		});
		btn_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				savePic();
			}
		});
		btn_pen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkVisitable();
			}
		});
		btn_clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sf.clear();
			}
		});
		btn_penColor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openColorPickDialog();
			}
		});

		ll_penSize = (LinearLayout) view.findViewById(ResourceUtil.getId(
				context, "ll_pen"));
		pv = (PenSizeView) view.findViewById(ResourceUtil.getId(context,
				"penSizeIv"));
		penSizeSb = (SeekBar) view.findViewById(ResourceUtil.getId(context,
				"penSizeSb"));
		// Pen size ranges from 0 to 80 and starts at 10; progress goes unchanged to both the
		// preview and the canvas.
		penSizeSb.setMax(80);
		penSizeSb.setProgress(10);
		penSizeSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				pv.setPaintSize(progress);
				sf.setSize(progress);
			}
		});
	}

	private void setLayoutParams(View view) {
		// The height is derived from specWidth, so it must run after specWidth is set in
		// onMeasure; the cast assumes an ImageView.
		view.getLayoutParams().height = specWidth / 6;
		((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
	}

	private void checkVisitable() {
		if (ll_penSize.getVisibility() == View.GONE) {
			// bringToFront makes the panel draw above the canvas when it is shown.
			ll_penSize.bringToFront();
			ll_penSize.setVisibility(View.VISIBLE);
		} else {
			ll_penSize.setVisibility(View.GONE);
		}
	}

	private void openColorPickDialog() {
		// The dialog always opens on blue, whatever the current pen colour; a chosen colour
		// updates both the size preview and the canvas.
		ColorPickerDialog colorPickerDialog = new ColorPickerDialog(context,
				new ColorPickerDialog.OnColorChangedListener() {
					@Override
					public void colorChanged(int color) {
						pv.setPaintColor(color);
						sf.setColor(color);
					}
				}, Color.BLUE);
		colorPickerDialog.show();
	}

	private void savePic() {
		Bitmap map = sf.getBitmap();
		// Computes the path, writes the JPEG and recycles the bitmap it received.
		boolean save = savePic(map, 800);
		Intent data = new Intent();
		if (save) {
			if (context instanceof DrawLayoutActivity) {
				data.putExtra("out", save_src);
				// On success a DrawLayoutActivity receives result 111 with the saved path under
				// "out" and is finished.
				context.setResult(111, data);
				context.finish();
			} else {
				Toast.makeText(context, "\u4fdd\u5b58\u6210\u529f", Toast.LENGTH_SHORT).show();
			}
		} else {
			if (context instanceof DrawLayoutActivity) {

				data.putExtra("errMsg", "\u4fdd\u5b58\u5931\u8d25");
				// On failure the activity gets result 222 with "errMsg" but is not finished, so
				// the user stays on the screen.
				context.setResult(222, data);
			} else {
				Toast.makeText(context, "\u4fdd\u5b58\u5931\u6557", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The file name is the last '/' segment of src. The folder is out_src, or the app's external
	 * files dir when out_src is empty. A relative result goes under the internal files dir. For
	 * example, src "img/a.jpg" with out "draw" gives "<filesDir>/draw/a.jpg". Without src nothing
	 * is written and the bitmap is left as it is; otherwise it is recycled whether or not the
	 * write succeeds.
	 */
	private boolean savePic(Bitmap bitmap, int SAVE_QUALITY) {
		boolean isSaved = false;
		// Reset first so getProperty("out") yields an empty string after an attempt that writes
		// nothing.
		save_src = "";
		String path;
		String fileName;
		if (src == null) {
			return isSaved;
		}
		if (src.contains("/")) {
			String[] names = src.split("/");
			// split drops trailing empty strings, so "img/a.jpg" gives "a.jpg" and "img/" gives
			// "img".
			fileName = names[(names.length - 1)].toString();
		} else {
			fileName = src;
		}

		if (TextUtils.isEmpty(out_src)) {
			// The chosen directory is stored in out_src, so later saves reuse it.
			out_src = context.getExternalFilesDir(null).toString();
		}
		path = out_src.trim();
		save_src = path + "/" + fileName;
		// The relative check runs on the combined path, so an out value without a leading slash
		// puts the file under the internal files dir.
		if (!save_src.startsWith("/")) {
			path = this.context.getFilesDir().getAbsolutePath();
			if (!path.endsWith("/")) {
				path = path + "/";
			}
			save_src = (path + save_src);
		}
		File avatarFile = new File(save_src);
		File parentDir = avatarFile.getParentFile();
		// A failure to create the folders surfaces as an IOException from FileOutputStream below,
		// which is caught and gives false.
		parentDir.mkdirs();
		FileOutputStream fos = null;
		try {
			// A null bitmap yields false without throwing.
			if ((avatarFile != null) && (bitmap != null)) {
				fos = new FileOutputStream(avatarFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
				fos.flush();
				fos.close();
				isSaved = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs on both success and failure, so the caller must not draw this bitmap again.
			if ((bitmap != null) && (!bitmap.isRecycled())) {
				bitmap.recycle();
			}
		}
		return isSaved;
	}

	private void getBm(final Uri uri) {

		AsyncTask<Void, Void, Bitmap> at = new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bm = null;
				// Resolves the picked Uri to a file path through the MediaStore DATA column; a
				// null cursor, a missing column, an empty cursor or a null path all yield null.
				String[] imgs = { MediaStore.Images.Media.DATA };
				Cursor cursor = context.managedQuery(uri, imgs, null, null,
						null);
				if (cursor == null) {
					return null;
				}
				int index = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index < 0 || !cursor.moveToFirst()) {
					return null;
				}
				String img = cursor.getString(index);
				if (img == null) {
					return null;
				}
				File file = new File(img);
				// If the file is missing, bm stays null and the canvas is left unchanged.
				if (file.exists()) {
					Bitmap temp = BitmapUtil.loadFromSdCard(img);
					// Scales to the canvas size recorded at layout; ScreenHeight and ScreenWidth
					// then hold the scaled size.
					bm = BitmapUtil.zoomBitmap(temp, width, height);
					ScreenHeight = bm.getHeight();
					ScreenWidth = bm.getWidth();
				}
				return bm;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// Runs on the UI thread, which is why the bitmap is set on the canvas here rather
				// than in doInBackground.
				if (result != null) {
					sf.setBitmap(result);
				}
			}

		};
		at.execute();
	}

	boolean isExit = false;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * A first call shows a toast and arms a 2000 ms window; a second call inside that window sends
	 * the user home and ends the process.
	 */
	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(context, "\u518d\u6309\u4e00\u6b21\u9000\u51fa", Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			context.startActivity(intent);
			System.exit(0);
		}
	}

	@Override
	public void setProperty(String key, String value) {
		// Unlike the other keys, this match is case-sensitive; Color.parseColor throws
		// IllegalArgumentException on an unknown colour string.
		if (key.equals("paint-color")) {
			int penColor = Color.parseColor(value);
			sf.setColor(penColor);
			pv.setPaintColor(penColor);
		} else if (key.equalsIgnoreCase("out")) {
			out_src = value;
		} else if (key.equalsIgnoreCase("width")) {
			// The width is applied to the inflated child layout, not to this view.
			view.getLayoutParams().width = UMAttributeHelper.getSize(value);
		} else if (key.equalsIgnoreCase("src")) {
			src = value;
			// sf is set by the constructor, so setting src reruns onCreate and the canvas is
			// re-initialised with the new src after the next layout.
			if (sf != null) {
				onCreate();
			}
		} else {
			mControl.setProperty(key, value);
		}

	}

	@Override
	public void setProperty(UMAttributeSet attrs) {
		if (attrs.containsKey("height")) {
		}
		// The whole set goes to the wrapper; keys such as src or out inside it are not applied by
		// this class.
		mControl.setProperty(attrs);

	}

	@Override
	public String getProperty(String key) {
		// "out" returns the last computed save path: null before any save, empty after a save
		// without src.
		return key.equals("out") ? save_src : mControl.getProperty(key);
	}

	@Override
	public void init() {
		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}

	@Override
	public void setEvent(String name, OnEventListener listener) {

	}

	@Override
	public String getAllProperty() {
		// Always returns null.
		return null;
	}

}
