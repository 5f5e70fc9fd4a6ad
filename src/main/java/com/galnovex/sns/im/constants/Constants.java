/*
 * Holds shared compile-time constants for the IM screens: intent action names, string keys for
 * values passed between screens, and integer codes for selection models, group member modes,
 * selection types, contact view modes, red-packet kinds and modes, and image-selection state.
 * There is no state or behaviour; callers read the static finals directly. Because they are
 * compile-time constants, their values are inlined into the classes that use them, so changing one
 * needs those users recompiled too.
 */
package com.galnovex.sns.im.constants;

public class Constants {
    /**
     * Action names are plain strings that share the prefix "intent.action."; a sender and a
     * receiver match only on the exact text, so a change must reach both sides.
     */
    public static final String ACTION_FOLLOW = "intent.action.follow";
    public static final String ACTION_DEPT = "intent.action.dept";
    public static final String ACTION_TALK = "intent.action.talk";
    public static final String ACTION_DISCUSS = "intent.action.discuss";
    public static final String ACTION_GROUP = "intent.action.group";

    public static final String ACTION_SHARE = "intent.action.share";
    public static final String ACTION_MOBILE = "intent.action.mobile";
    public static final String ACTION_ALL = "intent.action.all";
    public static final String ACTION_GROUP_CHANGE = "intent.action.group.modified";
    public static final String ACTION_GROUP_EXIT = "intent.action.group.exit";
    public static final String ACTION_GROUP_SELECT_CONTACT = "intent.action.group.transfer";

    /**
     * Extra keys name the slots that values are written to and read from when screens exchange
     * data; the key text, not the constant name, is what both sides must agree on.
     */
    public static final String EXTRA_SELECTED_LIST = "extra_selected_list";
    public static final String EXTRA_INIT_SELECTED_LIST = "extra_selected_list";
    public static final String EXTRA_SELECTED_CAN_DEL = "extra_selected_del";

    public static final String EXTRA_NAV_TILTE = "nav_title";
    public static final String EXTRA_NAV_RIGHT_TEXT = "right_text";
    public static final String EXTRA_NAV_BG = "nav_bg";
    public static final String EXTRA_SELECT_TYPE = "extra_select_type";

    public static final String EXTRA_RESULT_USER_ID = "result_id";
    public static final String EXTRA_RESULT_USER_NAME = "result_name";
    public static final String EXTRA_RESULT_USER_TYPE = "result_type";
    public static final String EXTRA_RESULT_USER_AVATAR = "result_avatar";
    public static final String EXTRA_RESULT_SELECT_SUBJECTDATA = "result_subjectData";

    public static final String EXTRA_GROUP_ID = "group_id";
    public static final String EXTRA_GROUP_MODE = "group_show_mode";
    public static final String EXTRA_FROM_TYPE = "extra_from_type";
    public static final String EXTRA_MEMBER_ID = "member_id";
    public static final String EXTRA_MODEL = "model";
    /**
     * The MODEL_ values are single bits: 1, 16, 256 and 65536 are 0x1, 0x10, 0x100 and 0x10000.
     */
    public static final int MODEL_MULTI_SELECT = 1;
    public static final int MODEL_PHONE_CONTACT = 16;
    public static final int MODEL_SELECT_CONTACT_OR_GROUP = 256;
    public static final int MODEL_SELECT_GROUP = 256;
    public static final int MODEL_SINGLE_SELECT = 65536;
    /**
     * Group contact modes run from 0 to 5, one value per use of the group member list; the last
     * two carry their own notes.
     */
    public static final int MODE_GROUP_CONTACTS_ALL = 0;
    public static final int MODE_GROUP_CONTACTS_ADD_ADMIN = 1;
    public static final int MODE_GROUP_CONTACTS_TRANFER = 2;
    public static final int MODE_GROUP_CONTACTS_AT = 3;
    public static final int MODE_GROUP_DEL_ADMIN = 4;//删除群管理员
    public static final int MODE_GROUP_DEL_MEMBER = 5;//删除群成员
    public static final String EXTRA_DISCUSSID = "discussid";
    public static final String EXTRA_GROUPID = "groupid";
    public static final String EXTRA_SELECTABLE_CONTACT = "selectable_contacts";
    public static final String EXTRA_SELECTED_NUM = "selected_num";
    public static final String EXTRA_MAX_NUM = "max_num";
    /**
     * Selection types 0, 1 and 2 tell a contact, a group and a discussion result apart.
     */
    public static final int TYPE_SELECT_CONTACT = 0;
    public static final int TYPE_SELECT_GROUP = 1;
    public static final int TYPE_SELECT_DISCUSS = 2;
    /**
     * Contact view modes skip 2: browse is 0, select is 1 and add-follow is 3.
     */
    public static final int CONTACTS_MODE_BROWSE = 0;
    public static final int CONTACTS_MODE_SELECT = 1;
    public static final int CONTACTS_MODE_ADD_FOLLOW = 3;
    public static final String KEY_VIEW_MODE = "KEY_VIEW_MODE";
    public static final String KEY_USERS_INFO = "KEY_USERS_INFO";

    /**
     * Red-packet kinds are numbered 1, 2 and 3.
     */
    public static final int NORMAL_REDPACKET = 1;
    public static final int LUCKEY_REDPACKET = 2;
    public static final int PERSON_REDPACKET = 3;
    /**
     * 8196, 8197 and 8198 are consecutive, so each of these three codes stays distinct from the
     * others.
     */
    public static final int MY_SEND_PACKET = 8196;//发送红包
    public static final int MY_RECEIVE_PACKET = 8197;//领红包界面
    public static final int REQUEST_CODE_PACKET_RESULT = 8198;
    public static final String REDPACKET_TYPE = "redPacket_type";
    public static final String EXTRA_REDPACKET_ID = "redpacket_id";

    public static final String EXTRA_REDPACKET_MODE = "mode";
    /**
     * Red-packet screen modes 1 to 3; EXTRA_REDPACKET_MODE holds the key "mode" under which they
     * travel.
     */
    public final static int REDPAKCET_MODE_BROWSE = 1;//浏览已开红包
    public final static int REDPAKCET_MODE_DECONTRUCT = 2;//拆红包（未领取）
    public final static int REDPAKCET_MODE_LOOKUP = 3;//查看红包（已领取、已发送）

    /**
     * 是否为度度红包
     */
    public static final String FOR_DUDU = "for_dudu";
    public static final String EXTRA_FOR_DUDU = "extra_for_dudu";
    public static final String EXTRA_REDPACKET_INFO = "redpacket_info";

    public static final String CROSS_SPACE_ID = "crossSpaceId";//跨空间通讯录id
    public static final String EXTRA_REDPACKET_IS_NORMAL = "is_normal_redPacket";//普通红包
    public static final int TYPE_HAS_SELECT_IMG = 0;//已经选择了图片
    public static final int TYPE_NO_SELECT_IMG = 1;//还没有选择图片

    public static final int TYPE_ADD_MEMAIL = 1;

}
