/*
 * Shows one fixed-shift sign record as a row. The constructor inflates the row layout, finds its
 * children and applies XML attributes for the indicator text, the sign-time label and the top and
 * bottom connector lines. setData binds a SignFixedShiftBean and sets the signed or unsigned
 * layout, the highlight state, the extra action button and the late or early label. The extra
 * button passes clicks with the bound bean to OnItemBtnClickListener, and its handler reads the
 * bean, so setData must run before the button is clicked.
 */
package com.selrivo.youpu.app.checking.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.bean.SignFixedShiftBean;
import com.selrivo.youpu.AppResources;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.DateUtil;

/**
 * @Fileoverview 固定班次记录一行
 **/
public class SignFixedShiftRow extends LinearLayout {

	/**
	 * May be null; when it is, clicks on the extra button do nothing.
	 */
	private OnItemBtnClickListener btnListener;
	
	/**
	 * Set only by setData and read by the button's click handler, so it is null until the first
	 * bind.
	 */
	private SignFixedShiftBean signBean;

	private TextView recordIndicator;// 记录指示点
	private TextView timeLabel;// 时间显示
	private TextView lateView;// 迟到
	private TextView addressView;// 地址
	private Button extraButton;// 记录类型按钮 
	private TextView checkTimeView;// 考勤时间
	private TextView noSignView;// 未签

	private View itemBackground;// 背景
	private View timeLayout;// 时间位置
	private TextView signTimeLabel;// 签到时间现

	private View bottomLine;// 底部线
	private View topLine;// 顶部线

	public SignFixedShiftRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		final LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with attachToRoot true so the layout's children become children of this row,
		// which lets the findViewById calls in initViews reach them.
		inflater.inflate(R.layout.app_sign_fixed_shift_row, this, true);
		initViews();

		TypedArray ta = context.obtainStyledAttributes(attrs,
				AppResources.Styleable.SignFixedShiftRow, 0, 0);
		String indicator = ta.getString(0);
		boolean showSignTime = ta.getBoolean(
				1, false);
		boolean showTopLine = ta.getBoolean(
				2, true);
		boolean showBottomLine = ta.getBoolean(
				3, true);
		recordIndicator.setText(indicator);
		// INVISIBLE keeps the hidden views' space, unlike GONE, so rows line up whether or not the
		// label and lines are shown.
		signTimeLabel.setVisibility(showSignTime ? View.VISIBLE : View.INVISIBLE);
		topLine.setVisibility(showTopLine ? View.VISIBLE : View.INVISIBLE);
		bottomLine.setVisibility(showBottomLine ? View.VISIBLE : View.INVISIBLE);
	}

	private void initViews() {
		topLine = findViewById(R.id.v_line_top);
		bottomLine = findViewById(R.id.v_line_bottom);
		recordIndicator = (TextView) findViewById(R.id.sign_record_indicator);
		itemBackground = findViewById(R.id.rl_item_bg);
		timeLayout = findViewById(R.id.lt_time);
		timeLabel = (TextView) findViewById(R.id.tv_time_lable);
		lateView = (TextView) findViewById(R.id.sign_late);
		addressView = (TextView) findViewById(R.id.tv_address);
		extraButton = (Button) findViewById(R.id.extra_btn);
		checkTimeView = (TextView) findViewById(R.id.tv_check_time);
		noSignView = (TextView) findViewById(R.id.tv_no_sign);
		signTimeLabel = (TextView) findViewById(R.id.lable_sign_time);
		extraButton.setOnClickListener(new AntiFastClickListener() {
			@Override
			protected void onValidClick(View v) {
				int bossState = signBean.getSignType();
				if (btnListener != null) {
					// Type 1 calls onOutChecking and type 2 calls onAddChecking; any other type
					// does nothing, and setData hides the button for those types anyway.
					switch (bossState) {
					case 1:// 外勤签到				
						btnListener.onOutChecking(signBean);
						break;
					case 2:// 补签			
						btnListener.onAddChecking(signBean);
						break;
					}
				}
			}
		});
	}

	/**
	 * 加载数据
	 */
	public void setData(SignFixedShiftBean fixedBean) {
		signBean = fixedBean;
		// A sign time of 0 counts as not signed and shows the no-sign view in place of the time
		// and address.
		updateTimeVisibility();
		// 是否高亮显示
		setHighlight(signBean.isHighted());
		timeLabel.setText(DateUtil.getTimeFormat5(signBean.getSignTime()));
		addressView.setText(signBean.getLocation());
		checkTimeView.setText(signBean.getMarkTime());

		// 是否签到状态，处理补签，外勤按钮
		String signTypeStr = getSignTypeStr();
		// An empty label means a type other than 1 or 2, and the button is then removed with GONE.
		extraButton
				.setVisibility(TextUtils.isEmpty(signTypeStr) ? View.GONE : View.VISIBLE);
		extraButton.setText(getSignTypeStr());
		
		//设置迟到或早退
		String signStateStr = getSignStateStr();
		// The state label follows the same rule: state 1 shows late, state 2 shows early, and any
		// other state removes the view.
		lateView.setVisibility(TextUtils.isEmpty(signStateStr) ? View.GONE : View.VISIBLE);
		lateView.setText(getSignStateStr());
		// The else branch clears the icon because setData can run again with another bean, and a
		// Wi-Fi icon left from an earlier bind would otherwise stay.
		if (signBean.isWifi()) {
			addressView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sign_icon_wifi, 0, 0, 0);
		} else {
			addressView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	/**
	 * 更新绑定时间view状态
	 * 
	 */
	private void updateTimeVisibility() {
		if (signBean.getSignTime() == 0) {
			noSignView.setVisibility(View.VISIBLE);// 无显现
			timeLayout.setVisibility(View.GONE);
			addressView.setVisibility(View.GONE);
		} else {
			noSignView.setVisibility(View.GONE);
			timeLayout.setVisibility(View.VISIBLE);
			addressView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置签到类型
	 */
	private String getSignTypeStr() {
		int signType = signBean.getSignType();
		// Starts empty so that an unknown type returns "" and the caller hides the button.
		String outType = "";
		switch (signType) {
		case 1:
			outType = getResources().getString(R.string.out_checking);
			break;
		case 2:
			outType = getResources().getString(R.string.add_checking);
			break;
		}
		return outType;
	}
	
	/**
	 * 设置签到状态
	 */
	private String getSignStateStr() {
		int signState = signBean.getSignState();
		// Starts empty so that an unknown state returns "" and the caller hides the late label.
		String stateStr = "";
		switch (signState) {
		case 1:
			stateStr = getResources().getString(R.string.late_checking);
			break;
		case 2:
			stateStr = getResources().getString(R.string.early_checking);
			break;
		}
		return stateStr;
	}

	/**
	 * 显示高亮
	 */
	private void setHighlight(boolean isHigh) {
		// Marks all these views as selected together, so any state-based drawables or colors
		// switch to their highlighted form at the same time.
		recordIndicator.setSelected(isHigh);
		itemBackground.setSelected(isHigh);
		timeLabel.setSelected(isHigh);
		addressView.setSelected(isHigh);
		noSignView.setSelected(isHigh);
		extraButton.setSelected(isHigh);
	}

	/**
	 * 事件回调
	 */
	public void setOnItemBtnClickListener(OnItemBtnClickListener listener) {
		btnListener = listener;
	}

	public interface OnItemBtnClickListener {
		void onOutChecking(SignFixedShiftBean signBean);
		
		void onAddChecking(SignFixedShiftBean signBean);
	}
}
