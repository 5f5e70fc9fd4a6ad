/*
 * Fills a grid with feed types, each showing a title and a round logo, and routes a tap on an
 * entry to the matching screen. setSortList builds a new adapter on every call and hides the grid
 * when the list is null or empty. It registers the item click listener only when the list has
 * entries, so onItemClick always finds an adapter to read from. A tapped entry whose id is "-1"
 * opens TypeActivity; any other entry opens FeedActivity for that category.
 */
package com.selrivo.youpu.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.selrivo.youpu.feed.FeedActivity;
import com.selrivo.youpu.feed.type.TypeActivity;
import com.selrivo.youpu.feed.type.data.TypeModel;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页 资讯流上面的模块列表 item
 */

public class FeedTypeView extends LinearLayout implements AdapterView.OnItemClickListener {

    /**
     * Grid that holds the type entries; it is found once in initViews and reused by every
     * setSortList call.
     */
    private MGridView gridView;

    /**
     * Replaced on each non-empty setSortList call; onItemClick reads the tapped model from it by
     * position.
     */
    private CommonAdapter<TypeModel> adapter;

    public FeedTypeView(final Context context) {
        super(context);
        initViews();
    }

    public FeedTypeView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FeedTypeView(final Context context, @Nullable final AttributeSet attrs,
            final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private AvatarManager avatarManager;

    /**
     * Inflates the layout directly into this LinearLayout, since attachToRoot is true, so
     * findViewById can find the grid in this view. It then sets up an avatar manager with a
     * default image and a radius taken from a dimension resource.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.feed_type_view, this,
                true);
        gridView = (MGridView) findViewById(R.id.gv_type_list);
        avatarManager = new AvatarBuild(getContext()).build();
        avatarManager.setPreShowBitmap(R.drawable.avatar_default);
        avatarManager.setAvatarRadius((int) getResources().getDimension(R.dimen.feed_sort_image_size));
    }

    /**
     * A null list is treated as empty, and the grid is hidden. Otherwise the grid gets a fresh
     * adapter, its height is adjusted to its children, and it gets this view as click listener.
     */
    public void setSortList(List<TypeModel> models) {
        if (models == null) {
            models = new ArrayList<>();
        }
        if (models.size() == 0) {
            gridView.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            adapter = new CommonAdapter<TypeModel>(getContext(), models,
                    R.layout.layout_type_items) {
                @Override
                public void convert(ViewHolder holder, TypeModel model, int position) {
                    bindItem(holder, model, position);
                }

                public void bindItem(ViewHolder holder, TypeModel model, int position) {
                    holder.setText(R.id.tv_home_type_name, model.getTitle());
                    // 加载logo图片
                    String logoUrl = model.getLogo();

                    // Turns a null or empty logo into "" so the startsWith checks below cannot
                    // throw.
                    if (TextUtils.isEmpty(logoUrl)) {
                        logoUrl = "";
                    }

                    String localPhotoUrl = null;
                    if (!logoUrl.startsWith("http") && !logoUrl.startsWith("https")) {
                        localPhotoUrl = "file://" + logoUrl;
                    }

                    if (!TextUtils.isEmpty(localPhotoUrl)) {
                        logoUrl = localPhotoUrl;
                    }

                    // Circle options with a placeholder drawable, so each logo is drawn round.
                    DisplayImageOptions displayImageOptions = ImageLoaderUtil.getCircleDisplayImageOptions(R.drawable.icon_default_image);
                    ImageLoader.getInstance().displayImage(logoUrl,
                            (ImageView) holder.getView(R.id.type_icon), displayImageOptions);

                }

                @Override
                public int getCount() {
                    return super.getCount();
                }
            };
            gridView.setAdapter(adapter);
            /** 设置gridview高度 **/
            Util.setListViewHeightBasedOnChildren(gridView, 5);
            gridView.setOnItemClickListener(this);
        }
    }

    private void openFeed(final TypeModel model) {
        final Intent intent = new Intent(getContext(), FeedActivity.class);
        intent.putExtra("extra_category_name", model.getTitle());
        // The id travels as an Integer. Integer.valueOf throws NumberFormatException unless the id
        // is a decimal integer string.
        intent.putExtra("extra_category_id", Integer.valueOf(model.getId()));
        intent.putExtra("extra_category", "feedType");
        getContext().startActivity(intent);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
            final long id) {
        // adapter cannot be null here, because this listener is set only in the same branch that
        // creates the adapter.
        final TypeModel item = adapter.getItem(position);
        final String feedTypeId = item.getId();

        // id "-1" opens the type list instead of a single feed category
        if ("-1".equals(feedTypeId)) {
            TypeActivity.start(getContext());
        } else {
            openFeed(item);
        }
    }

}
