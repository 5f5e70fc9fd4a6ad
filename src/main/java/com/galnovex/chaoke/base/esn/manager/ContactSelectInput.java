/*
 * Holds the input for a contact-selection screen: the limits, modes, pre-selected users and
 * display options the caller wants. An instance comes from newInput() with default values, and the
 * caller then sets the public fields directly. The nested classes hold the mode flags and the
 * action strings that go with these inputs.
 */
package com.galnovex.chaoke.base.esn.manager;

import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.data.SelectGroupData;

import java.util.List;

public class ContactSelectInput {
    /**
     * Public limits for callers to read; nothing in this class checks them.
     */
    public static final int MAX_SIZE = 1500;
    public static final int MAX_GROUP_SIZE = 5;

    /**
     * Each model value is a different single bit (0x01, 0x10, 0x010000), so the values never
     * overlap.
     */
    public static class SelectModel {
        public static final int MODEL_MULTI_SELECT = 0x01;
        public static final int MODEL_PHONE_CONTACT = 0x10;
        public static final int MODEL_SINGLE_SELECT = 0x010000;
    }

    public static class SelectAction {
        // 创建群组
        public static final String ACTION_GROUP = "intent.action.group";
        // 会话消息转发 | 选择联系人合并转发
        public static final String ACTION_TALK = "intent.action.talk";
        //分享名片
        public static final String ACTION_SHARE = "intent.action.share";
        //搜索会话
        public static final String ACTION_ALL = "intent.action.all";
        //搜索联系人
        public static final String ACTION_SEARCH_CONTACTS = "intent.action.search_contacts";
        //搜索部门
        public static final String ACTION_SEARCH_DEPT = "intent.action.search_dept";
        //搜索标签
        public static final String ACTION_SEARCH_LABEL = "intent.action.search_label";
        //搜索群组
        public static final String ACTION_SEARCH_GROUP = "intent.action.search_group";
        //搜索讨论组
        public static final String ACTION_SEARCH_DISCUSS = "intent.action.search_disscuss";
        //部门
        public static final String ACTION_DEPT = "intent.action.dept";
        //创建讨论组
        public static final String ACTION_DISCUSS = "intent.action.discuss";
        //我的关注
        public static final String ACTION_FOLLOW = "intent.action.follow";
        //选择联系人
        public static final String ACTION_GROUP_SELECT_CONTACT = "intent.action.group.transfer";
        // 红包接收人
        public static final String ACTION_RED_PACKAGE = "intent.action.red_package";
    }

    //选择人员最大数量
    public int maxNum = -1;
    //选择人员列表
    public List<ISelectUser> initSelectDatas;
    //可选人员列表
    public List<ISelectUser> selectableDatas;
    //群组人员，禁止选择，对应的群组id
    public int groupId;
    //讨论组成员选择,禁止选择，已被编辑间讨论的人
    public int discussId;

    //哪个类别的选人页面
    public SelectGroupData.SelectCategory selectGroup = SelectGroupData.SelectCategory.SELECT_CONTACT;
    //导航栏title
    public String navTitle;
    //导航栏颜色
    public int navColor;
    //右上角标题（确定|完成）
    public String rightText;
    //标识（默认0）
    public int fromType;

    //0 多选，1单选
    public int selectType;
    //选人方式（特定，全部，所有）
    public int model;
    //哪些列表显示（0：通通都显示,1:显示群组,200:群/讨论,100:讨论,1000:员工）
    public int showList;
    //是否可选择删除
    public boolean selectedDel;
    /**
     * A string field; SelectAction defines constants of the same "intent.action.*" form.
     */
    public String action;

    public boolean isAtAll;
    // 选择群接口
    public boolean newSelect;
    public boolean forDuDu;
    //	1:选择联系人 2:选择群组
    public int groupMode;
    //是否显示通讯类网信联系人
    public boolean showMemailContacts;
    //是否显示集团联系人
    public boolean showSelectable;

    //非空工厂方法
    public static ContactSelectInput newInput() {
        // Every instance starts with maxNum at -1 and selectGroup at SELECT_CONTACT. The other
        // fields take Java defaults: 0, false or null, so the list fields must be checked for
        // null.
        return new ContactSelectInput();
    }

    /**
     * The constructor is private, so newInput() is the only way to create an instance.
     */
    private ContactSelectInput() {
    }

}
