/*
 * Binds SubscribeBean rows in a caller-chosen layout, with type picking the mode. Type 0 hides the
 * state label, the subscribe button and the operate area, and type 2 hides only the operate area.
 * Any other value shows the operate area and, per item, either a subscribe toggle for pub numbers
 * or a state label for broadcast numbers. Taps on the subscribe button go to the listener from
 * setOnClickListener, which reads the item from the button's tag. After a subscription change,
 * updateSubState flips the matching bean and rebinds the rows.
 */
package com.selrivo.youpu.contacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.vo.SubscribeBean;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.util.Util;

public class SubscribeAdapter extends CommonAdapter<SubscribeBean> {

    private AvatarManager mAvatarManager;
    /**
     * Null until setOnClickListener runs, so it must be set before rows bind or their buttons get
     * no listener.
     */
    private AntiFastClickListener onClickListener;
    private String key;
    private String mSearchStr;
    private int type;
    public SubscribeAdapter(Context context, int layoutId,int type) {
        super(context, layoutId);
        initAvatarManager(context);
        this.type=type;
    }

    private void initAvatarManager(Context context) {
        mAvatarManager = new AvatarBuild(context).setDefaultPubaccountIcon()
                .setAvatarRadius((int) context.getResources().getDimension(R.dimen.avatar_width))
                .build();
    }

    @Override
    public void convert(ViewHolder helper, SubscribeBean item, int position) {
        View pubNumState = helper.getView(R.id.tv_sub_state);
        TextView company = helper.getView(R.id.tv_company);
        TextView subScribeState = helper.getView(R.id.tv_subscribe);
        TextView pubNumName = helper.getView(R.id.tv_name);
        RelativeLayout operate = helper.getView(R.id.rl_operate);
        if (onClickListener != null) {
            // The tag carries the bound item, so one shared listener can tell which row's button
            // was tapped.
            subScribeState.setTag(item);
            subScribeState.setOnClickListener(onClickListener);
        }
        helper.getView(R.id.divider).setVisibility(position == mDatas.size() - 1 ? View.GONE : View.VISIBLE);
        if(type==0){
            pubNumState.setVisibility(View.GONE);
            subScribeState.setVisibility(View.GONE);
            operate.setVisibility(View.GONE);
        }else if(type==2){
            company.setVisibility(View.VISIBLE);
            operate.setVisibility(View.GONE);
        }else {
            company.setVisibility(View.VISIBLE);
            operate.setVisibility(View.VISIBLE);
            // Subscribed items get the remove label with the gray_btn_bg background; the others
            // get the add label with red_btn_bg.
            if(item.isPubNum()){
                pubNumState.setVisibility(View.GONE);
                subScribeState.setVisibility(View.VISIBLE);
                subScribeState.setText(item.isSubscribed() ? R.string.remove_subscribe : R.string.add_subscribe);
                subScribeState.setBackgroundDrawable(mContext.getResources().getDrawable(item.isSubscribed() ? R.drawable.gray_btn_bg
                        : R.drawable.red_btn_bg));
                subScribeState.setTextColor(mContext.getResources().getColor(item.isSubscribed() ? R.color.gray_0c7 : R.color.color_fa4f52));
            }else if(item.isBroadcastNum()){
                pubNumState.setVisibility(View.VISIBLE);
                subScribeState.setVisibility(View.GONE);
            }

        }
        // This overrides the company visibility set in the mode branches: in every mode the
        // company shows only when getSzName is non-empty.
        helper.setText(R.id.tv_company, item.getSzName());
        helper.setVisibility(R.id.tv_company, !TextUtils.isEmpty(item.getSzName()) ? View.VISIBLE : View.GONE);
        Util.setSearchStr(mContext, (TextView) helper.getView(R.id.tv_name), item.getPubAccName(), mSearchStr);
        ImageView avatar = (ImageView) helper.getView(R.id.iv_avatar);

        mAvatarManager.loadAvatarOnRoute(item, AvatarType.pubaccount, avatar);
    }

    public void setOnClickListener(AntiFastClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void updateSubState(String pubAccId,boolean subscribed){
        // Does nothing before data exists. Otherwise it stops at the first bean whose id equals
        // pubAccId and rebinds even when none matches; each bean's getPubAccId must be non-null,
        // since equals is called on it.
        if(mDatas!=null){
            for(SubscribeBean item: mDatas){
                if(item.getPubAccId().equals(pubAccId)){
                    item.setSubscribed(subscribed);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    public void setSearchStr(String searchStr) {
        this.mSearchStr = searchStr;
    }
}
