/*
 * Lists AppCenterData entries in a RecyclerView. Each row shows the app's logo, name and vendor
 * description, plus either an action button or a status text depending on whether the app is
 * already authorized. The base class hooks bindViewHolder and createItemHolder hand off to the
 * typed bindItem and newHolder, which are protected so a subclass can replace them. addItems
 * appends to the list held by the base class and redraws everything.
 */
package com.selrivo.youpu.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.StringUtils;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.AppCenterData;

import java.util.List;

public class AppSortRightAdapter extends RecyclerListAdapter {

    private Context context;

    private LayoutInflater inflater;

    private DisplayImageOptions imageOptions;

    public AppSortRightAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageOptions = ImageLoaderUtil.getDisplayImageOptions(R.drawable.app_icon_default,
                new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(Util.dip2px(context, 15)));
    }

    /**
     * Appends rather than replaces, so repeated calls grow the list. The whole list is redrawn,
     * not just the new range.
     */
    public void addItems(List<AppCenterData> list) {
        getItems().addAll(list);
        notifyDataSetChanged();
    }

    @Override
    protected void bindViewHolder(List list, RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder always returns an AppCenterHolder through
        // newHolder.
        bindItem(list, (AppCenterHolder) holder, position);
    }

    protected void bindItem(List<AppCenterData> list, AppCenterHolder holder, int position) {
        AppCenterData data = list.get(position);

        holder.title.setText(data.getName());
        // A null or empty vendor name falls back to the no_description string resource.
        if (StringUtils.isNullOrEmpty(data.getIsvName())) {
            holder.description.setText(context.getResources().getString(R.string.no_description));
        } else {
            holder.description.setText(data.getIsvName());
        }

        // Clears any background the recycled view had before the rounded logo is loaded.
        holder.logo.setBackgroundResource(0);
        // The logo URL is trimmed of surrounding whitespace before loading.
        ImageLoader.getInstance().displayImage(data.getLogo().trim(), holder.logo,
                imageOptions);


        // 是否购买过
        if (data.getIsAuthorized() == 0) {
            // An isAuthorized of 0 shows a non-clickable button labelled with btnName and hides
            // the status text. Any other value hides the button and shows btnName as plain text
            // instead.
            holder.button.setVisibility(View.VISIBLE);
            holder.rightText.setVisibility(View.GONE);
            holder.button.setBackgroundResource(R.drawable.selector_app_add);
            holder.button.setText(data.getBtnName());
            holder.button.setClickable(false);
        } else {
            holder.button.setVisibility(View.GONE);
            holder.rightText.setVisibility(View.VISIBLE);
            holder.rightText.setText(data.getBtnName());
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return newHolder(parent, viewType);
    }

    protected AppCenterHolder newHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.app_sort_right_item, parent, false);

        AppCenterHolder holder = new AppCenterHolder(view);
        return holder;
    }

    class AppCenterHolder extends RecyclerView.ViewHolder {

        ImageView logo;

        TextView title;

        TextView description;

        TextView rightText;

        Button button;

        public AppCenterHolder(View itemView) {
            super(itemView);
            logo = (ImageView) itemView.findViewById(R.id.logo);
            title = (TextView) itemView.findViewById(R.id.title);
            description = (TextView) itemView.findViewById(R.id.des);
            rightText = (TextView) itemView.findViewById(R.id.tv_right);
            button = (Button) itemView.findViewById(R.id.btn);
        }
    }
}
