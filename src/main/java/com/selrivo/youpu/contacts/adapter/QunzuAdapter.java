/*
 * Adapts a list of QunzuData into list rows, inflating one of two row layouts chosen by the
 * constructor and caching each row's child views in a QunzuItemHolder stored as the view tag.
 * setData installs the items as a copy, and addData and appendItems extend them; each of the three
 * calls notifyDataSetChanged so the list rebinds. getView binds the name (highlighted by
 * Util.setSearchStr against mSearchStr), the member count, the lock icon, the avatar and an
 * optional second row. setSearchStr and setLoadTeamAvatar do not refresh the list, so their values
 * apply from the next bind onward.
 */
package com.selrivo.youpu.contacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.data.QunzuData;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.util.Util;

import java.util.ArrayList;
import java.util.List;

public class QunzuAdapter extends BaseAdapter {
    private Context mContext;
    private List<QunzuData> mItems;
    /**
     * Highlight text handed to Util.setSearchStr for each name; stays null until setSearchStr is
     * called.
     */
    private String mSearchStr;
    private AvatarManager mAvatarManager;
    private boolean mShowIndicator;
    private int type;
    /**
     * Row layout inflated by getView, fixed for the instance by whichever constructor ran.
     */
    private int grouplayout;
    /**
     * Chooses loadTeamAvatar over combineTeamAvatar in getView; it defaults to false, so rows use
     * combineTeamAvatar until it is set.
     */
    private boolean isLoadTeamAvatar;

    public void setLoadTeamAvatar(boolean isLoadTeamAvatar) {
        this.isLoadTeamAvatar = isLoadTeamAvatar;
    }

    public QunzuAdapter(Context context) {
        this.mContext = context;
        this.mShowIndicator = true;
        grouplayout = R.layout.contacts_group_list_item_1;
        this.initAvatarManager(context);
    }

    public QunzuAdapter(Context context, int type, boolean showIndicator) {
        this.mContext = context;
        this.type = type;
        grouplayout = R.layout.contacts_group_list_item_2;
        this.mShowIndicator = showIndicator;
        this.initAvatarManager(context);
    }

    private void initAvatarManager(Context context) {
        mAvatarManager = new AvatarBuild(context).setCenterInBitmap(R.drawable
                .contacts_ic_my_team)
                .setAvatarRadius((int) context.getResources().getDimension(R.dimen
                        .avatar_width))
                .build();
    }

    public void setData(List<QunzuData> list) {
        // Copies the list so later changes to the caller's list don't reach the adapter; the
        // argument must be non-null, since the ArrayList copy constructor throws on null.
        mItems = new ArrayList<QunzuData>(list);

        notifyDataSetChanged();
    }

    public void addData(List<QunzuData> list) {
    	 // Does nothing until setData or appendItems has created the list, and ignores a null
    	 // argument; new items go after the existing ones.
    	 if(mItems!=null && list!=null){
    		 mItems.addAll(list);
    		 this.notifyDataSetChanged(); 
    	 }
       
    }

    public void appendItems(List<QunzuData> list) {
        // Creates the list on first use, so unlike addData this works before setData has been
        // called.
        if (null == mItems) {
            mItems = new ArrayList<QunzuData>();
        }

        mItems.addAll(new ArrayList<QunzuData>(list));

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reports zero before any data is set, so the list never calls getItem on a null list.
        return (null == mItems ? 0 : mItems.size());
    }

    @Override
    public QunzuData getItem(int i) {
        return mItems.get(i);
    }
    public List<QunzuData> getData(){
    	// Returns the adapter's own list, not a copy, so changes made through it show only after
    	// notifyDataSetChanged.
    	return mItems;
    }
    @Override
    public long getItemId(int i) {
        return i;
    }

    class QunzuItemHolder {
        public TextView nameView;
        public ImageView avatarView;
        public ImageView indicatorView;
        public View dividerView;
        public TextView countView;
        public ImageView lockView;
        public TextView middleRow2View;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        QunzuItemHolder holder;
        if (view == null) {
            holder = new QunzuItemHolder();

            // attachToRoot is false so the list adds the row itself, while the parent still
            // supplies the layout params.
            view = LayoutInflater.from(mContext).inflate
                    (grouplayout, viewGroup, false);

            holder.nameView = (TextView) view.findViewById(R.id
                    .contacts_list_item_name);

            holder.avatarView = (ImageView) view.findViewById(R.id.avatar);
            holder.countView = (TextView) view.findViewById(R.id
                    .contacts_list_item_count);
            holder.lockView = (ImageView) view.findViewById(R.id.lock);

            holder.indicatorView = (ImageView) view.findViewById(R.id.indicator);
            holder.dividerView = view.findViewById(R.id.divider);
            holder.middleRow2View = (TextView) view.findViewById(R.id.tv_middle_row_2);

            holder.avatarView.setVisibility(View.VISIBLE);
            
            view.setTag(holder);
        } else {
            holder = (QunzuItemHolder) view.getTag();
        }

        // Every visibility below is set on each bind, because a recycled row keeps the state of
        // the item it last showed.
        QunzuData qunzuItem = getItem(i);
        Util.setSearchStr(mContext, holder.nameView, qunzuItem.getName(), mSearchStr);
        holder.indicatorView.setVisibility(mShowIndicator ? View.VISIBLE : View.GONE);
        holder.countView.setVisibility(View.VISIBLE);
        // The last row hides its divider: with 3 items, position 2 gets GONE and positions 0 and 1
        // get VISIBLE.
        holder.dividerView.setVisibility(i == mItems.size() - 1 ? View.GONE : View
                .VISIBLE);
        String countStr = String.valueOf(qunzuItem.getCount());
        if (!qunzuItem.isPub()) {
            holder.lockView.setImageResource(R.drawable.team_lock);
            holder.lockView.setVisibility(View.VISIBLE);
        } else {
            holder.lockView.setVisibility(View.GONE);
        }
        holder.countView.setText(countStr);
        if (isLoadTeamAvatar) {
            mAvatarManager.loadTeamAvatar(String.valueOf(qunzuItem.getId()), qunzuItem.getName(), qunzuItem.getGroupLogo(), holder.avatarView);
        } else {
            mAvatarManager.combineTeamAvatar(String.valueOf(qunzuItem.getId()), qunzuItem.getQzID(),
                    qunzuItem.getName(), qunzuItem.getGroupLogo(), holder.avatarView);
        }
        if (!TextUtils.isEmpty(qunzuItem.getQzName())) {
            holder.middleRow2View.setText(qunzuItem.getQzName());
            holder.middleRow2View.setVisibility(View.VISIBLE);
        } else {
            holder.middleRow2View.setVisibility(View.GONE);
        }
        return view;
    }

    public void setSearchStr(String searchStr) {
        this.mSearchStr = searchStr;
    }
}
