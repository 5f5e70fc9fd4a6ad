/*
 * Binds phone address-book contacts into a list that works in one of three modes chosen by
 * setCurrentType: invite mode (TYPE_INVITE), plain display (0), or selection (any other value,
 * including the initial -1). setData sorts the contacts and keeps the sorted list, so each row can
 * compare its initial with the row above and show an A–Z section header. In invite mode each row's
 * button shows "already joined" for numbers in the registered-phone list, "already invited" for
 * rows tapped earlier, and an active invite button otherwise. In selection mode the tick icon
 * comes from the shared selection data, keyed by contact id or mobile number.
 */
package com.selrivo.youpu.contacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.ContactsSelectDatas;
import com.selrivo.youpu.contacts.invite.InviteActivity;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.sns.im.util.PingYinTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhoneContactsSelectableAdapter extends ContactsSelectableAdapter<UserData> {
    /**
     * Mode value passed to setCurrentType to switch rows to invite buttons.
     */
    public static final int TYPE_INVITE = 4369;
    private List<String> mRegPhones;
    private List<String> mMobiles;
    private List<UserData> items;
    /**
     * Holds row positions, not phone numbers, of contacts whose invite button was tapped.
     */
    public List<Integer> mInvitePhones = new ArrayList<Integer>();
    /**
     * Starts at -1, so until setCurrentType is called, rows are bound in selection mode.
     */
    private int mType = -1;
    private AvatarManager mAvatarManager;

    public PhoneContactsSelectableAdapter(Context context) {
        super(context, R.layout.contacts_phone_select_item, null);
        initAvatarManager(context);
    }

    public PhoneContactsSelectableAdapter(Context context, ContactsSelectDatas selectedList) {
        super(context, R.layout.contacts_phone_select_item, selectedList);
        initAvatarManager(context);
    }

    private void initAvatarManager(Context context) {
        AvatarBuild mAvatarBuild =  new AvatarBuild(context);
        mAvatarManager = mAvatarBuild.setAvatarRadius((int) context.getResources().getDimension(R.dimen.avatar_width)).build();
    }

    @Override
    public void setData(List<UserData> datas) {
        if (datas != null) {
            // The raw Comparator's Object method forwards to the UserData overload, which orders
            // by pname ignoring case. The sort is in place, so the caller's list is reordered too.
            Collections.sort(datas, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compare((UserData) o1, (UserData) o2);
                }

                public int compare(UserData o1, UserData o2) {
                    return o1.getPname().compareToIgnoreCase(o2.getPname());
                }
            });
            // items keeps the sorted list for the header lookups in convert. A null argument
            // leaves the previous items in place, while null is still passed to the superclass.
            items = datas;
        }
        super.setData(datas);
    }

    public void setCurrentType(int type) {
        mType = type;
    }

    /**
     * Refreshes one row's tick without rebinding it. Unlike convert, it checks the key alone and
     * has no grey "can't remove" state.
     */
    @Override
    public void updateView(String key, View itemView) {
        ViewHolder holder = (ViewHolder) itemView.getTag();
        if (selectDatas.isItemSelect(key)) {
            holder.setImageResource(R.id.select_btn, R.drawable.icon_selected);
        } else {
            holder.setImageResource(R.id.select_btn, R.drawable.icon_wait_select);
        }
    }

    @Override
    public void convert(ViewHolder holder, final UserData item, final int position) {
        Button inviteButton = (Button) holder.getView(R.id.btn_invite);
        inviteButton.setTag(position);
        // A tap records this row's position once and refreshes the list. It then passes the number
        // to InviteActivity.inviteReg when the number is a mobile number and the context is that
        // activity; otherwise it shows a toast.
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mInvitePhones.contains(v.getTag())) {
                    mInvitePhones.add((Integer) v.getTag());
                }
                notifyDataSetChanged();
                if (Util.isMobileNum(item.getMobilePhone())) {
                    if (mContext instanceof InviteActivity) {
                        ((InviteActivity)mContext).inviteReg(item.getMobilePhone());
                    }
                } else {
                    ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.only_can_invite_phone));
                }
            }
        });
        if (mType == TYPE_INVITE) {
            inviteButton.setVisibility(View.VISIBLE);
            holder.getView(R.id.select_btn).setVisibility(View.GONE);
            // Registration wins over invitation: a number in mRegPhones gets hasJoin, otherwise a
            // recorded position gets hasInvite, otherwise invite. The empty-list checks only
            // shortcut these lookups.
            if (null == mRegPhones || 0 == mRegPhones.size()) {
                if (null == mInvitePhones || 0 == mInvitePhones.size()) {
                    invite(inviteButton);
                } else {
                    if (mInvitePhones.contains(position)) {
                        hasInvite(inviteButton);
                    } else {
                        invite(inviteButton);
                    }
                }
            } else {
                if (mRegPhones.contains(item.getMobilePhone())) {
                    hasJoin(inviteButton);
                } else {
                    if (null == mInvitePhones || 0 == mInvitePhones.size()) {
                        invite(inviteButton);
                    } else {
                        if (mInvitePhones.contains(position)) {
                            hasInvite(inviteButton);
                        } else {
                            invite(inviteButton);
                        }
                    }
                }
            }
        } else if (mType == 0) {
            holder.getView(R.id.select_btn).setVisibility(View.GONE);
            inviteButton.setVisibility(View.INVISIBLE);
        } else {
            inviteButton.setVisibility(View.INVISIBLE);
            holder.getView(R.id.select_btn).setVisibility(View.VISIBLE);
            // Selection is looked up first by the contact id as a string, then by its mobile
            // number. A selected item that can't be removed gets the grey tick.
            String key = String.valueOf(item.getId());
            String value = item.getMobile();
            if (selectDatas.isItemSelect(key)) {
                boolean isCanDel = selectDatas.isItemCanDel(key);
                holder.setImageResource(R.id.select_btn, isCanDel ? R.drawable.icon_selected : R.drawable.icon_gray_selected);
            } else if (selectDatas.isItemSelect(value)) {
                boolean isCanDel = selectDatas.isItemCanDel(value);
                holder.setImageResource(R.id.select_btn, isCanDel ? R.drawable.icon_selected : R.drawable.icon_gray_selected);
            } else {
                holder.setImageResource(R.id.select_btn, R.drawable.icon_wait_select);
            }
        }

        TextView tv_index = (TextView) holder.getView(R.id.contacts_index);
        tv_index.setVisibility(View.GONE);
        // The first character of the name is tested, then the uppercased pinyin initial is taken.
        // A header shows at position 0, or when the initial differs from that of the previous row
        // in items. For example, Anna, Alex, Bob show A on row 0, nothing on row 1 and B on row 2.
        // An initial outside A–Z gets no header. The name must be non-empty for substring(0, 1).
        if (Util.isChineseOrCharacter(item.getName().substring(0, 1))) {
            String mName = getFirstCharacter(item.getName());
            if (mName.matches("[A-Z]")) {
                if (position == 0) {
                    tv_index.setVisibility(View.VISIBLE);
                    tv_index.setText(mName.toUpperCase());
                } else {
                    if (null != items) {
                        String upName = getFirstCharacter(items.get((position - 1)).getName());
                        if (!mName.equalsIgnoreCase(upName)) {
                            tv_index.setVisibility(View.VISIBLE);
                            tv_index.setText(mName.toUpperCase());
                        } else {
                            tv_index.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else {
            // Names that fail the test get a "#" header only on the first row.
            if (position == 0) {
                tv_index.setVisibility(View.VISIBLE);
                tv_index.setText("#");
            } else {
                tv_index.setVisibility(View.GONE);
            }
        }

        // The first avatar entry is used, so getAvatars must return at least one element.
        mAvatarManager.loadAvatar(item.getName(), item.getAvatars()[0], (ImageView) holder.getView(R.id.avatar));
        holder.setVisibility(R.id.avatar, View.VISIBLE);
        holder.setText(R.id.user_name, item.getName());
        if (TextUtils.isEmpty(item.getMobilePhone())) {
            holder.setVisibility(R.id.phone_num, View.GONE);
        } else {
            holder.setText(R.id.phone_num, item.getMobilePhone());
            holder.setVisibility(R.id.phone_num, View.VISIBLE);
        }
        // The divider is hidden on the last row.
        holder.setVisibility(R.id.divider, position < getCount() - 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Each button state sets margin, text, colour, background and enabled together, so a recycled
     * button carries nothing over. The disabled states use a 19 dp margin and no background.
     */
    private void hasJoin(Button button) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
        params.rightMargin = Util.dip2px(mContext, 19);
        button.setText(mContext.getResources().getString(R.string.already_join));
        button.setTextColor(Util.getMColor(mContext.getResources(), R.color.color_black_light));
        Util.setMBackground(button, null);
        button.setEnabled(false);
    }

    private void invite(Button button) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
        params.rightMargin = Util.dip2px(mContext, 25);
        button.setEnabled(true);
        button.setText(mContext.getResources().getString(R.string.group_member_add));
        button.setTextColor(Util.getMColor(mContext.getResources(), R.color.color_btn_bg));
        Util.setMBackground(button, mContext.getResources(), R.drawable.btn_contacts_invite);
    }

    private void hasInvite(Button button) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
        params.rightMargin = Util.dip2px(mContext, 19);
        Util.setMBackground(button, null);
        button.setText(mContext.getResources().getString(R.string.already_invite));
        button.setTextColor(Util.getMColor(mContext.getResources(), R.color.contacts_invite_contacts_gray));
        button.setEnabled(false);
    }

    /**
     * A non-null list replaces the registered numbers by reference. Null empties the current list
     * in place, which also empties the list the caller passed earlier. Either way the rows rebind.
     */
    public void setRegPhones(List<String> mobiles) {
        if (null != mobiles) {
            this.mRegPhones = mobiles;
        } else if (null != mRegPhones) {
            mRegPhones.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Uppercased first letter of the pinyin of the whole name.
     */
    private String getFirstCharacter(String line) {
        return PingYinTools.getPingYin(line).substring(0, 1).toUpperCase();
    }

    /**
     * Appends only after setRegPhones has supplied a list; without one, the numbers are dropped,
     * though the list still refreshes.
     */
    public void addRegPhones(List<String> items) {
        if (null != mRegPhones) {
            mRegPhones.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setSelectMobiles(List<String> mobiles) {
        mMobiles = mobiles;
    }
}
