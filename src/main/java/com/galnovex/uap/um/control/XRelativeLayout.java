/*
 * A RelativeLayout control with a transparent background that forwards most configuration to a
 * ThirdControl. Alignment keys are dropped, and "roundstyle" injects a border radius of 10 before
 * the key itself is forwarded. From a bulk attribute set it parses background, color, font-size,
 * border-color and border-width into fields. Some of those keys are removed from the set and
 * others stay in it for mControl. DrawRound, when called, fills a rounded rectangle with paint,
 * whose colour follows the "background" attribute.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.third.ThirdControl;

public class XRelativeLayout extends RelativeLayout implements UMControl{

	private Paint paint = new Paint();
	private int color = 0xff888888;
	/**
	 * Starts true and is not changed in this class, so getProperty("roundstyle") answers "circle".
	 */
	private boolean isRound = true;
	private int linewidth;
	private int bordercolor;
	private int radius = 0;
	private int fontcolor = 0xffffffff;
	private float fontsize = 17;
	private static final int BACKGROUND_COLOR = Color.parseColor(
			"#00000000");
	/**
	 * Key and reported value for the round style: the key is "roundstyle" and the reported value
	 * is "circle".
	 */
	private static final String PANEL_STYLE = "roundstyle";
	private static final String ROUND_DIV = "circle";
	private static final String NONE = "none";

	public XRelativeLayout(Context context) {
		super(context);
		initView();
	}

	public XRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		setBackgroundColor(BACKGROUND_COLOR);
		paint.setColor(color);
		paint.setStrokeWidth(2);// 宽度为2个像素
	}

	/**
	 * Insets the rectangle 1 px horizontally and 2 px vertically, so a 200x100 view gets (1, 2,
	 * 199, 98). A radius of 0 is replaced by 10 and stays 10 afterwards.
	 */
	public void DrawRound(Canvas canvas) {

		float des_left = 1;
		float des_right = getWidth() - 1;
		float des_bottom = getHeight() - 2;
		this.setBackgroundColor(Color.parseColor(
				"#00000000"));
		if (radius == 0)
			radius = 10;
		RectF roundrect = new RectF(des_left, 2, des_right, des_bottom);
		canvas.drawRoundRect(roundrect, radius, radius, paint);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public void setProperty(String name, String value) {
		if (name.equalsIgnoreCase("halign") || name.equalsIgnoreCase("valign")
				|| name.equalsIgnoreCase("align")) {
			// 无对应属性
		} else {
			// Lowercased only after the alignment check. "layout" and "context" are then ignored.
			name = name.toLowerCase();
			if (name.equals("layout") || name.equals("context")) {

			} else {
				// Any value for "roundstyle" first sends border-radius 10 and then forwards the
				// key with its own value.
				if (name.equalsIgnoreCase(PANEL_STYLE)) {
					mControl.setProperty("border-radius", "10");
				}
				mControl.setProperty(name, value);
			}
		}
	}

	@Override
	public void setProperty(UMAttributeSet attributes) {

		// pop removes the alignment keys, so mControl never receives them.
		attributes.pop("halign");
		attributes.pop("valign");
		attributes.pop("align");

		if (attributes.containsKey(PANEL_STYLE)) {
			// Popped so the bulk call below does not forward it a second time.
			setProperty(PANEL_STYLE, attributes.pop(PANEL_STYLE));
		}
		if (attributes.containsKey("background")) {
			// Read with get, not pop, so "background" and "color" also reach mControl.
			// "font-size", "border-color" and "border-width" are popped and kept only in fields.
			color = Color.parseColor(new String(attributes.get("background")));
			paint.setColor(color);
		}
		if (attributes.containsKey("color")) {
			fontcolor = Color.parseColor(new String(attributes.get("color")));
		}
		if (attributes.containsKey("font-size")) {
			fontsize = UMAttributeHelper
					.getSize(new String(attributes.pop("font-size")));
		}
		if (attributes.containsKey("border-color")) {
			bordercolor = Color.parseColor(new String(attributes
					.pop("border-color")));
		}
		if (attributes.containsKey("border-width")) {
			// Must be a plain integer; "2px" throws NumberFormatException.
			linewidth = Integer.parseInt(attributes.pop("border-width"));
		}
		if (attributes.containsKey("disabled")) {
			// Passes through setProperty(String, String), which forwards it to mControl, and the
			// key also stays in the set sent below.
			setProperty("disabled", attributes.get("disabled"));

		}
		mControl.setProperty(attributes);

	}

	int topwidth = 0;
	int leftwidth = 0;
	int bottomwidth = 0;
	int rightwidth = 0;
	int topcolor = Color.parseColor("#00000000");
	int leftcolor = Color.parseColor("#00000000");
	int bottomcolor = Color.parseColor("#00000000");
	int rightcolor = Color.parseColor("#00000000");

	protected ThirdControl mControl = new ThirdControl(this);

	@Override
	public void setEvent(String name, OnEventListener listener) {
		mControl.setEvent(name, listener);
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
	public String getProperty(String name) {
		if (name.equalsIgnoreCase(PANEL_STYLE))
			return isRound ? ROUND_DIV : NONE;
		else
			return mControl.getProperty(name);
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

	String value = "";

	Canvas canvas;

}
