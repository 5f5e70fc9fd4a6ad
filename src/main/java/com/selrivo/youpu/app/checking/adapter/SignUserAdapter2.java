/*
 * Lists sign users in one of four modes chosen by setUsers. Modes 1 and 4 show a name, a coloured
 * letter logo and an unchecked count, with a checkbox only in mode 1; modes 2 and 3 show a date, a
 * gap and a reason, with a checkbox in mode 2 and an approval result in mode 3. Checkbox states
 * live in a map keyed by position, which setUsers rebuilds to all false in modes 1 and 2, and each
 * checkbox change reports the total checked count to the registered listener.
 */
package com.selrivo.youpu.app.checking.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.bean.SignUser;
import com.selrivo.youpu.app.checking.util.CheckinUtil;
import com.galnovex.chaoke.base.esn.view.CharacterView;
import com.galnovex.email.utils.EmailContactUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SignUserAdapter2 extends BaseAdapter implements
		CompoundButton.OnCheckedChangeListener {

	private Context context;
	private List<SignUser> users;
	private LayoutInflater inflater;
	private HashMap<Integer, Boolean> checkedStates;
	private OnCheckedCountListener countListener;
	/**
	 * Picks both the row layout used by getView and whether setUsers resets the check map.
	 */
	private int mode = 1; // 是否是编辑模式，默认是编辑模式可以选择审批

	public SignUserAdapter2(Context context) {
		super();
		this.context = context;
		users = new ArrayList<SignUser>();
		inflater = LayoutInflater.from(context);
		checkedStates = new HashMap<Integer, Boolean>();
	}

	public void setUsers(List<SignUser> lists, int mode) {
		this.mode = mode;
		// clearUsers notifies only when the list held items; the reset or notify that follows
		// refreshes the view with the new list.
		clearUsers();
		users.addAll(lists);
		// Only the checkbox modes rebuild the map; in modes 3 and 4 any earlier flags remain.
		if (mode == 1 || mode == 2) {
			resetChecks();
		} else {
			notifyDataSetChanged();
		}
	}

	public void clearUsers() {
		if (null != users && users.size() > 0) {
			users.clear();
			notifyDataSetChanged();
		}
	}

	public HashMap<Integer, Boolean> getCheckedStates() {
		return checkedStates;
	}

	public List<SignUser> getCheckedUsers() {
		List<SignUser> checkedUser = new ArrayList<SignUser>();
		// Walks keys 0 to size minus one, the keys that resetChecks, selectAll and deselectAll
		// write; flags {0: true, 1: false, 2: true} return the users at 0 and 2.
		for (int i = 0; i < checkedStates.size(); i++) {
			if (checkedStates.get(i)) {
				checkedUser.add(users.get(i));
			}
		}
		return checkedUser;
	}

	/**
	 * 全选，即选中列表中的所有Item
	 */
	public void selectAll() {
		// Writes only keys below users.size(); the notify then redraws every visible checkbox from
		// the map.
		for (int i = 0; i < users.size(); i++) {
			checkedStates.put(i, true);
		}
		notifyDataSetChanged();
	}

	/**
	 * 全不选，取消选中列表中的所有Item
	 */
	public void deselectAll() {
		for (int i = 0; i < users.size(); i++) {
			checkedStates.put(i, false);
		}
		notifyDataSetChanged();
	}

	/**
	 * 重置选中向量
	 */
	public void resetChecks() {
		checkedStates.clear();
		for (int i = 0; i < users.size(); i++) {
			checkedStates.put(i, false);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = inflater.inflate(
					R.layout.checking_approve_adapter_item, parent, false);
			convertView.setTag(new CheckingViewHolder(convertView));
		}
		CheckingViewHolder vh = (CheckingViewHolder) convertView.getTag();
		CheckBox checkBox = (CheckBox) vh.findView(R.id.checkBox);

		TextView caseView = (TextView) vh.findView(R.id.tv_case);
		if ((mode == 1) || (mode == 4)) {
			if (mode == 1) {
				// The tag is set before the listener and setChecked, so when setChecked on a
				// recycled checkbox fires onCheckedChanged, the callback writes to this row's
				// position and not the one the view showed before.
				checkBox.setTag(position);
				checkBox.setOnCheckedChangeListener(this);
				// 设置复选框的状态
				checkBox.setChecked(checkedStates.get(position));
				checkBox.setVisibility(View.VISIBLE);
			}else {
				checkBox.setVisibility(View.GONE);
			}

			SignUser model = users.get(position);
			CharacterView iv_logo = (CharacterView) vh.findView(R.id.logo_text);
			TextView tv_name = (TextView) vh.findView(R.id.tv_name);
			LinearLayout ll_type1 = (LinearLayout) vh.findView(R.id.ll_type1);
			LinearLayout ll_type2 = (LinearLayout) vh.findView(R.id.ll_type2);
			ll_type1.setVisibility(View.VISIBLE);
			ll_type2.setVisibility(View.GONE);
			
			String name = model.getName();
			tv_name.setText(name);
			// 区分不同用户的颜色，按照7种颜色区分
			iv_logo.setTitleText(EmailContactUtil.getLogoLettersFromNiCkName(name));
			// LOGO_COLORS is indexed by position modulo 7, so position 9 uses entry 2 and the
			// colours repeat every seven rows.
			iv_logo.setBackgroundColor(context.getResources().getColor(CheckinUtil.LOGO_COLORS[(position % 7)]));
			caseView.setText(model.getUnCheckCount() + "");
		} else if (mode == 2) {
			checkBox.setTag(position);
			checkBox.setOnCheckedChangeListener(this);
			// 设置复选框的状态
			checkBox.setChecked(checkedStates.get(position));
			checkBox.setVisibility(View.VISIBLE);

			SignUser model4 = users.get(position);
			LinearLayout ll_type1 = (LinearLayout) vh.findView(R.id.ll_type1);
			LinearLayout ll_type2 = (LinearLayout) vh.findView(R.id.ll_type2);

			ll_type1.setVisibility(View.GONE);
			ll_type2.setVisibility(View.VISIBLE);

			TextView dataView = (TextView) vh.findView(R.id.tv_date);
			TextView gapView = (TextView) vh.findView(R.id.tv_addCheckingDate);
			dataView.setText(model4.getDate());
			gapView.setText(model4.getGap());
			caseView.setText(CheckinUtil.getCheckTypeName(model4.getReason()));
		} else if (mode == 3) {
			SignUser model4 = users.get(position);
			LinearLayout ll_type1 = (LinearLayout) vh.findView(R.id.ll_type1);
			LinearLayout ll_type2 = (LinearLayout) vh.findView(R.id.ll_type2);

			ll_type1.setVisibility(View.GONE);
			ll_type2.setVisibility(View.VISIBLE);

			TextView dataView = (TextView) vh.findView(R.id.tv_date);
			TextView gapView = (TextView) vh.findView(R.id.tv_addCheckingDate);
			TextView alreadyCaseView = (TextView) vh
					.findView(R.id.tv_alreadyCase);
			dataView.setText(model4.getDate());
			gapView.setText(model4.getGap());
			alreadyCaseView.setText(CheckinUtil.getCheckTypeName(model4.getReason()));
			
			checkBox.setVisibility(View.GONE);

			String caseText = "";
			// Step 2 gives the agreed string in green and step 3 the fixed rejection text in red;
			// any other step sets empty text and leaves the colour from the view's previous use.
			int step = model4.getStep();
			if (step == 2) {
				caseView.setTextColor(context.getResources().getColor(R.color.approve_green));
				caseText = context.getString(R.string.agreed);
			} else if (step == 3) {
				caseView.setTextColor(context.getResources().getColor(R.color.red));
				caseText = "已拒绝";
			}
			caseView.setText(caseText);
		}

		return convertView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 将点击的checkBox状态添加至checkedStates中保存
		checkedStates.put((Integer) (buttonView.getTag()), isChecked);

		int count = 0;
		// Recounts every flag on each change instead of keeping a running total, so flags true,
		// false, true report 2; the count listener must be set before any checkbox changes, since
		// it is called directly.
		for (int i = 0; i < checkedStates.size(); i++) {
			if (checkedStates.get(i)) {
				count++;
			}
		}
		countListener.onCheckedCountChanged(count);
	}

	public interface OnCheckedCountListener {
		void onCheckedCountChanged(int count);
	}

	public void setOnCheckedCountListener(OnCheckedCountListener countListener) {
		this.countListener = countListener;
	}

	/**
	 * 多布局的ViewHolder
	 * 
	 */
	private class CheckingViewHolder {
		private View itemView;
		private SparseArray<View> views;

		public CheckingViewHolder(View itemView) {
			this.itemView = itemView;
			this.views = new SparseArray<View>();
		}

		/**
		 * Each id is looked up once per holder and cached, so later binds of a recycled row skip
		 * findViewById; an id that finds nothing caches null and is looked up again the next time.
		 */
		public View findView(int resId) {
			View v = views.get(resId);
			if (null == v) {
				v = itemView.findViewById(resId);
				views.put(resId, v);
			}
			return v;
		}
	}
}
