/*
 * Drives a grid RecyclerView with up to four kinds of rows: an optional header (a banner carousel
 * or an embedded web page, chosen by headerMode), an optional horizontal plugin row, one cell per
 * App, and a trailing "more" cell. bannerVisible and pluginVisible give a header count of 0, 1 or
 * 2, and every method that maps between adapter positions and app indexes subtracts that count.
 * getItemCount caches its total in itemCount, and getItemViewType reads that cache to find the
 * last position, so types are only correct after getItemCount has run for the current list. Clicks
 * go to listeners that the host sets, and deleting an app writes to AppDb and to shared
 * preferences.
 */
package com.selrivo.youpu.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.UnifyAppManager;
import com.selrivo.youpu.app.helper.ItemMoveListener;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.cache2.SummerAppManager;
import com.selrivo.youpu.view.BannerLayout;
import com.selrivo.youpu.vo.Banner;
import com.galnovex.chaoke.base.esn.db.AppDb;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.StringUtils;
import com.galnovex.chaoke.base.esn.view.FanProgressBar;
import com.galnovex.chaoke.base.esn.view.HorizontalListView;
import com.galnovex.chaoke.base.esn.vo.App;
import com.galnovex.chaoke.base.esn.vo.AppPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveListener{
	final private String tag = AppListAdapter.class.getSimpleName();
	private Context context;
	private List<App> apps;
	private List<Banner> banners;
	private List<AppPlugin> plugins;
	/**
	 * Snapshot of each app's display_order in the current list order, rebuilt after a long press
	 * and after a delete.
	 */
	private List<Integer> displayOrders;
	private BannerLayout bannerLayout;
	private HorizontalListView pluginListView;
	private SharedPreferences preferences;
	private DisplayImageOptions imageOptions;
	private boolean bannerVisible = true;
	private boolean pluginVisible = true;
	/**
	 * itemCount is written only by getItemCount. headerMode 0 shows the banner and 1 the web page.
	 * webState 1 asks the next web-row bind to attach a fresh page.
	 */
	private int itemCount, headerMode, webState;
	private BitmapRequestBuilder<GlideUrl, Bitmap> glideRequest;
	private PluginClickListener pluginListener = null;
	private MoreClickListener moreListener = null;
	private AppClickListener appClickListener = null;
	private AppLongClickListener appLongClickListener = null;
	FragmentManager fragmentManager;
	FragmentTransaction fragmentTransaction;
	WebBrowserFragment browserFragment;
	Bundle browserArguments;
	AppPluginAdapter pluginAdapter;
	private String webUrl;

	public AppListAdapter(Context context) {
		this.context = context;
		apps = new ArrayList<App>();
		banners = new ArrayList<Banner>();
		plugins = new ArrayList<AppPlugin>();
		preferences = UnifyAppManager.getInstance().getSharedPreferences2();
		displayOrders = new ArrayList<Integer>();

		// The cast requires the context to be a FragmentActivity, which the web header needs for
		// its fragment.
		fragmentManager = ((FragmentActivity)context).getSupportFragmentManager();

        imageOptions = new DisplayImageOptions.Builder()
        	.showImageForEmptyUri(R.drawable.app_icon_default)
        	.showImageOnFail(R.drawable.app_icon_default)
			.cacheInMemory(true)
			.cacheOnDisc(true)  
			.build();
		// One shared Glide builder serves every icon load; each bind adds its own placeholder,
		// error image and size to it.
		glideRequest = Glide.with(context).from(GlideUrl.class).asBitmap().dontAnimate().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL);
	}

	/**
	 * A value of 1 makes the next bindWebViewHolder replace the page, after which the flag drops
	 * back to 0.
	 */
	public void setWebState(int webState) {
		this.webState = webState;
	}

	public HorizontalListView getPluginListView() {
		return pluginListView;
	}

	public void setPluginListener(PluginClickListener pluginClickListener) {
		this.pluginListener = pluginClickListener;
	}

	public void setMoreListener(MoreClickListener moreClickListener) {
		this.moreListener = moreClickListener;
	}

	public void setAppClickListener(AppClickListener appClickListener) {
		this.appClickListener = appClickListener;
	}

	public void setAppLongClickListener(AppLongClickListener appLongClickListener) {
		this.appLongClickListener = appLongClickListener;
	}

	/**
	 * Only the reference is stored; the plugin adapter receives it on the next bind of the plugin
	 * row.
	 */
	public void setPlugins(List<AppPlugin> plugins) {
		this.plugins = plugins;
	}

	public List<App> getApps() {
		return apps;
	}

	/**
	 * The list is replaced without any notify call, so the caller must refresh the view.
	 */
	public void setApps(List<App> apps) {
		this.apps = apps;
	}

	public void setBanners(List<Banner> banners) {
		this.banners = banners;
	}

	public void setWebUrl(String url) {
		webUrl = url;
	}

	public List<Integer> getDisplayOrders() {
		return displayOrders;
	}

	public BannerLayout getBannerLayout() {
		return bannerLayout;
	}

	public int getCachedItemCount() {
		return itemCount;
	}

	public void setHeaderMode(int mode) {
		headerMode = mode;
	}

	// 列表头部（Banner、插件）所占的条目数
	public int getHeaderCount() {
		// Both rows visible gives 2, exactly one gives 1, and neither gives 0.
		return bannerVisible && pluginVisible ? 2 : !bannerVisible && !pluginVisible ? 0 : 1;
	}

	@Override
	public boolean moveItem(int fromPosition, int toPosition) {
		int headerCount = 0, curFromPos = -1, curToPos = -1;
		
		if (bannerVisible && pluginVisible) {
			if(fromPosition == 0 || fromPosition == 1) {
				return true;
			}
			headerCount = 2;
			curFromPos = fromPosition - headerCount;
			curToPos = toPosition - headerCount;
		} else if(!bannerVisible && !pluginVisible) {
			// 没有Banner、没有插件
			if(fromPosition == 0) return true;
			curFromPos = fromPosition;
			curToPos = toPosition;
		} else {
			if(fromPosition == 0) {
				return true;
			}
			headerCount = 1;
			curFromPos = fromPosition - headerCount;
			curToPos = toPosition - headerCount;
		}
		// The "more" cell sits at index apps.size(), so a drop onto it fails the first check and
		// nothing moves.
		if (curToPos < apps.size() && curToPos >= 0 && curFromPos < apps.size()) {
			App fromApp = apps.get(curFromPos);
			// curToPos is an index in the list after the removal, which puts the dragged app in
			// the target slot whether it moves forward or back.
			apps.remove(curFromPos);
			apps.add(curToPos, fromApp);
            notifyItemMoved(fromPosition, toPosition);

			if (fromPosition < toPosition) {
				notifyItemChanged(fromPosition, fromPosition - toPosition + 1);
			} else {
				notifyItemChanged(toPosition, fromPosition - toPosition + 1);
			}
		}

		return true;
	}

	@Override
	public void onItemDismiss(int position) {
		
	}

	// 视图类型：1000 应用，4000 “更多”，2000 Banner，3000 插件，-1000 网页
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Stays null only for a type not handled below; getItemViewType returns only these five
		// values.
		RecyclerView.ViewHolder holder = null;
		switch(viewType) {
			case 1000: {
				View clientView = LayoutInflater.from(context).inflate(R.layout.item_app_homepage, parent, false);
				holder = new AppHolder(clientView);
				break;
			}
			case 2000: {
				View clientView = LayoutInflater.from(context).inflate(R.layout.item_app_banner, parent, false);
				holder = new BannerHolder(clientView);
				break;
			}
			case 3000: {
				View clientView = LayoutInflater.from(context).inflate(R.layout.item_app_appplugin, parent, false);
				holder = new PluginHolder(clientView);
				break;
			}
			// The "more" cell reuses the app layout and holder; bindAppHolder tells it apart
			// because its index equals apps.size().
			case 4000: {
				View clientView = LayoutInflater.from(context).inflate(R.layout.item_app_homepage, parent, false);
				holder = new AppHolder(clientView);
				break;
			}
			case -1000: {
				View clientView = LayoutInflater.from(context).inflate(R.layout.item_app_webview, parent, false);
				holder = new WebViewHolder(clientView);
				break;
			}
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		switch(getItemViewType(position)) {
			case 1000:{
				bindAppHolder(holder, position);
				break;
			}
			case 2000: {
				bindBannerHolder(holder);
				break;
			}
			case 3000: {
				bindPluginHolder(holder);
				break;
			}
			case 4000: {
				bindAppHolder(holder, position);
				break;
			}
			case -1000: {
				bindWebViewHolder(holder);
				break;
			}
		}
	}

	/**
	 * WebViewHolder already attaches a page when it is created, so a bind replaces it only when
	 * webState is 1. Clearing the flag keeps later rebinds of the same row on the current page.
	 */
	public void bindWebViewHolder(RecyclerView.ViewHolder holder) {
		if(webState == 1){
			attachWebFragment(holder.itemView);
			webState = 0;
		}
	}

	@Override 
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		// Banner, plugin and web rows fill the whole row. App and "more" cells use the lookup
		// installed before this one, or 1 span if there was none.
		GridSpanHelper.bindSpanSizeLookup(this, recyclerView, new GridSpanHelper.SpanSizeProvider() {
			@Override
			public int spanSizeFor(GridLayoutManager gridLayoutManager, GridLayoutManager.SpanSizeLookup defaultLookup, int position) {
				int viewType = getItemViewType(position);
				if (viewType == 3000) {
					return gridLayoutManager.getSpanCount();
				} else if (viewType == 2000) {
					return gridLayoutManager.getSpanCount();
				} else if(viewType == -1000) {
					return gridLayoutManager.getSpanCount();
				} 
				return defaultLookup != null ? defaultLookup.getSpanSize(position) : 1;
			}

		});
	}

	/**
	 * One AppPluginAdapter is created on the first bind and reused afterwards; it gets the current
	 * plugin list only while the row is visible.
	 */
	private void bindPluginHolder(RecyclerView.ViewHolder holder) {

		((PluginHolder)holder).pluginScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// plugins is read when the click happens, so a later setPlugins is seen.
				// pluginListener must be set before any plugin is tapped.
				pluginListener.onPluginClick(view, plugins.get(position));
			}
		});

		if (pluginAdapter == null) {
			pluginAdapter = new AppPluginAdapter(plugins, context, ((PluginHolder)holder).pluginScrollView);
		}
		((PluginHolder)holder).pluginScrollView.setAdapter(pluginAdapter);

		if (pluginVisible) {
			((PluginHolder)holder).pluginScrollView.setVisibility(View.VISIBLE);
			pluginAdapter.setPlugins(plugins);
		} else {
			((PluginHolder)holder).pluginScrollView.setVisibility(View.GONE);
		}
	}

	/**
	 * position is an adapter position; fixedPos is the matching index in apps, and an index equal
	 * to apps.size() marks the "more" cell.
	 */
	private void bindAppHolder(RecyclerView.ViewHolder holder, final int position) {
		AppHolder appHolder = (AppHolder) holder;
		// Holders are recycled, so the progress ring is hidden first and shown again below only
		// for an iuap app that is installing.
		appHolder.progressBar.setVisibility(View.INVISIBLE);

		int fixedPos;
		if (bannerVisible && pluginVisible) {
			// Example: with both headers, position 2 is app index 0.
			fixedPos = position - 1 - 1;
		} else if(!bannerVisible && !pluginVisible) {
			fixedPos = position;
		} else {
			fixedPos = position - 1;
		}

		// Example: 3 apps and both headers give itemCount 6, and position 5 maps to index 3, which
		// equals the size, so it becomes the "more" cell.
		if (fixedPos == apps.size()) {
			appHolder.nameView.setText(context.getText(R.string.more));
			appHolder.checkedStatusIcon.setVisibility(View.GONE);
			appHolder.checkIcon.setVisibility(View.INVISIBLE);
			appHolder.iconView.setImageResource(R.drawable.icon_app_more);
			appHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					moreListener.onMoreClick();
				}
			});
		} else {
			// The DELETE_STATUS preference switches every app cell into delete mode, showing the
			// status icon that leads to deleteApp.
			if(preferences.getBoolean("DELETE_STATUS", false)) {
				appHolder.checkedStatusIcon.setVisibility(View.VISIBLE);
			} else {
				appHolder.checkedStatusIcon.setVisibility(View.INVISIBLE);
			}

			if(StringUtil.isEmptyOrNull(apps.get(fixedPos).getIcon())) {
				appHolder.iconView.setImageResource(R.drawable.icon_defult_app_round);
			} else {
				// Icons are loaded at 48x48, with the default round icon shown while loading and
				// on error.
				glideRequest.load(new GlideUrl(apps.get(fixedPos).getIcon())).placeholder(R.drawable.icon_defult_app_round)
						.error(R.drawable.icon_defult_app_round)
						.override(48,48).into(appHolder.iconView);
			}

			// The listeners keep the index from this bind and read apps when they fire, so they
			// act on whatever app is at that index by then.
			final int localPos = fixedPos;
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Skips the click when the list has shrunk below the stored index.
					if(apps.size() > 0 && apps.size() > localPos) {
						appClickListener.onAppClick(apps.get(localPos));
					}
				}
			});

			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Records display orders as they are at the long press. Returning false leaves
					// the long press unconsumed.
					appLongClickListener.onAppLongClick(apps.get(localPos));
					displayOrders.clear();
					for (App app : apps) {
						displayOrders.add(app.getDisplay_order());
					}
					return false;
				}
			});
			appHolder.nameView.setText(apps.get(fixedPos).getName());
			appHolder.checkedStatusIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// commit writes DELETE_STATUS synchronously before the delete runs.
					preferences.edit().putBoolean("DELETE_STATUS", true).commit();
					deleteApp(localPos, position);
				}
			});
			if("1".equals(apps.get(fixedPos).getIs_increaseapp())) {
				appHolder.checkIcon.setVisibility(View.INVISIBLE);
			} else {
				appHolder.checkIcon.setVisibility(View.INVISIBLE);
			}
			App beitem = apps.get(fixedPos);
			if (beitem != null && "iuap".equals(beitem.getPackagetype())) {
				// A negative percent hides the ring. While installation is in progress, the ring
				// shows the remainder, e.g. 30 percent installed gives 70.
				int progress = SummerAppManager.getInstance().getInstallPercent(beitem.getId());
				if (progress < 0) {
					appHolder.progressBar.setVisibility(View.INVISIBLE);
				} else if (SummerAppManager.getInstance().isInProgress(beitem.getId())) {
					appHolder.progressBar.setProgress(100 - progress);
					appHolder.progressBar.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * pos is the index in apps and position the adapter position. The app is marked not stored and
	 * moved to the end of the stored order (largest + 1, e.g. 12 gives 13) or to the front
	 * (smallest - 1), depending on is_new_first. The row is then removed and displayOrders
	 * rebuilt.
	 */
	private void deleteApp(int pos, int position) {
		HashMap<String, Object> fieldValue = new HashMap<String, Object>();
		fieldValue.put("is_store", "0");
		// is_new_first must be non-null here, since equals is called on it.
		if (apps.get(pos).getIs_new_first().equals("0")) {
			fieldValue.put("display_order", AppDb.getInstance().getBigeestOrder() + 1);
		} else {
			fieldValue.put("display_order", AppDb.getInstance().getSmallestOrder() - 1);
		}
		AppDb.getInstance().update(App.class, fieldValue, "id", apps.get(pos).getId());
		// If removing or notifying throws, the exception is printed and displayOrders is still
		// rebuilt from the current list.
		try {
			apps.remove(pos);
			notifyItemRemoved(position);
			// apps.size() - pos is the number of apps that moved up one slot, so they rebind with
			// new indexes and click listeners.
			notifyItemRangeChanged(position, (apps.size() - pos));
		} catch (Exception e) {
			e.printStackTrace();
		}
		displayOrders.clear();
		for (App app : apps) {
			displayOrders.add(app.getDisplay_order());
		}
	}

	@Override
	public int getItemCount() {
		// Total is apps plus header rows plus one "more" cell; e.g. 4 apps with one header give 6.
		if (bannerVisible && pluginVisible) {
			// banner和插件都有
			itemCount = apps.size() + 2 + 1;
		} else if(!bannerVisible && !pluginVisible){
			// 没有Banner、没有插件
			itemCount = apps.size() + 1;
		} else {
			itemCount = apps.size() + 1 + 1;
		}
		return itemCount;
	}

	@Override
	public int getItemViewType(int position) {
		// The last position is the "more" cell. This depends on itemCount from the latest
		// getItemCount call.
		int dynamicCount = itemCount - 1;
		if(bannerVisible && pluginVisible) {
			if (position == 0){
				if(headerMode == 0){
					return 2000;
				}else if(headerMode  == 1){
					return -1000;
				}
			} else if(position == 1) {
				return 3000;
			} else if(position >= 2 && position < dynamicCount) {
				return 1000;
			} else if(position == dynamicCount) {
				return 4000;
			}
		}else if(bannerVisible && !pluginVisible){
			if (position == 0){
				if(headerMode == 0){
					return 2000;
				}else if(headerMode  == 1){
					return -1000;
				}
			} else if(position >= 1 && position < dynamicCount) {
				return 1000;
			} else if(position == dynamicCount) {
				return 4000;
			}
		}else if(!bannerVisible && pluginVisible){
			if (position == 0){
				return 3000;
			} else if(position >= 1 && position < dynamicCount) {
				return 1000;
			} else if(position == dynamicCount) {
				return 4000;
			}
		}
		// Reached when neither header is shown, or at position 0 when headerMode is neither 0 nor
		// 1; the last position is "more", and every other position is an app.
		return dynamicCount == position ? 4000 : 1000;
	}

	/**
	 * The flag and the passed view change only on a real toggle, but the whole list is refreshed
	 * every time because the header count may have changed.
	 */
	public void setBannerVisible(boolean visible, BannerLayout bannerView) {
		if (visible) {
			if(!bannerVisible) {
				bannerVisible = true;
				bannerView.setVisibility(View.VISIBLE);
			}
		} else {
			if (bannerVisible) {
				bannerVisible = false;
				bannerView.setVisibility(View.GONE);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * A real toggle adds or removes the plugin row, so it also refreshes the whole list, as
	 * setBannerVisible does. refreshPluginSection picks which rows are notified.
	 */
	public void setPluginVisible(boolean visible) {
		if (visible) {
			if(!pluginVisible) {
				pluginVisible = true;
				notifyDataSetChanged();
			}
		} else {
			if (pluginVisible) {
				pluginVisible = false;
				notifyDataSetChanged();
			}
		}
		refreshPluginSection();
	}

	/**
	 * Each new holder overwrites bannerLayout, so getBannerLayout returns the banner view created
	 * most recently.
	 */
	class BannerHolder extends RecyclerView.ViewHolder {
		private BannerLayout bannerView;
		public BannerHolder(View itemView) {
			super(itemView);
			bannerView = (BannerLayout)itemView.findViewById(R.id.banner);
			bannerLayout = bannerView;
		}
	}

	/**
	 * Attaches a web page as soon as the row is created, before any bind.
	 */
	class WebViewHolder extends RecyclerView.ViewHolder {
		public WebViewHolder(View itemView) {
			super(itemView);
			attachWebFragment(itemView);
		}
	}

	// 点击监听接口
	public interface PluginClickListener {
		public void onPluginClick(View view, AppPlugin plugin);
	}

	// 点击监听接口
	public interface MoreClickListener {
		public void onMoreClick();
	}

	// 点击监听接口
	public interface AppClickListener {
		public void onAppClick(App app);
	}

	// 点击监听接口
	public interface AppLongClickListener {
		public void onAppLongClick(App app);
	}

	// 自定义ViewHolder，ViewHolder类的作用是储存View的相关属性。
	// 见名知意，ViewHolder就是用来return给BindViewHolder方法的ViewHolder。
	// 用ViewHolder直接就能操作View，省去了findViewById等过程
	class PluginHolder extends RecyclerView.ViewHolder {
		private HorizontalListView pluginScrollView;
		public PluginHolder(View itemView) {
			super(itemView);
			pluginScrollView = (HorizontalListView)itemView.findViewById(R.id.app_plugin_scroll_view);
			// As with the banner, pluginListView is left pointing at the most recently created
			// plugin row.
			pluginListView = pluginScrollView;
		}
	}

	class AppHolder extends RecyclerView.ViewHolder {
		ImageView checkIcon;
		ImageView iconView;
		TextView nameView;

		FrameLayout progressLayout;
		FanProgressBar progressBar;
		TextView progressText;
		//进入删除状态时app的选择状态
		ImageView checkedStatusIcon;

		public AppHolder(View itemView) {
			super(itemView);
			checkedStatusIcon = (ImageView) itemView.findViewById(R.id.icon_app_checked_status);
			iconView = (ImageView) itemView.findViewById(R.id.app_icon);
			nameView = (TextView) itemView.findViewById(R.id.app_name);
			progressText = (TextView) itemView.findViewById(R.id.main_gridview_progress);
			progressLayout = (FrameLayout) itemView.findViewById(R.id.progress_layout);
			checkIcon = (ImageView) itemView.findViewById(R.id.icon_app_check);
			progressBar = (FanProgressBar) itemView.findViewById(R.id.roundProgressBar);
		}
	}

	/**
	 * Sorts banners by ascending place and passes their picture URLs to the carousel in that
	 * order. Tapping banner N opens its url in WebBrowserActivity. Because the sort runs before
	 * any tap, carousel indexes match the list.
	 */
	public void bindBannerHolder(RecyclerView.ViewHolder holder){
		List<String> urls = new ArrayList<>();

		//banner的点击事件
		((BannerHolder)holder).bannerView.setOnBannerItemClickListener( new BannerLayout.OnBannerItemClickListener() {
			@Override
			public void onBannerItemClick(int position) {
				Banner banner = banners.get(position);
				if(context != null && banner != null && !StringUtils.isNullOrEmpty(banner.getUrl())){
					Intent intent = new Intent(context, WebBrowserActivity.class);
					intent.putExtra("url", banner.getUrl());
					context.startActivity(intent);
				}
			}
		});

		urls.clear();
		// Binding the banner row sets bannerVisible back to true.
		bannerVisible = true;
		if (banners != null && banners.size() > 0) {
			Collections.sort(banners,new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					// Example: places 2 and 1 give a negative result for the second, so place 1
					// comes first.
					return Integer.valueOf(((Banner)o1).getPlace()).intValue() - Integer.valueOf(((Banner)o2).getPlace()).intValue();
				}
			});

			for (Banner banner : banners) {
				urls.add(banner.getPic());
			}
		}
		if(banners.size() > 0){
			((BannerHolder)holder).bannerView.setVisibility(View.VISIBLE);
			((BannerHolder)holder).bannerView.setViewUrls(urls);
			((BannerHolder)holder).bannerView.setRemoveBannerClick(new BannerLayout.OnRemoveBannerClickListener() {
				@Override
				public void onRemoveBannerClick(View view) {
					((BannerHolder)holder).bannerView.clearBanners();
					// The remove button empties the carousel and hides the header, which refreshes
					// the whole list.
					setBannerVisible(false, ((BannerHolder)holder).bannerView);
				}
			});
		} else {
			((BannerHolder)holder).bannerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Refreshes the app cells only, starting at the first position after the headers; the "more"
	 * cell is not included.
	 */
	public void notifyAppRangeChanged() {
		if(bannerVisible && pluginVisible) {
			notifyItemRangeChanged(2, apps.size());
		} else if(bannerVisible && !pluginVisible) {
			notifyItemRangeChanged(1, apps.size());
		} else if(!bannerVisible && pluginVisible) {
			notifyItemRangeChanged(1, apps.size());
		} else {
			notifyItemRangeChanged(0, apps.size());
		}
	}

	/**
	 * The plugin row is position 1 below a banner and position 0 without one. When plugins are
	 * hidden, the app cells are refreshed instead.
	 */
	public void refreshPluginSection() {
		if(bannerVisible && pluginVisible) {
			notifyItemChanged(1);
		} else if(!bannerVisible && pluginVisible) {
			notifyItemChanged(0);
		} else {
			notifyAppRangeChanged();
		}
	}

	/**
	 * Only position 0 is refreshed, and only while the banner is shown and has entries.
	 */
	public void refreshBanner(){
		if(banners != null && banners.size() > 0 && bannerVisible){
			notifyItemChanged(0);
		}
	}

	/**
	 * Does nothing unless the view contains the fragment container. Any exception from the
	 * transaction is printed and swallowed.
	 */
	private void attachWebFragment(View view){
		if(view.findViewById(R.id.fl_app_fragment_container) != null){
			try{
				// A committed transaction can't be committed again, so each attach begins its own
				// and replaces the page with a new browserFragment.
				fragmentTransaction = fragmentManager.beginTransaction();
				browserFragment = new WebBrowserFragment();
				browserArguments = buildArguments(webUrl);
				browserFragment.setArguments(browserArguments);
				fragmentTransaction.replace(R.id.fl_app_fragment_container, browserFragment, "app_web_browser_fragment");
				fragmentTransaction.commit();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * The browser receives the page url and a flag set to true that hides its navigation.
	 */
	private Bundle buildArguments(String url) {
		Bundle arguments = new Bundle();
		arguments.putString("url", url);
		arguments.putBoolean("extra_nav_hidden", true);
		return arguments;
	}
}
