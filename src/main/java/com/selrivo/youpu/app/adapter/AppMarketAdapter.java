/*
 * Builds a vertical RecyclerView of app-market sections, each an AppMarketModel with a type name,
 * a "more" link and a horizontal strip of apps. bindViewHolder picks a nested BaseAdapter for each
 * section. Type 0 uses RecommendAppAdapter, with taller and narrower cells. Any other type uses
 * OtherAppAdapter, with shorter and wider cells that also show the vendor name. Strip height and
 * cell height come from the same dp fields, cell widths come from the static screenWidth set in
 * the constructor, and taps on an app or on "more" go to optional listeners along with data from
 * the section's model.
 */
package com.selrivo.youpu.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.model.AppMarketModel;
import com.galnovex.chaoke.base.esn.model.AppMarketModel.AppModel;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.HorizontalListView;
import com.galnovex.sns.im.util.common.DensityUtils;

import java.util.List;

import org.xutils.common.util.DensityUtil;

public class AppMarketAdapter extends RecyclerListAdapter {

    /**
     * Height in dp of a recommended strip and of each of its cells. It is converted to pixels with
     * DensityUtil.dip2px wherever it is used.
     */
    private int recommendHeight = 120;

    /**
     * The same as recommendHeight, but for every non-recommended strip and its cells.
     */
    private int otherHeight = 95;

    private LayoutInflater inflater = null;

    /**
     * Rounded-corner image options, with a 15 dp radius for recommended logos and 12 dp for the
     * others. Both are built once in the constructor and reused by every nested adapter.
     */
    private DisplayImageOptions recommendImageOptions;

    private DisplayImageOptions otherImageOptions;

    private AppModelClickListener itemClickListener;

    private MoreClickListener clickListener;

    /**
     * Static, so all instances share it. It holds the screen width taken from the context of the
     * most recently constructed adapter.
     */
    private static int screenWidth;

    public AppMarketAdapter(Context context2) {
        inflater = LayoutInflater.from(context2);

        recommendImageOptions = ImageLoaderUtil.getDisplayImageOptions(
                R.drawable.icon_defult_app_round, new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(
                        Util.dip2px(context2, 15)));
        otherImageOptions = ImageLoaderUtil
                .getDisplayImageOptions(R.drawable.icon_defult_app_round,
                        new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(Util.dip2px(context2, 12)));

        screenWidth = DensityUtils.getScreenWidth(context2);
    }

    @Override
    protected void bindViewHolder(List list, RecyclerView.ViewHolder holder, final int position) {
        // A null or empty list binds nothing and leaves the recycled holder as it was.
        if (list == null || list.isEmpty()) return;

        // Final so the click listeners below can still reach this section's apps after the bind
        // returns.
        final AppMarketModel model = (AppMarketModel) list.get(position);
        MarketSectionHolder sectionHolder = (MarketSectionHolder) holder;

        sectionHolder.typeText.setText(model.getTypeName());

        BaseAdapter appAdapter = null;
        int height = 0;
        // Recommended rows get a 10 dp bottom margin; other rows reset it to none.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) sectionHolder.itemView
                .getLayoutParams();
        layoutParams.bottomMargin = model.getType() == 0 ? DensityUtil.dip2px(10) : 0;
        sectionHolder.itemView.setLayoutParams(layoutParams);
        // 推荐
        if (model.getType() == 0) {
            // A new nested adapter is built on every bind, so the strip always shows the list the
            // model currently holds.
            appAdapter = new RecommendAppAdapter(model.getList());
            height = DensityUtil.dip2px(recommendHeight);
        } else {
            appAdapter = new OtherAppAdapter(model.getList());
            height = DensityUtil.dip2px(otherHeight);
        }

        sectionHolder.listView.setAdapter(appAdapter);

        // The strip's height is set explicitly from the chosen dp value, for example 120 dp
        // converted to pixels for a recommended section, so it matches the cell height used by the
        // nested adapter.
        setListHeight(sectionHolder.listView, height);

        sectionHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // This position is the index inside the horizontal strip and shadows the section
                // position, so it selects the tapped app from this section's own list.
                if (itemClickListener != null) {
                    itemClickListener.onAppClick(parent, view, position, id,
                            model.getList().get(position));
                }
            }
        });
        sectionHolder.moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onMoreClick(v, model);
                }
            }
        });
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_app_market, parent, false);
        MarketSectionHolder holder = new MarketSectionHolder(view);
        return holder;
    }

    public class MarketSectionHolder extends RecyclerView.ViewHolder {

        public TextView typeText;

        public TextView moreText;

        public HorizontalListView listView;

        public MarketSectionHolder(View itemView) {
            super(itemView);
            typeText = (TextView) itemView.findViewById(R.id.tv_clssify);
            moreText = (TextView) itemView.findViewById(R.id.tv_more);
            listView = (HorizontalListView) itemView.findViewById(R.id.h_scroll_view);
        }

    }

    /**
     * Changes only the height on the view's existing layout params, so the view must already have
     * layout params from inflation.
     */
    public void setListHeight(HorizontalListView listView, int height) {
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.height = height;
        listView.setLayoutParams(layoutParams);
    }

    public void setMoreClickListener(MoreClickListener listener) {
        clickListener = listener;
    }

    public void setAppClickListener(AppModelClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Receives the whole section model rather than a single app.
     */
    public interface MoreClickListener {

        /**
         * 更多点击事件
         */
        void onMoreClick(View view, AppMarketModel model);
    }

    /**
     * Receives the adapter-view arguments together with the AppModel already looked up from the
     * section's list.
     */
    public interface AppModelClickListener {

        /**
         * item点击事件
         */
        void onAppClick(AdapterView<?> parent, View view,
                        int position, long id, AppModel app);
    }

    /**
     * Cells for type 0 sections, with logo and name only, sized so about four and a half cells fit
     * across the screen.
     */
    class RecommendAppAdapter extends BaseAdapter {

        private List<AppModel> apps;

        public RecommendAppAdapter(List<AppModel> apps) {
            this.apps = apps;
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are not used; every item reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Layout params and the holder are set up only when a new view is inflated. Recycled
            // views keep both and are only refilled below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_app_market_recommend,
                        parent, false);

                // On a 1080 px screen this gives 240 px per cell. The height uses the same
                // recommendHeight as the strip.
                int width = (int) (screenWidth / 4.5f);
                convertView.setLayoutParams(new AbsListView.LayoutParams(width,
                        DensityUtil.dip2px(recommendHeight)));
                RecommendAppHolder holder = new RecommendAppHolder();
                holder.logo = (ImageView) convertView.findViewById(R.id.logo);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            }

            RecommendAppHolder holder = (RecommendAppHolder) convertView.getTag();

            AppModel app = apps.get(position);
            holder.title.setText(app.getName());
            ImageLoader.getInstance().displayImage(app.getLogo(), holder.logo,
                    recommendImageOptions);

            return convertView;
        }

        class RecommendAppHolder {

            public ImageView logo;

            public TextView title;
        }
    }

    /**
     * Cells for every non-zero section type, showing logo, name and vendor name, at about two and
     * a half cells per screen width.
     */
    class OtherAppAdapter extends BaseAdapter {

        private List<AppModel> apps;

        public OtherAppAdapter(List<AppModel> apps) {
            this.apps = apps;
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_app_market_other,
                        parent, false);

                // On a 1080 px screen this gives 432 px per cell.
                int width = (int) (screenWidth / 2.5f);
                convertView.setLayoutParams(new AbsListView.LayoutParams(width,
                        DensityUtil.dip2px(otherHeight)));

                OtherAppHolder holder = new OtherAppHolder();
                holder.logo = (ImageView) convertView.findViewById(R.id.logo);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.digest = (TextView) convertView.findViewById(R.id.digest);
                convertView.setTag(holder);
            }

            OtherAppHolder holder = (OtherAppHolder) convertView.getTag();

            AppModel app = apps.get(position);
            holder.title.setText(app.getName());
            // The digest line shows the vendor name returned by getIsvName.
            holder.digest.setText(app.getIsvName());
            ImageLoader.getInstance().displayImage(app.getLogo(), holder.logo, otherImageOptions);
            return convertView;
        }

        class OtherAppHolder {

            public ImageView logo;

            public TextView title;

            public TextView digest;
        }
    }
}
