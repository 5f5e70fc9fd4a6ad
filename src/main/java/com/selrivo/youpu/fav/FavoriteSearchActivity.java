/*
 * Searches the user's favorites by keyword and by an optional type filter, and shows the results
 * page by page in a pull-to-refresh list. Typing only updates the delete button and a "search for"
 * row. Pressing the search key, tapping that row, choosing a type or pulling down resets page to 1
 * and reloads the list. Pulling up asks for the next page and appends it. Each load goes through
 * loadFavorites, whose callback replaces or extends the shared favorites list on the UI thread,
 * updates the adapter, starts background media downloads and refreshes the "no result" message.
 * The page number is rolled back when a load-more request fails or is skipped.
 */
package com.selrivo.youpu.fav;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.fav.FavoriteManager.FavType;
import com.selrivo.youpu.fav.adapter.FavoriteListAdapter;
import com.selrivo.youpu.fav.entity.YYFavoriteList;
import com.selrivo.youpu.fav.entity.YYFavoriteList.Favorite;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.util.AudioPlayerManager;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.message.MessageResDownloadTask;
import com.galnovex.sns.im.util.message.MessageResDownloadTask.DownloadMark;
import com.galnovex.sns.im.util.message.ResHttpCallBack.ResDownloadCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own TextWatcher and pull-to-refresh listener, so text edits and list pulls arrive at
 * methods of this class.
 */
public class FavoriteSearchActivity extends MFragmentActivity2 implements TextWatcher, OnRefreshListener2<ListView> {
    private EditText searchEditText;
    private LinearLayout feedLayout;
    private TextView feedText;
    private PullToRefreshListView listView;
    private View deleteButton;
    private TextView cancelButton;
    private View emptyView;
    private View emptyResultContainer;
    private TextView emptyResultText;
    private View linkButton;
    private View imageButton;
    private View fileButton;
    private View audioButton;

    private FavoriteListAdapter adapter;
    /**
     * Current type filter; all means no type filter, and with all plus an empty keyword no request
     * is sent.
     */
    private FavType favType = FavType.all;
    /**
     * Results collected across pages; null until the first successful load, replaced on a refresh
     * load and appended to on a load-more.
     */
    private List<Favorite> favorites;
    /**
     * 1-based number of the last page requested; a load-more increments it before the request, and
     * loadFavorites lowers it again if that request fails or is skipped.
     */
    private int page = 1;

    @Override
    protected void init(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_favorite_search);
        searchEditText = (EditText) findViewById(R.id.chat_search_et);
        feedLayout = (LinearLayout) findViewById(R.id.search_feed_ll);
        feedText = (TextView) findViewById(R.id.search_feed_txt);
        listView = (PullToRefreshListView) findViewById(R.id.refresh_list);

        deleteButton = findViewById(R.id.search_delete);
        cancelButton = (TextView) findViewById(R.id.cancel);
        emptyView = findViewById(R.id.empty);
        emptyResultContainer = findViewById(R.id.tv_empty_result_container);
        emptyResultText = (TextView) findViewById(R.id.tv_empty_result);
        linkButton = findViewById(R.id.search_link);
        imageButton = findViewById(R.id.search_image);
        audioButton = findViewById(R.id.search_audio);
        fileButton = findViewById(R.id.search_file);
        adapter = new FavoriteListAdapter(this, null);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        // emptyView is the list's own empty state, separate from emptyResultContainer, which
        // updateEmptyView shows only when a search found nothing.
        listView.setEmptyView(emptyView);
        setupListeners();
    }

    /**
     * One click handler shared by the feed row, delete, cancel and the four type buttons; it
     * dispatches on the clicked view's id.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {

        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
            case R.id.nav_left_bt:
            case R.id.nav_left_tv:
                onBackPressed();
                break;
            case R.id.search_feed_ll:
                // Tapping the "search for" row starts a fresh search from the first page.
                page = 1;
                loadFavorites(page, true);
                feedLayout.setVisibility(View.GONE);
                break;
            case R.id.search_delete:
                // setText("") fires afterTextChanged, which hides the delete button and feed row
                // because the type is already back to all. With an empty keyword and type all,
                // updateEmptyView hides the no-result message even though the adapter still holds
                // the old items at that point. The favorites field keeps the old results, but the
                // next refresh load replaces it.
                favType = FavType.all;
                searchEditText.setText("");
                searchEditText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ckp_icon_search), null, null, null);
                updateEmptyView();
                AudioPlayerManager.getInstance().stop();
                adapter.setFavoritesAndKeyword(new ArrayList<Favorite>(), "");
                adapter.notifyDataSetChanged();
                break;
            case R.id.cancel:
                onBackPressed();
                break;
            case R.id.search_link:
                applyFavType(FavType.link);
                break;
            case R.id.search_image:
                applyFavType(FavType.image);
                break;
            case R.id.search_file:
                applyFavType(FavType.file);
                break;
            case R.id.search_audio:
                applyFavType(FavType.audio);
                break;
            }
        }
    };

    private void setupListeners() {
        /**
         * 监听回车键盘事件.
         */
        searchEditText.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Responds to the keyboard's search action or to a hardware Enter key.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Returning true still consumes the other key events, so they reach no other
                    // handler.
                    if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return true; // one press, one search
                    feedLayout.setVisibility(View.GONE);
                    page = 1;
                    loadFavorites(page, true);
                    return true;
                }
                // Any other editor action gets the default handling.
                return false;
            }
        });
        searchEditText.addTextChangedListener(this);
        feedLayout.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        // Puts the caret after any existing text and focuses the field so typing goes straight
        // into it.
        Editable text = searchEditText.getText();
        Selection.setSelection(text, text.length());
        searchEditText.requestFocus();
        linkButton.setOnClickListener(clickListener);
        imageButton.setOnClickListener(clickListener);
        fileButton.setOnClickListener(clickListener);
        audioButton.setOnClickListener(clickListener);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down reloads from page 1 and replaces the list.
        page = 1;
        loadFavorites(page, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Example: page 3 becomes 4 and page 4 is requested; if that fails, the error callback
        // sets page back to 3.
        page++;
        loadFavorites(page, false);
    }

    @Override
    protected void onPause() {
        // Stops any favorite audio that is playing when the screen leaves the foreground.
        AudioPlayerManager.getInstance().stop();
        super.onPause();
    }

    /**
     * 按关键字和收藏类型搜索收藏
     * 
     * @param page
     *            页码
     * @param refresh
     *            是否替换当前列表
     */
    private void loadFavorites(final int page, final boolean refresh) {
        // Every load stops playback, hides the feed row and closes the keyboard before it starts.
        AudioPlayerManager.getInstance().stop();
        feedLayout.setVisibility(View.GONE);
        Util.hideInputMethod(FavoriteSearchActivity.this);
        String keyword = searchEditText.getText().toString();
        // A request is sent only when there is a keyword or a type filter. For example, an empty
        // field with type all goes to the else branch and no request is made.
        if (!TextUtils.isEmpty(keyword) || !favType.equals(FavoriteManager.FavType.all)) {
            if (refresh) {
                // Only refresh loads show the blocking dialog; a load-more relies on the list's
                // pull footer.
                showProgressDialog(R.string.loading);
            }
            // Requests 15 items per page; the keyword may be empty when a type filter is set.
            FavoriteManager.getInstance().getFavoriteList(page, 15, keyword, favType, new YYIMSimpleCallBack() {
                @Override
                public void onSuccess(Object data) {
                    handleFavorites((YYFavoriteList) data);
                };

                // Calls getFavoriteExtra on each item before posting to the UI thread, so that
                // work runs on the callback's thread rather than the UI thread.
                public void handleFavorites(final YYFavoriteList list) {
                    super.onSuccess(list);
                    if (list != null && list.getData() != null) {
                        for (Favorite favorite : list.getData()) {
                            favorite.getFavoriteExtra();
                        }
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            dismissProgressDialog();
                            if (list != null && list.getData() != null) {
                                // A refresh, or the first load, replaces the list; otherwise the
                                // new page is added to the end.
                                if (refresh || favorites == null) {
                                    favorites = list.getData();
                                } else {
                                    favorites.addAll(list.getData());
                                }
                                if (adapter != null) {
                                    // The keyword is read again here, so highlighting uses the
                                    // field's current text, which can differ from the text that
                                    // was searched if the user typed in between.
                                    String keyword = searchEditText.getText().toString();
                                    adapter.setFavoritesAndKeyword(favorites, keyword);
                                    adapter.notifyDataSetChanged();
                                }

                                // Prefetch covers the whole accumulated list, not only the new
                                // page; files already on disk are skipped there.
                                prefetchResources(favorites);
                            }
                            // Runs even when the response had no data, so the no-result message
                            // still reflects the adapter's count.
                            updateEmptyView();
                            if (listView != null) {
                                // Each path that ends a load calls onRefreshComplete to stop the
                                // pull indicator.
                                listView.onRefreshComplete();
                            }
                        }
                    });
                };

                @Override
                public void onError(int code, String message) {
                    super.onError(code, message);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            dismissProgressDialog();
                            // The page is rolled back only if nothing has changed it since this
                            // request started. For example, a failed request for page 4 sets page
                            // to 3, but if a pull-down has meanwhile reset page to 1, it is left
                            // alone.
                            if (!refresh && FavoriteSearchActivity.this.page == page) {
                                FavoriteSearchActivity.this.page = page - 1;
                            }
                            if (listView != null) {
                                listView.onRefreshComplete();
                            }
                        }
                    });

                }
            });
        } else {
            // A skipped load-more rolls back the page the same way. onRefreshComplete is posted to
            // the view's queue instead of being called directly, so it runs after the current call
            // returns.
            if (!refresh && FavoriteSearchActivity.this.page == page) {
                FavoriteSearchActivity.this.page = page - 1;
            }
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            });
        }
    }

    private void prefetchResources(List<Favorite> results) {
        // Copies the list so the background thread iterates a snapshot while the UI thread may
        // append to favorites.
        final List<Favorite> result = new ArrayList<Favorite>(results.size());
        if (results.size() > 0) {
            for (Favorite message : results) {
                result.add(message);
            }
        }
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Each item's type code is parsed and compared with FavType ordinals. An image
                // fetches its original, a video its thumbnail and an audio its compressed file,
                // and only when that local file is missing; other types download nothing.
                if (result.size() > 0) {
                    for (Favorite message : result) {
                        if (JUMPHelper.safeParseInt(message.getFavType()) == FavType.image.ordinal()
                                && !FileUtils.isFileExist(FavoriteManager.getInstance().getLocalFilePath(message,DownloadMark.DOWNLOAD_ORIGINAL.ordinal()))) {
                            downloadResource(message, DownloadMark.DOWNLOAD_ORIGINAL.ordinal());
                        } else if (JUMPHelper.safeParseInt(message.getFavType()) == FavType.video.ordinal()
                                && !FileUtils.isFileExist(FavoriteManager.getInstance().getLocalFilePath(message,DownloadMark.DOWNLOAD_VIDEO_THUMBNAIL.ordinal()))) {
                            downloadResource(message, DownloadMark.DOWNLOAD_VIDEO_THUMBNAIL.ordinal());
                        } else if(JUMPHelper.safeParseInt(message.getFavType()) == FavType.audio.ordinal()
                                && !FileUtils.isFileExist(FavoriteManager.getInstance().getLocalFilePath(message,DownloadMark.DOWNLOAD_COMPRESS.ordinal()))) {
                            downloadResource(message, DownloadMark.DOWNLOAD_COMPRESS.ordinal());
                        }
                    }
                }
            }
        });
    }

    private void downloadResource(final Favorite message, final int downloadMark) {
        // Passes the item's attachment id, file extension, message type and download mark to the
        // shared download task.
        YYMessageContent yyMessageContent = message.getFavoriteExtra().getMessageContent();
        MessageResDownloadTask.getInstance().doDownLoad("", yyMessageContent.getAttachId(),yyMessageContent.getFileExtension(),
                FavoriteManager.getInstance().toMessageType(message), downloadMark, new ResDownloadCallBack() {
                    
                    @Override
                    public void onSuccess(String filePath) {
                        // After a successful download, refreshes the adapter on the UI thread so
                        // the rows can pick up the new local file.
                        runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                        
                    }
                    
                    @Override
                    public void onProgress(int progress, int max) {
                        
                    }
                    
                    @Override
                    public void onFailure(Request arg0, Throwable arg1) {
                        
                    }
                });
      }

    /**
     * The no-result text appears only when the adapter is empty and a search is active. The text
     * is a format string filled with the type hint plus the keyword and rendered as HTML. For
     * example, with type image and keyword "cat", the info is the image label, a space, then
     * "cat".
     */
    protected void updateEmptyView() {
        String keyword = searchEditText.getText().toString();
        if (adapter.getCount() <= 0
                && (!favType.equals(FavoriteManager.FavType.all) || !TextUtils.isEmpty(keyword))) {
            emptyResultContainer.setVisibility(View.VISIBLE);
            String empty_text = getString(R.string.feed_no_search_result);
            String info = getSearchHint() + searchEditText.getText().toString();
            empty_text = String.format(empty_text, info);
            emptyResultText.setText(Html.fromHtml(empty_text));
        } else {
            emptyResultContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the delete button visible whenever there is a keyword or a non-all type to clear,
     * which is the same rule afterTextChanged uses. The field's left icon then shows the chosen
     * type, and the list reloads from page 1.
     */
    private void applyFavType(FavType favType) {
        this.favType = favType;
        if (TextUtils.isEmpty(searchEditText.getText().toString()) && this.favType.equals(FavType.all)) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }
        if (favType.equals(FavType.audio)) {
            searchEditText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                    R.drawable.favorite_audio_text), null, null, null);
        } else if (favType.equals(FavType.file)) {
            searchEditText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                    R.drawable.favorite_file_text), null, null, null);
        } else if (favType.equals(FavType.image)) {
            searchEditText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                    R.drawable.favorite_image_text), null, null, null);
        } else if (favType.equals(FavType.link)) {
            searchEditText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                    R.drawable.favorite_link_text), null, null, null);
        } else {
            searchEditText.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.ckp_icon_search), null, null, null);
        }
        page = 1;
        loadFavorites(page, true);
    }

    /**
     * Returns the label for the current type filter, which is empty for all and for any type
     * without a branch here. A trailing space is added only when a keyword follows. For example,
     * link with an empty field returns the link label alone, while link with "abc" returns the
     * link label followed by a space.
     */
    public String getSearchHint() {
        String favText = "";
        if (favType.equals(FavoriteManager.FavType.audio)) {
            favText = getString(R.string.favorite_search_audio);
        } else if (favType.equals(FavoriteManager.FavType.file)) {
            favText = getString(R.string.favorite_search_file);
        } else if (favType.equals(FavoriteManager.FavType.image)) {
            favText = getString(R.string.favorite_search_image);
        } else if (favType.equals(FavoriteManager.FavType.link)) {
            favText = getString(R.string.favorite_search_link);
        }
        if (!TextUtils.isEmpty(searchEditText.getText().toString()) && !TextUtils.isEmpty(favText)) {
            return favText + " ";
        }
        return favText;
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard after the back handling has run.
        super.onBackPressed();
        Util.hideInputMethod(FavoriteSearchActivity.this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Typing never starts a search by itself. Any non-empty text shows the feed row offering to
     * search for it, and hides an older no-result message so it doesn't stay next to the new text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String searchKey = searchEditText.getText().toString();
        if (TextUtils.isEmpty(searchKey) && favType.equals(FavType.all)) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(searchKey)) {
            feedLayout.setVisibility(View.VISIBLE);
            emptyResultContainer.setVisibility(View.GONE);
            feedText.setText(Html.fromHtml("<font color=\"#8899a6\">" + getString(R.string.favorite_search)
                    + "</><font color=\"#0398bd\">" + searchKey + "</>"));
        } else {
            feedLayout.setVisibility(View.GONE);
            emptyResultContainer.setVisibility(View.GONE);
        }
    }
}
