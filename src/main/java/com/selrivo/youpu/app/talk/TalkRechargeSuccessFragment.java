/*
 * Offers a call button that opens the contact picker, then turns the picked contacts into a call.
 * openContactPicker starts ContactsSelectActivity for a result with request code 1026.
 * onActivityResult parses each returned string into UserData and keeps only entries with a valid
 * phone number, building a TalkMember for each. If any remain, it launches TalkCallActivity with
 * them and finishes the host activity.
 */
package com.selrivo.youpu.app.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.ContactsSelectActivity;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.TalkMember;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TalkRechargeSuccessFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_talk_recharge_success, container, false);
		view.findViewById(R.id.btn_call).setOnClickListener(clickListener);
		NavBar navBar= (NavBar) view.findViewById(R.id.nav_bar);
		navBar.setOnClickListener(clickListener);
		return view;
	}
	
	private AntiFastClickListener clickListener = new AntiFastClickListener() {
		
		@Override
		public void onValidClick(View v) {
			switch (v.getId()) {
			case R.id.nav_left_bt:
				getActivity().finish();
				break;
			case R.id.btn_call:
				// Model 1 with request code 1026; onActivityResult matches on the same code.
				openContactPicker(1, 1026);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Allows up to 9 selections and preloads the current user's info string as already selected.
	 * The picker is started from the fragment, so its result comes back to this fragment's
	 * onActivityResult.
	 */
	private void openContactPicker(int model, int requestCode) {
		Intent intent = new Intent(getActivity(), ContactsSelectActivity.class);
		intent.setAction("intent.action.talk");
		intent.putExtra("model", model);
		// The title extra is added only when bit 0x10 of model is set; for model 1, 1 & 0x10 is 0,
		// so no title is added.
		if ((model & 0x10) == 16) {
			intent.putExtra("nav_title", "手机通讯录");
		}
		intent.putExtra("selected_num", 1);// 已经存在的
		intent.putExtra("max_num", 9);
		ArrayList<String> selectedList = new ArrayList<String>();
		selectedList.add(UserInfoManager.getInstance().getUserInfo().toString());
		intent.putStringArrayListExtra("extra_selected_list", selectedList);
		startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getActivity();
		// Cancelled or failed picks are ignored.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case 1026:
			List<String> selecteds = data.getStringArrayListExtra("data2");
			// With no selection the fragment stays open and no call starts.
			if (selecteds == null || selecteds.size() == 0) {
				return;
			}
			// A JSONException from any entry aborts the whole batch, so no call starts even if
			// earlier entries were valid.
			try {
				ArrayList<TalkMember> members = new ArrayList<TalkMember>();
				for (String mobile : selecteds) {
					TalkMember member = new TalkMember();
					UserData userData = UserData.newInstance(mobile);
					// Entries whose phone is neither a mobile nor a landline number are skipped.
					if(!(Util.isMobileNum(userData.getMobilePhone()) || Util.isTelNum(userData.getMobilePhone()))) continue;
					member.setId(userData.getId());
					member.setName(userData.getName());
					// Only the first avatar entry is used.
					member.setAvatar(userData.getAvatars()[0]);
					member.setPhone(userData.getMobilePhone());
					// Member type 0 is kept; any other value, e.g. 2, becomes 1.
					if(userData.getMemberType() == 0) {
						member.setMemberType(0);
					} else {
						member.setMemberType(1);
					}
					members.add(member);
				}
				// The call starts and the host finishes only when at least one contact survives
				// filtering.
				if(members.size() != 0) {
					Intent intent = new Intent(getActivity(), TalkCallActivity.class);
					intent.putExtra("model", 1);
					intent.putParcelableArrayListExtra("members", members);
					startActivity(intent);
					getActivity().finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
}
