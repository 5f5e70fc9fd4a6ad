/*
 * Shows a searchable list of a company's group admins with a letter side bar, and opens a chat
 * with the admin who is tapped. init finds the views, and setupAdapter then starts loadAdmins. Its
 * callback turns each admin into a chat member with pinyin search keys, sorts the members, and
 * publishes them and the side-bar letters on the UI thread through refreshIndex. Searching filters
 * the stored list on a pool thread in filterMembers, and clearing the search restores the full
 * list. The members field is read across threads and is replaced as a whole, never edited in
 * place.
 */
package com.selrivo.youpu.reg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.selrivo.youpu.R;
import com.selrivo.youpu.check.ResultUtil;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.DiworkGroupAdminData;
import com.galnovex.sns.im.activity.ChatActivity;
import com.galnovex.sns.im.activity.fragment.UserFragment;
import com.galnovex.sns.im.adapter.ChatGroupMemberAdapter;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.IUserSelectListener;
import com.galnovex.sns.im.entity.YYChatGroupMember;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;
import com.galnovex.sns.im.ui.widget.SearchBar;
import com.galnovex.sns.im.ui.widget.WaveSideBar;
import com.galnovex.sns.im.ui.widget.pinnedheaderlistview.PinnedHeaderListView;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.PingYinTools;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.jump.util.StringUtils;

public class DiworkGroupAdminsActivity extends MFragmentActivity2 implements IUserSelectListener {

	private FrameLayout searchLayout;
	private PinnedHeaderListView memberList;
	private WaveSideBar sideBar;

	private ChatGroupMemberAdapter adapter;

	/**
	 * Read on a pool thread in filterMembers; fillMembers assigns a freshly built list instead of
	 * changing this one.
	 */
	private volatile List<YYChatGroupMember> members = new ArrayList<YYChatGroupMember>();

	/**
	 * Side-bar letters: "↑" plus each admin's first letter, kept sorted by newIndexSet. Stays null
	 * until the first load succeeds.
	 */
	private Set<String> indexItems;

	/**
	 * Stays false here, so filterMembers leaves out the letters of members whose isAdmin is true.
	 */
	private boolean adminSortEnabled = false;

	/**
	 * A non-empty value means a search is active, and refreshIndex then filters again instead of
	 * showing the full list.
	 */
	private String searchKeyword = "";

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_group_admins);

		searchLayout = (FrameLayout) findViewById(R.id.search_layout);
		memberList = (PinnedHeaderListView) findViewById(R.id.member_list);
		sideBar = (WaveSideBar) findViewById(R.id.wave_sidebar);


		// setupAdapter runs last because it starts loadAdmins, which needs the adapter and
		// memberList to be ready.
		setupSearchBar();
		setupSideBar();
		setupAdapter();

	}

	private void setupSideBar() {
		sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
			@Override
			public void onSelectIndexItem(String index) {
				// Each section takes one header row plus its members, and the first row of the
				// list sits before them, so position starts at 1. With sections of 3 and 2
				// members, the first letter maps to row 1 and the second to 1+3+1=5. If no section
				// matches, the list does not move.
				ChatGroupMemberAdapter adapter = DiworkGroupAdminsActivity.this.adapter;
				if (adapter != null && adapter.getData() != null) {
					if (!index.equals("↑")) {
						int section = 0;
						int position = 1;
						int sectionCount = adapter.getSectionCount();
						while (section < sectionCount) {
							// A section's letter is read from its first member's "firstLetter"
							// value.
							String letter = (String) ((YYChatGroupMember) ((List) adapter.getData().get(section)).get(0))
									.getExtendValue("firstLetter");
							if (! TextUtils.isEmpty(letter) && letter.equals(index)) {
								memberList.setSelection(position);
								return;
							}
							position += ((List) adapter.getData().get(section)).size() + 1;
							section++;
						}
					} else {
						memberList.setSelection(0);
					}
				}
			}

		});

		sideBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returning false leaves the touch to the side bar's own handling after the
				// keyboard is hidden.
				Util.hideInputMethod(DiworkGroupAdminsActivity.this, view);
				return false;
			}
		});
	}

	private void setupSearchBar() {
		SearchBar searchBar = new SearchBar(this) {
			@Override
			public void clearClick() {
				// Restores the full member list and letters. If indexItems is null or empty, the
				// side bar keeps its current letters.
				searchKeyword = "";
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.setData(members);

						if (indexItems != null && indexItems.size() > 0) {
							String[] indexArray = indexItems.toArray(new String[0]);

							if (sideBar != null) {
								sideBar.setIndexItems(indexArray);
							}
						}
					}
				});


			}

			@Override
			public void searchContent(String keyword) {
				// Empty keywords are ignored here; clearClick is what resets the list.
				if (!StringUtils.isNullOrEmpty(keyword)) {
					searchKeyword = keyword;
					filterMembers(keyword);
				}
			}

			@Override
			public boolean isImmediateSearch() {
				return true;
			}

			@Override
			public boolean isCancle() {
				return false;
			}

			@Override
			public int setHintContent() {
				return R.string.hint_search_2;
			}
		};

		searchLayout.addView(searchBar, 0);
	}

	private String getCompanyId() {
		return getIntent().getStringExtra("extra_company_id");
	}

	private void loadAdmins() {
		// The company id comes from the "extra_company_id" intent extra.
		DiworkGroupApi.getGroupAdminList(getCompanyId(), new ExecCallback() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onResult(final int statusCode, final Object resultObj) {
				handleAdmins(statusCode, (DiworkGroupAdminData) resultObj);
			}

			public void handleAdmins(int statusCode, final DiworkGroupAdminData adminData) {
				// When the check fails, members and indexItems keep their previous values.
				if (ResultUtil.checkStatusAndResponse(DiworkGroupAdminsActivity.this, statusCode, adminData)) {
					final List<DiworkGroupAdminData.DiworkGroupAdmin> data = adminData.getData();
					fillMembers(data);
				}
			}

		});
	}

	private void fillMembers(List<DiworkGroupAdminData.DiworkGroupAdmin> data) {
		// The set is reused and cleared so that letters from an earlier load do not remain.
		if (indexItems == null) {
			indexItems = newIndexSet();
		} else {
			indexItems.clear();
		}
		indexItems.add("↑");

		final List<YYChatGroupMember> members = new ArrayList<YYChatGroupMember>();
		for (final DiworkGroupAdminData.DiworkGroupAdmin admin : data) {
			YYChatGroupMember member = new YYChatGroupMember();

			YYUser user = new YYUser();
			user.setAvatar(admin.getAvatar());
			user.setName(admin.getName());
			member.setUser(user);

			member.setMemberId(admin.getMember_id());

			// Both keys are lowercased, and filterMembers matches them with case-sensitive
			// contains, so an uppercase keyword only matches the name.
			member.setExtendValue("pinyin", PingYinTools.getPingYin(admin.getName()).toLowerCase());
			member.setExtendValue("headchar", PingYinTools.getPinYinHeadChar(admin.getName()).toLowerCase());

			String index = PingYinTools.getFirstLetter(admin.getName()).toUpperCase();
			member.setExtendValue("firstLetter", index);

			members.add(member);

			// Admins who share a first letter add it only once, because the set drops duplicates.
			indexItems.add(index);
		}

		IMHelper.sort(members);
		this.members = members;

		if (indexItems != null && members != null) {
			String[] indexArray = indexItems.toArray(new String[0]);
			refreshIndex(indexArray);
		}

	}

	private void setupAdapter() {
		// The adapter reports to this activity as its IUserSelectListener. None of the selection
		// callbacks below record any state.
		adapter = new ChatGroupMemberAdapter(this);
		adapter.setUserSelectListener(this);
		adapter.setCustomClick(true);
		adapter.setSelect(false);
		adminSortEnabled = false;
		adapter.setAdminSideBarSort(adminSortEnabled);
		memberList.setAdapter(adapter);

		loadAdmins();
	}

	@Override
	public boolean isUserSelected(String userId) {
		return false;
	}

	@Override
	public void onUserclick(IUser user) {
		// Sends a business message of type "updateEnterpriseMessage" to the tapped member, with
		// the company id and name and the upgrade title as both title and content, and then opens
		// a chat with that member.
		String companyId = getIntent().getStringExtra("extra_company_id");
		String companyName = getIntent().getStringExtra("extra_company_name");

		String memberId = user.getId();

		YYAppBusinessEntity entity = new YYAppBusinessEntity();
		entity.setQz_id(companyId);
		entity.setQz_name(companyName);
		entity.setTitle(getString(R.string.enterprise_upgrade_title));
		entity.setContent(getString(R.string.enterprise_upgrade_title));
		entity.setFrom_id(memberId);
		entity.setExtend_type("updateEnterpriseMessage");

		YYIMChatManager.getInstance().sendBussinessMessage(memberId, "chat", entity, null);

		ChatActivity.start(DiworkGroupAdminsActivity.this, memberId, "chat");
	}

	@Override
	public boolean selectChange(IUser user, boolean isChecked) {
		return false;
	}

	@Override
	public void changeFragment(UserFragment fragment, String title) {
	}

	@Override
	public boolean isAlreadyExistsMembers(String id) {
		return false;
	}

	@Override
	public boolean selectAll(ArrayList<IUser> users, boolean isCheck) {
		return false;
	}

	private void refreshIndex(final String[] indexArray) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// While a search is active, the new data is filtered again and indexArray goes
				// unused.
				if (! TextUtils.isEmpty(searchKeyword)) {
					filterMembers(searchKeyword);
				} else {
					if (members != null && adapter != null && memberList != null) {
						adapter.setData(members);
					}

					if (sideBar != null) {
						sideBar.setIndexItems(indexArray);
					}
				}
			}
		});
	}

	private Set<String> newIndexSet() {
		// Orders letters with "↑" first and "#" last, and the rest by String order. For example,
		// {"#", "B", "↑", "A"} becomes ↑, A, B, #.
		return new TreeSet<String>(new Comparator() {

			public int compare(Object lhs, Object rhs) {
				return compareKeys((String) lhs, (String) rhs);
			}

			public int compareKeys(String l, String r) {
				// "↑" always sorts first and "#" always sorts last
				if ((l.equals("↑"))&&(!r.equals("↑"))) {
					return -1;
				} else if ((!l.equals("↑"))&&(r.equals("↑"))) {
					return 1;
				} else if ((l.equals("#"))&&(!r.equals("#"))) {
					return 1;
				} else if ((!l.equals("#"))&&(r.equals("#"))) {
					return -1;
				} else {
					return String.valueOf(l).compareTo(r);
				}
			}
		});
	}

	private void filterMembers(final String keyword) {
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Builds a new list and a new letter set on a pool thread, then hands both to the
				// UI thread. A member matches when the keyword is a substring of its name, pinyin
				// or head characters.
				final List<YYChatGroupMember> newMembers = new ArrayList<YYChatGroupMember>();
				final Set<String> newIndexItems = newIndexSet();
				newIndexItems.add("↑");

				for (YYChatGroupMember member : members) {
					if (member.getName().contains(keyword)
							|| String.valueOf(member.getExtendValue("pinyin")).contains(keyword)
							|| String.valueOf(member.getExtendValue("headchar")).contains(keyword)) {
						newMembers.add(member);
						String letter = String.valueOf(member.getExtendValue("firstLetter"));
						// Equivalent to !member.isAdmin() || adminSortEnabled.
						if ((!adminSortEnabled && !member.isAdmin()) || adminSortEnabled) {
							newIndexItems.add(letter);
						}
					}
				}

				final String[] indexItemArray = newIndexItems.toArray(new String[0]);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (sideBar != null) {
							sideBar.setIndexItems(indexItemArray);
						}
						if (adapter != null) {
							adapter.setData(newMembers);
						}
					}
				});
			}
		});
	}

}
