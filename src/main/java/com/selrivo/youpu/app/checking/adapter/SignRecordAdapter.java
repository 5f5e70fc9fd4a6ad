/*
 * Feeds a RecyclerView with sign records, adding a placeholder header row when there are no
 * records and an optional footer row at the end. getItemCount and getItemViewType agree on a
 * layout of records first and footer last, so a record's position indexes the records list
 * directly. The record bound at position 0 is drawn in the selected style and its holder is kept,
 * so refreshFirstItem can later switch it to the normal style. Presses on a record's outside
 * button are passed, with the position and record, to a listener set from outside.
 */
package com.selrivo.youpu.app.checking.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.bean.SignListBean;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到记录适配器，首项高亮显示
 */
public class SignRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Initialised here and replaced nowhere; setRecords and insertRecord change its contents
	 * instead.
	 */
	private List<SignListBean> records = new ArrayList<SignListBean>();
	private boolean showFooter;
	/**
	 * Holder from the most recent bind at position 0; refreshFirstItem restyles only this one.
	 */
	private RecordViewHolder firstHolder;
	/**
	 * Style codes for applyStyle; any value other than STYLE_NORMAL gives the selected look.
	 */
	private static int STYLE_SELECTED = 0;
	private static int STYLE_NORMAL = 1;
	private Context context;
	private LayoutInflater inflater;
	private OnOutsideClickListener outsideClickListener;

	public interface OnOutsideClickListener {
		public void onOutsideClick(int pos, View v, SignListBean bean);
	}

	class RecordViewHolder extends RecyclerView.ViewHolder {
		private View indicatorView;
		private View bottomLine; //下方横线
		private RelativeLayout itemBackground; //包含时间和地址
		private TextView timeView;
		private TextView addressView;
		private TextView lateView;
		private Button outsideButton;
		private LinearLayout remindLayout;
		private TextView remindView;

		public RecordViewHolder(View view) {
			super(view);
			indicatorView = view.findViewById(R.id.sign_record_indicator);
			bottomLine = view.findViewById(R.id.v_line_bottom);
			itemBackground = (RelativeLayout) view.findViewById(R.id.rl_item_bg);
			timeView = (TextView) view.findViewById(R.id.tv_time);
			addressView = (TextView) view.findViewById(R.id.tv_address);
			lateView = (TextView) view.findViewById(R.id.sign_late);
			outsideButton = (Button) view.findViewById(R.id.btn_);
			remindLayout = (LinearLayout) view.findViewById(R.id.ll_remind);
			remindView = (TextView) view.findViewById(R.id.tv_remind);
		}
	}

	class HeaderViewHolder extends RecyclerView.ViewHolder {
		public HeaderViewHolder(View view) {
			super(view);
		}
	}

	class FooterViewHolder extends RecyclerView.ViewHolder {
		public FooterViewHolder(View view) {
			super(view);
		}
	}

	public SignRecordAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Null input is ignored; an empty list clears the records, leaving the header row.
	 */
	public void setRecords(List<SignListBean> records) {
		if (null != records) {
			this.records.clear();
			this.records.addAll(records);
			notifyDataSetChanged();
		}
	}

	public List<SignListBean> getRecords() {
		return records;
	}

	public void setShowFooter(boolean showFooter) {
		this.showFooter = showFooter;
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// With no records the layout is the header at 0 and, when showFooter is set, the footer at
		// 1.
		if (records == null || records.size() == 0) {
			if (position == 0) {
				return 2; // header for no data
			} else if (showFooter && (position == 1)) {
				return 3; // footer
			} else {
				return 1;
			}
		} else if (showFooter && (position == getItemCount() - 1)) {
			return 3; // footer
		} else {
			return 1;
		}

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder viewHolderResult = null;

		// Type numbers match getItemViewType: 1 record, 2 empty-state header, 3 footer; any other
		// type leaves the result null.
		switch (viewType) {
		case 1:
			View v1 = inflater.inflate(R.layout.list_item_app_sign_record, parent, false);
			viewHolderResult = new RecordViewHolder(v1);
			break;
		case 2:
			View v2 = inflater.inflate(R.layout.list_header_app_sign_record, parent, false);
			viewHolderResult = new HeaderViewHolder(v2);
			break;
		case 3:
			View v3 = inflater.inflate(R.layout.checkin_list_foot_view, parent, false);
			viewHolderResult = new FooterViewHolder(v3);
			break;

		default:
			break;
		}
		return viewHolderResult;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof RecordViewHolder) {
			final RecordViewHolder vh = (RecordViewHolder) holder;
			// Record holders appear only at positions below records.size(), since the header
			// exists only when there are no records.
			final SignListBean bean = records.get(position);
			// Both styles are applied explicitly because a holder recycled from position 0 would
			// otherwise keep the selected look.
			if (position > 0) {
				applyStyle(vh, STYLE_NORMAL);
			} else {
				applyStyle(vh, STYLE_SELECTED);
				firstHolder = vh;
			}
			if (!StringUtil.isEmptyOrNull(bean.getSignTime() + "")) {
				// Formatting goes through DateUtil; if it throws, the trace is printed and the
				// time view keeps whatever text it had.
				try {
					long signTime = bean.getSignTime();
					vh.timeView.setText(DateUtil.getTimeFormat5(signTime));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			vh.addressView.setText(bean.getAddress());

			// The wifi icon appears only when the address is non-empty and the attendance type is
			// 1; every other case clears the drawable so recycled rows lose it.
			if (!StringUtil.isEmptyOrNull(bean.getAddress())) {
				if (bean.getAttendanceType() == 1) {
					vh.addressView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sign_icon_wifi, 0, 0, 0);
				} else {
					vh.addressView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
			} else {
				vh.addressView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}

			if (bean.getAttendanceType() == 2) {
				vh.outsideButton.setVisibility(View.VISIBLE);
				// The listener captures this bind's position and record and reads
				// outsideClickListener at click time, so a listener set after binding is still
				// reached.
				vh.outsideButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != outsideClickListener) {
							outsideClickListener.onOutsideClick(position, v, bean);
						}
					}
				});
			} else {
				vh.outsideButton.setVisibility(View.GONE);
			}

			if (bean.getStatus() == 1) {
				vh.lateView.setVisibility(View.VISIBLE);
			} else {
				vh.lateView.setVisibility(View.GONE);
			}

			if (bean.getIsShowPrompt() == 1) {
				vh.remindLayout.setVisibility(View.VISIBLE);
			} else {
				vh.remindLayout.setVisibility(View.GONE);
			}
			vh.remindView.setText(bean.getPromptContent());
		} else if (holder instanceof HeaderViewHolder) {
		}
	}

	/**
	 * Only restyles the stored holder's views directly; no rebind is requested and the row's data
	 * is untouched.
	 */
	public void refreshFirstItem() {
		if (null != firstHolder) {
			applyStyle(firstHolder, STYLE_NORMAL);
		}
	}

	private void applyStyle(RecordViewHolder vh, int style) {
		if (style == STYLE_NORMAL) {
			// The normal style sizes the indicator from the padding_10 dimension and the selected
			// style from padding_13, setting width and height to the same value.
			int radius = context.getResources().getDimensionPixelSize(R.dimen.padding_10);
			vh.indicatorView.getLayoutParams().width = radius;
			vh.indicatorView.getLayoutParams().height = radius;
			vh.indicatorView.setBackgroundResource(R.drawable.shape_app_sign_record_indicator);
			vh.itemBackground.setBackgroundResource(R.drawable.shape_app_sign_record);
			vh.timeView.setTextColor(context.getResources().getColor(R.color.sign_text_color_black));
			vh.addressView.setTextColor(context.getResources().getColor(R.color.sign_text_color_black2));
			vh.outsideButton.setBackgroundResource(R.drawable.shape_app_sign_outside);
			vh.outsideButton.setTextColor(context.getResources().getColor(R.color.app_sign_record_outside));
		} else {
			int radius = context.getResources().getDimensionPixelSize(R.dimen.padding_13);
			vh.indicatorView.getLayoutParams().width = radius;
			vh.indicatorView.getLayoutParams().height = radius;
			vh.indicatorView.setBackgroundResource(R.drawable.shape_app_sign_record_first_indicator);
			vh.itemBackground.setBackgroundResource(R.drawable.shape_app_sign_record_selected);
			vh.timeView.setTextColor(Color.WHITE);
			vh.addressView.setTextColor(Color.WHITE);
			vh.outsideButton.setBackgroundResource(R.drawable.shape_app_sign_outside_selected);
			vh.outsideButton.setTextColor(Color.WHITE);
		}
	}

	/**
	 * notifyItemInserted binds only the new row, so a record that was at position 0 keeps the
	 * selected style after something is inserted above it; refreshFirstItem can restyle it. The
	 * position must lie between 0 and records.size().
	 */
	public void insertRecord(SignListBean bean, int position) {
		records.add(position, bean);
		notifyItemInserted(position);
	}

	@Override
	public int getItemCount() {
		// Mirrors getItemViewType: no records give one header plus an optional footer; otherwise
		// there is one row per record plus an optional footer.
		if (records == null || records.size() == 0) {
			return showFooter ? 2 : 1;
		} else {
			return showFooter ? records.size() + 1 : records.size();
		}

	}
	
	public void setOnOutsideClickListener(OnOutsideClickListener outsideClickListener) {
		this.outsideClickListener = outsideClickListener;
	}
}
