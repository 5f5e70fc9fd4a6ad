/*
 * Holds the state of a contact or department picker as it is set up, edited and read back.
 * Selected items live in three SubjectData lists (initial, newly added, combined) and in
 * selectMap, which maps each item's key to whether it may be removed. Department picks go to
 * selectGroups, or to newSelectGroup when newSelect is on. Most id lookups re-parse items through
 * getRealData, which depends on selectCategory, so the category should be set before selections
 * are loaded. getGroupId, isShowUserDeptName, getGroupCount and getTarget reset their field when
 * read, so each value is handed out once.
 */
package com.selrivo.youpu.contacts;

import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.data.DeptData;
import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.data.ISelectUser.MType;
import com.galnovex.chaoke.base.esn.data.SelectGroupData;
import com.galnovex.chaoke.base.esn.data.SelectGroupData.SelectCategory;
import com.galnovex.chaoke.base.esn.data.SubjectData;
import com.galnovex.chaoke.base.esn.data.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于选择联系人的一些参数
 */
public class ContactsSelectDatas {

	// 选择的结果
	private List<SubjectData> allSelectDatas;

	// 初始化的选择项
	private List<SubjectData> initSelectDatas;

	// 增加的选择项
	private List<SubjectData> newSelectDatas;

	// key value 由 id和是否可删除标志组成
	private Map<String, Boolean> selectMap;

	// 可选人员范围
	private List<UserData> selectableDatas;

	// 群id
	private String groupId;

	// 讨论组id
	private String discussId;

	// 搜索关键字
	private String searchStr;

	// 选择联系人的类别
	private int selectType;

	// 分组类型
	private int groupMode;

	// 父节点id
	private int parentId;

	// 是否是搜索状态
	private boolean searchState;

	// 是否显示所有成员
	private boolean showAllMembers;

	// 是否显示搜索框
	private boolean showSearch;

	// 是否是多选类型 默认不是
	private boolean isMultiSelect;

	// 选择类型
	private int model;

	// 提交时是否需要转换为聊天
	private boolean isToChat;

	// 选中项是否可删除
	private boolean selectCanDel;

	// 是否包含邮箱地址
	private boolean showMemailContacts;

	// 是否为嘟嘟调用
	private boolean forDuDu;

	// 来源
	private String fromWhere;

	// 通知那边调用接口
	private ContactsFragment.EventCallback contactCallback;

	// 无部门类型
	private int noDeptType;

	// 上级名称
	private String superName;

	// 是否显示用户部门名称
	private boolean showUserDeptName;

	// 通知部门那边调用接口
	private ContactsGDeptFragment.DeptEventCallback deptCallback;

	// 新的选择方式
	private boolean newSelect;

	// 选择的类别
	private SelectCategory selectCategory;

	// 是否可选择子部门
	private boolean selectSubGroup;

	// 新的部门选择
	private Map<SelectCategory, List<SelectGroupData>> newSelectGroup = new HashMap<SelectCategory, List<SelectGroupData>>();

	// 选中的部门
	private Map<SelectCategory, List<SubjectData>> selectGroups = new HashMap<SelectCategory, List<SubjectData>>();

	// 群组人数
	private int groupCount;

	// 用于指定选择器id
	private String selectorId;

	// 选择信息包含哪些内容
	private int target;

	// 展示的数据的权限范围
	private int scope;

	/**
	 * 选择信息包含哪些内容
	 */
	public enum Target {
		/**
		 * 返回ISelectUser内容，用于聊天
		 */
		USER_CHAT(1),

		/**
		 * 返回SubjectData对象，默认情况
		 */
		USER_INFO(0);

		/**
		 * Integer code of each Target; setTarget stores this number and getTarget maps it back.
		 */
		private int mIntValue;

		Target(int intVal) {
			mIntValue = intVal;
		}

		int getIntValue() {
			return mIntValue;
		}

		/**
		 * Linear scan over the constants; an int that matches none falls back to USER_INFO, e.g. 5
		 * yields USER_INFO.
		 */
		static Target mapIntToValue(final int intValue) {
			for (Target value : Target.values()) {
				if (intValue == value.getIntValue()) {
					return value;
				}
			}
			return USER_INFO;
		}
	}

	/**
	 * Parses each string as JSON into a SubjectData and appends it to Datas. A string that fails
	 * to parse is printed and skipped, so Datas can grow by fewer items than strs holds. A null or
	 * empty strs leaves Datas unchanged.
	 */
	private void mapStrs2Datas(List<String> strs, List<SubjectData> Datas) {

		if (strs == null || strs.size() == 0) {
			return;
		}
		for (int i = 0; i < strs.size(); i++) {
			try {
				SubjectData data = new SubjectData(strs.get(i));
				Datas.add(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same as mapStrs2Datas but builds UserData through UserData.newInstance; unparsable strings
	 * are skipped.
	 */
	private void mapStrs2Users(List<String> strs, List<UserData> Users) {
		if (strs == null || strs.size() == 0) {
			return;
		}
		for (int i = 0; i < strs.size(); i++) {
			try {
				UserData user = UserData.newInstance(strs.get(i));
				Users.add(user);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces the map contents and records canDel in selectCanDel, which resetSelectData later
	 * reuses. Each item is keyed by its numeric id when positive, else by strId, and also by its
	 * mobile when that is non-empty. For example, id 42 with a mobile m gives the keys "42" and m,
	 * both mapped to canDel.
	 */
	private void setSelectMap(List<SubjectData> allSubjects, boolean canDel) {
		selectCanDel = canDel;
		if (selectMap == null) {
			selectMap = new HashMap<String, Boolean>();
		} else {
			selectMap.clear(); // clear原有内容
		}
		if (allSubjects == null || allSubjects.size() == 0) {
			return;
		}
		for (int i = 0; i < allSubjects.size(); i++) {
			SubjectData data = getRealData(allSubjects.get(i));
			// The id is read from the re-parsed object, so it follows the current selectCategory.
			if (data.getId() > 0) {
				selectMap.put(String.valueOf(data.getId()), canDel);
			} else {
				selectMap.put(data.getStrId(), canDel);
			}
			String mobile = data.getMobile();
			if (!TextUtils.isEmpty(mobile)) {
				selectMap.put(mobile, canDel);
			}
		}
	}

	public boolean isToChat() {
		return isToChat;
	}

	public void setToChat(boolean isToChat) {
		this.isToChat = isToChat;
	}

	/**
	 * Merges keys into the map without clearing it, so existing entries and their flags stay
	 * unless overwritten. Unlike setSelectMap, the mobile key is written without an emptiness
	 * check.
	 */
	private void addSelectMap(List<SubjectData> allSubjects, boolean canDel) {
		if (selectMap == null) {
			selectMap = new HashMap<String, Boolean>();
		}
		if (allSubjects == null || allSubjects.size() == 0) {
			return;
		}
		for (int i = 0; i < allSubjects.size(); i++) {
			SubjectData data = getRealData(allSubjects.get(i));
			if (data.getId() > 0) {
				selectMap.put(String.valueOf(data.getId()), canDel);
			} else {
				selectMap.put(data.getStrId(), canDel);
			}
			selectMap.put(String.valueOf(data.getMobile()), canDel);
		}
	}

	public Map<String, Boolean> getSelectMap() {
		return selectMap;
	}

	public List<UserData> getSelectableDatas() {
		return selectableDatas;
	}

	/**
	 * Reuses and clears the existing list, so a list obtained earlier from getSelectableDatas sees
	 * the new contents.
	 */
	public void setSelectableStrs(List<String> selectable) {
		if (selectableDatas == null) {
			selectableDatas = new ArrayList<UserData>();
		} else {
			selectableDatas.clear();
		}
		mapStrs2Users(selectable, selectableDatas);
	}

	/**
	 * Builds a fresh list from each user's id, name and avatar. A null argument keeps the previous
	 * list. A JSONException ends the loop, leaving only the users converted so far.
	 */
	public void setSelectableDatas(List<ISelectUser> users) {
		if (users != null) {
			selectableDatas = new ArrayList<>(users.size());
			try {
				for (ISelectUser selectUser : users) {
					selectableDatas.add(UserData.newInstance(
							selectUser.getId(), selectUser.getName(),
							selectUser.getAvatar()));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public List<SubjectData> getInitSelectDatas() {
		return initSelectDatas;
	}

	/**
	 * 获取初始化的id,无论是选择部门还是选择成员，都是id
	 * 
	 * @return
	 */
	public List<String> getInitSelectIds() {
		// Returns an empty list when there are no initial items. Each id comes from getRealData,
		// so items known only by strId still contribute String.valueOf(getId()).
		List<String> ids = new ArrayList<String>();
		if (initSelectDatas != null) {
			if (initSelectDatas.size() == 0) {
			} else {
				for (int i = 0; i < initSelectDatas.size(); i++) {
					SubjectData data = getRealData(initSelectDatas.get(i));
					ids.add(String.valueOf(data.getId()));
				}
			}
		}
		return ids;
	}

	/**
	 * 转化成真查找数据
	 * 
	 * @param data
	 * @return
	 */
	public SubjectData getRealData(SubjectData data) {
		// Round-trips data through its JSON toString into a DeptData for SELECT_QUNZU, otherwise
		// into a UserData. If parsing fails, the input object is returned unchanged. Calling it
		// repeatedly in loops re-parses each item every time.
		SubjectData d = data;
		try {
			if (selectCategory == SelectCategory.SELECT_QUNZU) {
				d = DeptData.newInstance(data.toString());
			} else {
				d = UserData.newInstance(data.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * 获取最新选择项id 无论是选择部门还是选择成员，都是id
	 * 
	 * @return
	 */
	public List<String> getNewSelectIds() {
		// Same approach as getInitSelectIds, over the newly added items.
		List<String> ids = new ArrayList<String>();
		if (newSelectDatas != null) {
			if (newSelectDatas.size() == 0) {
			} else {
				for (int i = 0; i < newSelectDatas.size(); i++) {
					SubjectData data = getRealData(newSelectDatas.get(i));
					ids.add(String.valueOf(data.getId()));
				}
			}
		}
		return ids;
	}

	public List<SubjectData> getAllSelectDatas() {
		return allSelectDatas;
	}

	/**
	 * Appends to allSelectDatas and never clears it; resetSelectData clears it before rebuilding.
	 * In SELECT_DEPT mode the initial items are not added, because initDeptData records them as
	 * groups instead.
	 */
	private void setAllSelectDatas(List<SubjectData> initSelectDatas,
			List<SubjectData> newSelectDatas) {
		if (allSelectDatas == null) {
			allSelectDatas = new LinkedList<SubjectData>();
		}
		if (selectCategory != SelectCategory.SELECT_DEPT) {
			if (initSelectDatas != null && initSelectDatas.size() != 0) {
				allSelectDatas.addAll(initSelectDatas);
			}
		}

		if (newSelectDatas != null && newSelectDatas.size() != 0) {
			allSelectDatas.addAll(newSelectDatas);
		}
	}

	/**
	 * 初始化数据处理
	 * 
	 * @param selectDatas
	 * @param canDel
	 *            是否能删除
	 */
	public void setInitSelectStrs(List<String> selectDatas, boolean canDel) {
		// Clears and refills the initial list in place, then rebuilds the map, the combined list
		// and the department groups.
		if (initSelectDatas == null) {
			initSelectDatas = new ArrayList<SubjectData>();
		} else {
			initSelectDatas.clear(); // clear原有的content
		}
		mapStrs2Datas(selectDatas, initSelectDatas);

		setInitDatas(canDel);
	}

	private void setInitDatas(boolean canDel) {
		// The map is rebuilt first, then the combined list is appended to, then department groups
		// are recorded; this is also the rebuild path used by resetSelectData.
		setSelectMap(initSelectDatas, canDel);
		setAllSelectDatas(initSelectDatas, null);
		initDeptData();
	}

	/**
	 * Only in SELECT_DEPT mode and only when newSelect is off, each non-null initial item is
	 * appended to selectGroups. In new-select mode nothing is stored here.
	 */
	private void initDeptData() {
		if (selectCategory == SelectCategory.SELECT_DEPT) {
			if (initSelectDatas != null && initSelectDatas.size() > 0) {
				for (SubjectData subjectData : initSelectDatas) {
					if (subjectData == null) {
						continue;
					}
					if (!isNewSelect()) {
						// 这里只做数据存储
						addSelectGroups(SelectCategory.SELECT_DEPT, subjectData);
					}
				}

			}

		}
	}

	/**
	 * 获得所有初始化选择项的字符串
	 * 
	 * @return
	 */
	public ArrayList<String> getInitSelectStrs() {
		return getSelectstrs(initSelectDatas);
	}

	/**
	 * 获得所有新选择项的字符串
	 * 
	 * @return
	 */
	public ArrayList<String> getNewSelectStrs() {
		return getSelectstrs(newSelectDatas);
	}

	/**
	 * Returns null for a null list and an empty list for an empty one. Each element is converted
	 * with toString, the JSON form that mapStrs2Datas parses back.
	 */
	private ArrayList<String> getSelectstrs(List<SubjectData> selectDatas) {
		ArrayList<String> strs = null;
		if (selectDatas != null) {
			strs = new ArrayList<String>(selectDatas.size());
			if (selectDatas == null || selectDatas.size() == 0) {
			} else {
				for (int i = 0; i < selectDatas.size(); i++) {
					strs.add(selectDatas.get(i).toString());
				}
			}
		}
		return strs;
	}

	/**
	 * 初始化数据处理
	 * 
	 * @param selectDatas
	 */
	public void setInitSelectDatas(List<ISelectUser> selectDatas,
			boolean canDel) {
		// Replaces the list instance instead of refilling it, and skips initDeptData, so no
		// department groups are recorded on this path.
		initSelectDatas = parseISelectUser2SelectDatas(selectDatas);
		setSelectMap(initSelectDatas, canDel);
		setAllSelectDatas(initSelectDatas, null);
	}

	/**
	 * 将ISelectUser转换为SelectDatas
	 *
	 * @param selectUsers
	 */
	@SuppressWarnings("JavaDoc")
	public List<SubjectData> parseISelectUser2SelectDatas(List<ISelectUser> selectUsers) {
		// Builds a JSON object with the muid, uname and avatar keys for each user. Both type
		// branches produce a UserData. selectUsers must be non-null because it is iterated
		// directly.
		List<SubjectData> selectDatas = new ArrayList<>();
		for (ISelectUser selectUser : selectUsers) {
			SubjectData subject;
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("muid", selectUser.getId());
				jsonObject.put("uname", selectUser.getName());
				jsonObject.put("avatar", selectUser.getAvatar());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (selectUser.getType() == MType.USER) {
				subject = UserData.newInstance(jsonObject);
			} else {
				subject = UserData.newInstance(jsonObject);
			}
			selectDatas.add(subject);
		}
		return selectDatas;
	}

	/**
	 * 清空原有选择数据
	 */
	public void resetSelectData() {
		// Drops added items and all department picks, then rebuilds from initSelectDatas with the
		// last recorded canDel flag, returning the picker to its initial selection.
		if (allSelectDatas != null) {
			allSelectDatas.clear();
		}

		if (newSelectDatas != null) {
			newSelectDatas.clear();
		}

		if (newSelectGroup != null) {
			newSelectGroup.clear();
		}
		if (selectGroups != null) {
			selectGroups.clear();
		}
		setInitDatas(selectCanDel);
	}

	public List<SubjectData> getNewSelectDatas() {
		return newSelectDatas;
	}

	/**
	 * 最新选择数据处理
	 * 
	 * @param selectDatas
	 */
	public void setNewSelectStrs(List<String> selectDatas) {
		// Replaces the added items and merges their keys with canDel true, so newly added items
		// are removable. allSelectDatas is appended to, not cleared.
		if (newSelectDatas == null) {
			newSelectDatas = new ArrayList<SubjectData>();
		} else {
			newSelectDatas.clear(); // clear原有的content
		}
		mapStrs2Datas(selectDatas, newSelectDatas);
		addSelectMap(newSelectDatas, true);
		setAllSelectDatas(null, newSelectDatas);
	}

	public void setNewSelectDatas(List<SubjectData> selectDatas) {
		// Keeps the caller's list by reference, so later add and remove calls change that list. A
		// null list is accepted: addSelectMap and setAllSelectDatas then add nothing.
		newSelectDatas = selectDatas;
		addSelectMap(newSelectDatas, true);
		setAllSelectDatas(null, newSelectDatas);
	}

	public int getModel() {
		return model;
	}

	public void setModel(int model) {
		this.model = model;
		// Bit 0 of model selects multi-select; for example, model 3 gives true and model 2 gives
		// false.
		isMultiSelect = (model & 1) != 0 ? true : false; // 第一位是否为1在判断是否是多选
	}

	public boolean isShowMemailContacts() {
		return showMemailContacts;
	}

	public void setShowMemailContacts(boolean showMemailContacts) {
		this.showMemailContacts = showMemailContacts;
	}

	public boolean isMultiSelect() {
		return isMultiSelect;
	}

	public String getGroupId() {
		// Returns the value once; a second call returns null until setGroupId is called again.
		String temp = groupId;
		// 读取一次后清空
		groupId = null;
		return temp;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getDiscussId() {
		return discussId;
	}

	public void setDiscussId(String discussId) {
		this.discussId = discussId;
	}

	public String getSearchStr() {
		return searchStr;
	}

	public void setSearchStr(String searchStr) {
		// 去掉搜索关键字中的空格
		if (!TextUtils.isEmpty(searchStr)) {
			// Only ASCII spaces are removed, e.g. "li ming" becomes "liming"; null or empty input
			// is stored as is.
			searchStr = searchStr.replace(" ", "");
		}
		this.searchStr = searchStr;
	}

	public boolean isForDuDu() {
		return forDuDu;
	}

	public void setForDuDu(boolean forDuDu) {
		this.forDuDu = forDuDu;
	}

	public int getSelectType() {
		return selectType;
	}

	public void setSelectType(int selectType) {
		this.selectType = selectType;
	}

	public int getGroupMode() {
		return groupMode;
	}

	public void setGroupMode(int groupMode) {
		this.groupMode = groupMode;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public boolean isSearchState() {
		return searchState;
	}

	public void setSearchState(boolean searchState) {
		this.searchState = searchState;
	}

	public boolean isShowAllMembers() {
		return showAllMembers;
	}

	public void setShowAllMembers(boolean showAllMembers) {
		this.showAllMembers = showAllMembers;
	}

	public boolean isShowSearch() {
		return showSearch;
	}

	public void setShowSearch(boolean showSearch) {
		this.showSearch = showSearch;
	}

	/**
	 * 新增选择
	 * 
	 * @param selectUser
	 *            单个选择
	 */
	public void addSelectData(SubjectData selectUser) {

		// Lists and the map are created lazily. There is no duplicate check here; addSelectDatas
		// filters duplicates before calling this.
		if (newSelectDatas == null) {
			newSelectDatas = new ArrayList<SubjectData>();
		}

		if (allSelectDatas == null) {
			allSelectDatas = new ArrayList<SubjectData>();
		}

		if (selectMap == null) {
			selectMap = new HashMap<String, Boolean>();
		}

		newSelectDatas.add(selectUser);

		allSelectDatas.add(selectUser);
		// 针对邮箱添加的
		if (getRealData(selectUser).getId() < 0) {
			selectMap.put(String.valueOf(getRealData(selectUser).getEmail()),
					true);
		} else {
			
			selectMap.put(String.valueOf(getRealData(selectUser).getId()), true);
		}
	}

	/**
	 * 新增选择
	 * 
	 * @param selectUsers
	 *            多个选择
	 */
	public void addSelectDatas(List<UserData> selectUsers) {
		// Skips users whose numeric id is already in the initial or added lists; selectUsers must
		// be non-null.
		for (UserData user : selectUsers) {
			if (isInInitDatas(user) || isInNewDatas(user)) {
				continue;
			}
			addSelectData(user);
		}
	}

	/**
	 * 取消选择
	 * 
	 * @param selectUsers
	 *            多个选择
	 */
	public void removeSelectDatas(List<UserData> selectUsers) {
		// Initial items are never removed through this method, whatever their can-delete flag.
		for (UserData user : selectUsers) {
			if (isInInitDatas(user)) {
				continue;
			}
			removeSelectData(user);
		}
	}

	private boolean isInNewDatas(UserData data) {
		return isInSelectDatas(data, newSelectDatas);
	}

	/**
	 * Membership is decided by numeric id only, compared as strings.
	 */
	private boolean isInSelectDatas(SubjectData data, List<SubjectData> datas) {
		return isSelectDatas(String.valueOf(data.getId()), datas);
	}

	/**
	 * Each stored item is re-parsed through getRealData before its id is compared.
	 */
	private boolean isSelectDatas(String id, List<SubjectData> datas) {
		// A null list holds no ids; ids are compared as strings after getRealData.
		if (datas == null) {
			return false;
		}
		for (SubjectData d : datas) {
			if (id.equals(String.valueOf(getRealData(d).getId()))) {

				return true;
			}
		}
		return false;
	}

	private boolean isInInitDatas(SubjectData data) {
		return isInSelectDatas(data, initSelectDatas);
	}

	/**
	 * 选择项是存在 防止重复选择
	 * 
	 * @param id
	 * @return
	 */
	public boolean isItemSelect(String id) {
		// Uses the current selectCategory to choose the lookup.
		return isItemSelect(selectCategory, id);
	}

	/**
	 * 选择项是存在 防止重复选择
	 * 
	 * @param id
	 * @return
	 */
	public boolean isItemSelect(SelectCategory category, String id) {
		// Department picks are looked up in newSelectGroup by string id when newSelect is on,
		// otherwise in selectGroups by numeric id. Every other category checks selectMap keys, so
		// "42" counts as selected if selectMap holds the key "42".
		boolean isItemSelect = false;
		if (category == SelectCategory.SELECT_DEPT && newSelect) {
			List<SelectGroupData> list = newSelectGroup.get(category);
			if (list != null) {
				for (SelectGroupData data : list) {
					if (id.equals(data.getId())) {
						isItemSelect = true;
						break;
					}
				}
			}
		} else if (category == SelectCategory.SELECT_DEPT) {
			List<SubjectData> list = selectGroups.get(category);
			if (list != null) {
				for (SubjectData data : list) {
					if (id.equals(String.valueOf(data.getId()))) {
						isItemSelect = true;
						break;
					}
				}
			}
		} else {
			isItemSelect = (selectMap != null && selectMap.containsKey(id));
		}
		return isItemSelect;
	}

	/**
	 * 选择项是否可移除 防止初始化项被人移除
	 * 
	 * @param id
	 * @return
	 */
	public boolean isItemCanDel(SelectCategory category, String id) {
		// Departments are always removable. For other categories the stored flag is returned. An
		// unselected id throws a RuntimeException, so callers check isItemSelect first, as
		// removeSelectData does.
		boolean canDel = false;
		if (category == SelectCategory.SELECT_DEPT) {
			canDel = true;
		} else if (isItemSelect(category, id)) {
			canDel = selectMap.get(id);
		} else {
			throw new RuntimeException("this item is not a select item");
		}
		return canDel;
	}

	/**
	 * 选择项是否可移除 防止初始化项被人移除
	 * 
	 * @param id
	 * @return
	 */
	public boolean isItemCanDel(String id) {
		return isItemCanDel(selectCategory, id);
	}

	/**
	 * 移除选择
	 * 
	 * @param selectUser
	 */
	public void removeSelectData(SubjectData selectUser) {
		// 增加邮箱的
		int id = getRealData(selectUser).getId();
		// For negative ids the key is taken from the email, so it must equal the key used when the
		// item was added, or nothing is removed.
		String key = id < 0 ? String.valueOf(getRealData(selectUser).getEmail())
				: String.valueOf(id);
		// The item is removed from the map and the combined list first. It is then removed from
		// the added list, and only if it was not found there from the initial list.
		if (isItemSelect(key)) {
			if (isItemCanDel(key)) {
				if (selectMap.containsKey(key)) {
					selectMap.remove(key);
					removeFromAllDatas(selectUser);
					if (removeFromNewSelectDatas(selectUser)) {
					} else {
						removeFromInitSelectDatas(selectUser);
					}
				}
			}
		}
	}

	/**
	 * 获取用户index
	 * 
	 * @param userId
	 * @return
	 */
	public int getSelectIndex(String userId) {
		// Finds the position in allSelectDatas by numeric id; returns -1 when the list is null,
		// empty, or has no match.
		if (allSelectDatas == null || allSelectDatas.size() == 0) {
			return -1;
		}
		for (int i = 0; i < allSelectDatas.size(); i++) {
			if (String.valueOf(getRealData(allSelectDatas.get(i)).getId())
					.equals(userId)) {
				return i;
			}
		}
		return -1;
	}

	private void removeFromAllDatas(SubjectData selectUser) {
		removeFromDatas(selectUser, allSelectDatas);
	}

	private boolean removeFromNewSelectDatas(SubjectData selectUser) {
		return removeFromDatas(selectUser, newSelectDatas);
	}

	private boolean removeFromInitSelectDatas(SubjectData selectUser) {
		return removeFromDatas(selectUser, initSelectDatas);
	}

	/**
	 * Removes only the first item whose re-parsed id matches, and reports whether one was found.
	 */
	private boolean removeFromDatas(SubjectData selectUser,
			List<SubjectData> datas) {
		if (datas != null) {
			for (int i = 0; i < datas.size(); i++) {

				if (getRealData(datas.get(i)).getId() == getRealData(
						selectUser).getId()) {
					datas.remove(i);
					return true;
				}
			}
		}
		return false;
	}

	public ContactsFragment.EventCallback getContactCallback() {
		return contactCallback;
	}

	public void setContactCallback(
			ContactsFragment.EventCallback contactCallback) {
		this.contactCallback = contactCallback;
	}

	/**
	 * 获取电话号码
	 * 
	 * @return
	 */
	public String[] getSelectMobiles() {
		// Returns null when there is no combined list. Mobiles are read without getRealData, so
		// entries may be null.
		String[] mobiles = null;
		if (allSelectDatas == null) {
		} else {
			mobiles = new String[allSelectDatas.size()];
			for (int i = 0; i < allSelectDatas.size(); i++) {
				mobiles[i] = allSelectDatas.get(i).getMobile();
			}
		}
		return mobiles;
	}

	public ContactsGDeptFragment.DeptEventCallback getDeptCallback() {
		return deptCallback;
	}

	public void setDeptCallback(
			ContactsGDeptFragment.DeptEventCallback deptCallback) {
		this.deptCallback = deptCallback;
	}

	public void setFromWhere(String fromWhere) {
		this.fromWhere = fromWhere;
	}

	public String getFromWhere() {
		return fromWhere;
	}

	public void setNoDeptType(int noDeptType) {
		this.noDeptType = noDeptType;
	}

	public int getNoDeptType() {
		return noDeptType;
	}

	public boolean isSelectCanDel() {
		return selectCanDel;
	}

	public void setSuperName(String superName) {
		this.superName = superName;
	}

	public String getSuperName() {
		return superName;
	}

	public void setShowUserDeptName(boolean showUserDeptName) {
		this.showUserDeptName = showUserDeptName;
	}

	public boolean isShowUserDeptName() {
		// Returns the flag once and resets it to false.
		boolean temp = showUserDeptName;
		// 读取一次后重置
		showUserDeptName = false;
		return temp;
	}

	public boolean isNewSelect() {
		return newSelect;
	}

	public void setNewSelect(boolean newSelect) {
		this.newSelect = newSelect;
	}

	public SelectCategory getSelectCategory() {
		return selectCategory;
	}

	public void setSelectCategory(SelectCategory selectCategory) {
		this.selectCategory = selectCategory;
	}

	public void setSelectSubGroup(boolean selectSubGroup) {
		this.selectSubGroup = selectSubGroup;
	}

	public boolean isSelectSubGroup() {
		return selectSubGroup;
	}

	public Map<SelectCategory, List<SelectGroupData>> getNewSelectGroup() {
		return newSelectGroup;
	}

	/**
	 * Counts group entries across all categories in newSelectGroup, not the members inside them.
	 */
	public int getSelectGroupCount() {
		int cnt = 0;
		for (Entry<SelectCategory, List<SelectGroupData>> entry : newSelectGroup
				.entrySet()) {
			cnt += entry.getValue().size();
		}
		return cnt;
	}

	/**
	 * Appends without checking for duplicates, so one department added twice is counted twice by
	 * getSelectNum.
	 */
	public void addSelectGroups(SelectCategory key, SubjectData datas) {
		List<SubjectData> data = selectGroups.get(key);
		if (data == null) {
			data = new ArrayList<SubjectData>();
		}
		data.add(datas);
		selectGroups.put(key, data);
	}

	/**
	 * Appends a SelectGroupData built from the id and the three counts; duplicates are not
	 * checked, and contains can be used first.
	 */
	public void addNewSelectGroup(SelectCategory key, String dataId,
			int allCount, int offsetCount, int addCount) {
		List<SelectGroupData> list = newSelectGroup.get(key);
		if (list == null) {
			list = new ArrayList<SelectGroupData>();
		}
		list.add(new SelectGroupData(dataId, allCount, offsetCount, addCount));
		newSelectGroup.put(key, list);
	}

	/**
	 * In new-select mode each group adds getCount() minus getOffset(), e.g. 10 minus 2 gives 8.
	 * Otherwise each stored department counts as one. The size of allSelectDatas is then added, so
	 * 8 plus 3 selected users gives 11.
	 */
	public int getSelectNum() {
		int cnt = 0;
		if (isNewSelect()) {
			List<SelectGroupData> list = getNewSelectGroups();
			for (SelectGroupData group : list) {
				cnt += group.getCount() - group.getOffset();
			}
		} else {
			cnt = getSelectGroups().size();
		}
		if (allSelectDatas != null) {
			cnt += allSelectDatas.size();
		}
		return cnt;
	}

	/**
	 * Flattens all categories into a fresh list, so changing the result does not touch
	 * selectGroups.
	 */
	public List<SubjectData> getSelectGroups() {
		List<SubjectData> list = new ArrayList<SubjectData>();
		for (Entry<SelectCategory, List<SubjectData>> entry : selectGroups
				.entrySet()) {
			list.addAll(entry.getValue());
		}
		return list;
	}

	public List<SelectGroupData> getNewSelectGroups() {
		List<SelectGroupData> list = new ArrayList<SelectGroupData>();
		for (Entry<SelectCategory, List<SelectGroupData>> entry : newSelectGroup
				.entrySet()) {
			list.addAll(entry.getValue());
		}
		return list;
	}

	public boolean contains(SelectCategory key, SubjectData data) {
		return contains(key, String.valueOf(data.getId()));
	}

	/**
	 * Looks only at newSelectGroup; the SubjectData overload passes the raw getId without
	 * getRealData.
	 */
	public boolean contains(SelectCategory key, String dataId) {
		List<SelectGroupData> list = newSelectGroup.get(key);
		if (list == null) {
			return false;
		} else {
			for (SelectGroupData group : list) {
				if (dataId.equals(group.getId())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Removes the first group with a matching id and reports whether one was found.
	 */
	public boolean removeNewSelectGroup(SelectCategory key, String dataId) {
		List<SelectGroupData> list = newSelectGroup.get(key);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (dataId.equals(list.get(i).getId())) {
					list.remove(i);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Compares raw getId values without getRealData, removing the first match.
	 */
	public boolean removeSelectGroups(SelectCategory key, SubjectData datas) {
		List<SubjectData> data = selectGroups.get(key);
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				if (datas.getId() == data.get(i).getId()) {
					data.remove(i);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns false if the category never had a list; otherwise the emptied list stays in the map.
	 */
	public boolean clearSelectGroups(SelectCategory key) {
		List<SubjectData> data = selectGroups.get(key);
		if (data == null) {
			return false;
		} else {
			data.clear();
			return true;
		}

	}

	public int getGroupCount() {
		// Returns the count once and resets it to 0.
		int temp = groupCount;
		groupCount = 0;
		return temp;
	}

	public void setGroupCount(int groupCount) {
		this.groupCount = groupCount;
	}

	public String getSelectorId() {
		return selectorId;
	}

	public void setSelectorId(String selectorId) {
		this.selectorId = selectorId;
	}

	/**
	 * 移除初始化人员数据和从新选择人员数据（这里会保留部门数据）
	 * 
	 * @param key
	 * @param dataId
	 */
	public void removeSelectUsers(SelectCategory key, String dataId) {
		// Acts only for SELECT_DEPT. Users whose deptId equals dataId are dropped from the added
		// and combined lists; initial users go only when selectCanDel is set. The map is then
		// rebuilt to match the lists.
		if (key == SelectCategory.SELECT_DEPT) {
			removeNewUsers(key, dataId);
			if (selectCanDel) {
				removeInitUsers(key, dataId);
			}
			resetSelectMap();
		}
	}

	private void resetSelectMap() {
		if (selectMap != null) {
			selectMap.clear();
		}
		// Both lists are re-keyed with selectCanDel, so added items take the same flag as initial
		// ones instead of true.
		addSelectMap(initSelectDatas, selectCanDel);
		addSelectMap(newSelectDatas, selectCanDel);
	}

	/**
	 * Both fields are replaced by new lists, so callers holding the earlier lists keep the old
	 * contents.
	 */
	private void removeInitUsers(SelectCategory key, String dataId) {
		initSelectDatas = removeUsers(key, dataId, initSelectDatas);
		allSelectDatas = removeUsers(key, dataId, allSelectDatas);
	}

	private void removeNewUsers(SelectCategory key, String dataId) {
		newSelectDatas = removeUsers(key, dataId, newSelectDatas);
		// When selectCanDel is false, initial users are kept in allSelectDatas.
		if (allSelectDatas != null) {
			allSelectDatas = selectCanDel ? removeUsers(key, dataId,
					allSelectDatas) : removeUninitUsersFromAllSelect(key,
					dataId);
		}
	}

	/**
	 * Keeps a user unless its deptId equals dataId and it is not an initial item. For example,
	 * with dataId "7", a user in dept 7 is dropped, but the same user is kept if it is also in
	 * initSelectDatas. Non-user entries are always kept.
	 */
	private List<SubjectData> removeUninitUsersFromAllSelect(
			SelectCategory key, String dataId) {
		List<SubjectData> ds = allSelectDatas;
		if (key != SelectCategory.SELECT_DEPT) {
			ds = allSelectDatas;
		} else {
			ds = new LinkedList<SubjectData>();
			for (SubjectData data : allSelectDatas) {
				if (data instanceof UserData) {
					if (dataId.equals(String
							.valueOf(((UserData) data).getDeptId()))
							&& !isSelectDatas(String.valueOf(data.getId()),
									initSelectDatas)) {
					} else {
						ds.add(data);
					}
				} else {
					ds.add(data);// 应该是部门等非用户数据
				}
			}
		}
		return ds;
	}

	/**
	 * Returns the same list for a null list or a non-department key. For SELECT_DEPT it builds a
	 * new LinkedList without the users whose deptId equals dataId.
	 */
	private List<SubjectData> removeUsers(SelectCategory key, String dataId,
			List<SubjectData> data) {
		List<SubjectData> ds = data;
		if (data == null) {
		} else if (key == SelectCategory.SELECT_DEPT) {
			ds = new LinkedList<SubjectData>();
			for (SubjectData subData : data) {
				// 只移除该部门下的用户数据
				if (subData instanceof UserData) {
					if (dataId.equals(String
							.valueOf(((UserData) subData).getDeptId()))) {
					} else {
						ds.add(subData);
					}
				} else {
					ds.add(subData);
				}
			}

		}
		return ds;
	}

	public void setTarget(int target) {
		this.target = target;
	}

	/**
	 * Reads the stored code and resets it to USER_INFO, so the next call returns USER_INFO unless
	 * setTarget runs again.
	 */
	public Target getTarget() {
		final int tmp = target;
		target = Target.USER_INFO.getIntValue();
		return Target.mapIntToValue(tmp);
	}

	public int getScope() {
		return scope;
	}

	public void setScope(int scope) {
		this.scope = scope;
	}
}
