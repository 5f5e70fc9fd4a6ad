/*
 * Shows the user's favorites in a pull-to-refresh list with a search header, loading them ten per
 * page from FavoriteManager. A response arrives on a callback thread and is applied on the UI
 * thread, either replacing the list (reloads) or appending to it (next pages). It then starts a
 * background download of any image, video thumbnail or audio file not yet stored locally.
 * FavoriteUpdateEvent messages either remove one item in place or reload from the first page. The
 * destroyed flag and a lock on the activity stop the background event-bus registration from
 * happening after onDestroy has unregistered.
 */
package com.selrivo.youpu.fav;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.fav.adapter.FavoriteListAdapter;
import com.selrivo.youpu.fav.entity.YYFavoriteList;
import com.galnovex.chaoke.base.esn.events.FavoriteUpdateEvent;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.sns.im.activity.SimpleTopbarActivity;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.util.AudioPlayerManager;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.message.MessageResDownloadTask;
import com.galnovex.sns.im.util.message.ResHttpCallBack;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏列表界面
 */
public class FavoriteActivity extends SimpleTopbarActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>
{
	private PullToRefreshListView listView;
	private View headerView;
	private FavoriteListAdapter adapter;
	/**
	 * This is null until the first page with data arrives. Appending a page and removing an item
	 * both work on this list.
	 */
	private List<YYFavoriteList.Favorite> favorites;

	/**
	 * The page last requested. Pulling up advances it before the request, a failed append moves it
	 * back, and pulling down or a reload event resets it to 1.
	 */
	private int pageIndex = 1;
	/**
	 * True until the first response or error. While it is true, the progress dialog is shown and
	 * then dismissed, and the first successful response also installs the empty view.
	 */
	private boolean firstLoad = true;
	/**
	 * Read and written only under the activity's lock, together with the bus register and
	 * unregister calls.
	 */
	private boolean destroyed = false;
	@Override
	protected void init(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_favorite);
		headerView = getLayoutInflater().inflate(R.layout.favorite_search_view,null);
		headerView.setVisibility(View.VISIBLE);
		headerView.setOnClickListener(this);
		
		listView = (PullToRefreshListView)findViewById(R.id.favorite_list);
		// The search view is added as a list header, so it scrolls with the favorites and sits
		// above the adapter's rows.
		listView.getRefreshableView().addHeaderView(headerView);
		listView.setOnRefreshListener(this);
		// The adapter starts with no data; loadFavorites(1, true) fills it when the first page
		// arrives.
		adapter = new FavoriteListAdapter(this,null);
		listView.setAdapter(adapter);
		loadFavorites(1, true);
		
		registerEventBus();
	}

	@Override
	protected void onDestroy() {
		// This shares its lock with registerEventBus, so a registration still queued on the pool
		// sees destroyed and skips instead of registering after this unregister.
		synchronized (this) {
			destroyed = true;
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Stops whatever the shared audio player is playing when the screen leaves the foreground.
		AudioPlayerManager.getInstance().stop();
		super.onPause();
	}

	@Override
	protected Object getTopbarTitle()
	{
		return getString(R.string.collect);
	}

	/**
	 * The pageIndex parameter shadows the field; onError uses the parameter to write the field
	 * back. With clear true the result replaces the shown list; with false it is appended.
	 */
	private void loadFavorites(int pageIndex, final boolean clear)
	{
        if (firstLoad) {
            showProgressDialog("");
        }
		// Requests page pageIndex with size 10, an empty string and FavType.all.
		FavoriteManager.getInstance().getFavoriteList(pageIndex, 10, "", FavoriteManager.FavType.all, new YYIMSimpleCallBack(){

			@Override
			public void onSuccess(Object object) {
                handleFavorites((YYFavoriteList) object);
			}

            public void handleFavorites(final YYFavoriteList list) {
                super.onSuccess(list);
                if (list != null && list.getData() != null) {
                    for (YYFavoriteList.Favorite favorite : list.getData()) {
                                // getFavoriteExtra is called once per item here, on the callback's
                                // thread, and its result is ignored. The list itself is only
                                // touched on the UI thread afterwards.
                                favorite.getFavoriteExtra();
                    }
                }
                FavoriteActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (firstLoad) {
                            firstLoad = false;
                            EmptyView emptyView = (EmptyView) FavoriteActivity.this.findViewById(R.id.empty);
                            listView.setEmptyView(emptyView);
                            dismissProgressDialog();
                        }
                        if (list != null && list.getData() != null) {
                            // A null favorites list also forces a replace, so a later page
                            // arriving before any first page still has a list to use. Example:
                            // page 1 then page 2 of 10 items each leave 20 items.
                            if (clear || favorites == null) {
                                favorites = list.getData();
                            } else {
                                favorites.addAll(list.getData());
                            }
                            if (adapter != null) {
                                adapter.setFavorites(favorites);
                                adapter.notifyDataSetChanged();
                            }
                            // The prefetch runs over the whole accumulated list, not only the new
                            // page. Items whose files already exist are skipped by the file check.
                            prefetchMedia(favorites);
                        }
                        if (listView != null) {
                            // Called on every response, with or without data, so the pull
                            // indicator stops each time.
                            listView.onRefreshComplete();
                        }
                    }
                });
            }

			// A failed request stops the dialog and the refresh indicator, and a failed next page
			// gives back the page number advanced for it.
			@Override
			public void onError(int errorCode, String errorMessage) {
                FavoriteActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (firstLoad) {
                            dismissProgressDialog();
                        }
                        if (!clear) {
                            FavoriteActivity.this.pageIndex = pageIndex - 1;
                        }
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }
                    }
                });
			}
        });
	}

	private void prefetchMedia(List<YYFavoriteList.Favorite> favorites) {
		// The copy is taken on the UI thread, so the worker iterates its own list while favorites
		// may be replaced, appended to or shrunk by an event.
		final List<YYFavoriteList.Favorite> medias = new ArrayList<YYFavoriteList.Favorite>(favorites.size());
		if(favorites.size() > 0)
		{
			for(YYFavoriteList.Favorite favorite:favorites)
			{
				medias.add(favorite);
			}
		}
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (medias.size() > 0) {
					for(YYFavoriteList.Favorite favorite:medias)
					{
						// Types are compared as FavType ordinals after safeParseInt on the stored
						// type. Items of any other type are not downloaded.
						if (JUMPHelper.safeParseInt(favorite.getFavType()) == FavoriteManager.FavType.image.ordinal()) {
							int type = MessageResDownloadTask.DownloadMark.DOWNLOAD_COMPRESS.ordinal();
						YYMessageContent chatContent = favorite.getFavoriteExtra().getMessageContent();
							if(null != chatContent){
								if(JUMPHelper.isGif(chatContent.getFileExtension())){
									// Images get the compressed file by default. A GIF smaller
									// than 500 * 1024 = 512000 bytes gets the original instead: a
									// 300 KB GIF is fetched in full, while a 600 KB one stays
									// compressed.
									if(chatContent.getFileSize() < 500 * 1024){
										type = MessageResDownloadTask.DownloadMark.DOWNLOAD_ORIGINAL.ordinal();
									}
								}
									
							} else {
								// getLocalFilePath reads the attachment from the content.
								continue;
							}
							String filePath = FavoriteManager.getInstance().getLocalFilePath(favorite, type);
							// A download starts only when no file exists at the path for this item
							// and mark, so a file already fetched is not requested again.
							if(!FileUtils.isFileExist(filePath))
							{
								downloadFavoriteMedia(favorite,type);
							}
						} else if (JUMPHelper.safeParseInt(favorite.getFavType()) == FavoriteManager.FavType.video
								.ordinal()) {
							// For videos only the thumbnail is prefetched, not the video itself.
							String filePath = FavoriteManager.getInstance().getLocalFilePath(favorite, MessageResDownloadTask.DownloadMark.DOWNLOAD_VIDEO_THUMBNAIL.ordinal());
							if(!FileUtils.isFileExist(filePath))
							{
								downloadFavoriteMedia(favorite,MessageResDownloadTask.DownloadMark.DOWNLOAD_VIDEO_THUMBNAIL.ordinal());
							}
						} else if (JUMPHelper.safeParseInt(favorite.getFavType()) == FavoriteManager.FavType.audio
								.ordinal()) {
							// Audio uses the compressed mark.
							String filePath = FavoriteManager.getInstance().getLocalFilePath(favorite, MessageResDownloadTask.DownloadMark.DOWNLOAD_COMPRESS.ordinal());
							if(!FileUtils.isFileExist(filePath))
							{
								downloadFavoriteMedia(favorite,MessageResDownloadTask.DownloadMark.DOWNLOAD_COMPRESS.ordinal());
							}
						}
					}
				}				
			}
		
		});
	}
	
	private void downloadFavoriteMedia(final YYFavoriteList.Favorite favorite,final int type)
	{
		// The attachment id, file extension and message type from the favorite identify what to
		// fetch, and type selects the variant.
		YYMessageContent chatContent = favorite.getFavoriteExtra().getMessageContent();
		MessageResDownloadTask.getInstance().doDownLoad("", chatContent.getAttachId(), chatContent.getFileExtension(), FavoriteManager.getInstance().toMessageType(favorite), type, new ResHttpCallBack.ResDownloadCallBack(){

			@Override
			public void onSuccess(String arg0) {
				FavoriteActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Each finished download redraws the whole list on the UI thread; failures
						// and progress are ignored.
						adapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onFailure(Request request, Throwable error) {
				
			}

			@Override
			public void onProgress(int current, int total) {
				
			}
		
		});
	}
	
	public void onEventMainThread(FavoriteUpdateEvent event) {
		// Type 1 removes the favorite with the matching id from the loaded list without a network
		// call. Any other type reloads from page 1, replacing the list.
		if (event.getType() == 1) {
			String favId = event.getFavId();
			// The null check in the loop condition covers events arriving before the first page,
			// and only the first match is removed.
			for(int i=0;favorites != null && i<favorites.size();i++)
			{
				YYFavoriteList.Favorite favorite = favorites.get(i);
				if(favorite.getFavoriteId().equals(favId))
				{
					favorites.remove(i);
					break;
				}
			}
			
			if (adapter != null) {
				adapter.setFavorites(favorites);
				adapter.notifyDataSetChanged();
			}
		}
		else{
            pageIndex = 1;
            loadFavorites(pageIndex, true);
        }
	}
	
	private void registerEventBus()
	{
		// Registration runs on a pool thread from the base library's executor, not the IM executor
		// used for downloads. The destroyed check under the lock skips it if onDestroy already
		// ran.
		com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor.getInstance().execute(new Runnable(){

			@Override
			public void run() {
				synchronized (FavoriteActivity.this) {
					if (!destroyed) {
						EventBus.getDefault().register(FavoriteActivity.this);
					}
				}
			}
			
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Pulling down always reloads the first page and replaces the list.
		pageIndex = 1;
		loadFavorites(pageIndex,true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// The page is advanced before the request, and onError in loadFavorites moves it back if
		// the append fails. So if page 3 fails, pageIndex returns to 2 and the next pull asks for
		// 3 again.
		pageIndex = pageIndex + 1;
		loadFavorites(pageIndex,false);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		
		// Only a click on a view with id search_layout opens FavoriteSearchActivity. The header's
		// clicks land here, and other ids do nothing.
		if(id == R.id.search_layout)
		{
			startActivity(new Intent(this,FavoriteSearchActivity.class));
		}	
	}
}
