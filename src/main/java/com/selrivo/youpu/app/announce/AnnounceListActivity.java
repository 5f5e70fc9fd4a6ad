/*
 * Shows a list of announcements for the current user's group, with a class filter in a drop-down
 * popup, keyword search and pull-to-refresh paging. Opening the screen starts a request for the
 * class list and shows any cached announcements for the selected class, then asks the server for
 * the first page. Every announcement request goes through requestAnnounces, which cancels the
 * previous task, so only the latest task is left running. Results come back through onPostExecute,
 * which either replaces the list (page starting at position 0) or appends to it, and stores
 * unfiltered results in DataCache. The class popup and both lists share onItemClick and are told
 * apart by view id.
 */
package com.selrivo.youpu.app.announce;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.cache2.DataCache;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.data.AnnounceClassData;
import com.galnovex.chaoke.base.esn.data.AnnounceData;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.OnTaskListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.util.ContentParser;
import com.galnovex.chaoke.base.esn.util.RelativeDateFormat;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.chaoke.base.esn.view.NavBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AnnounceListActivity extends MFragmentActivity2 implements OnItemClickListener,
    OnTaskListener {
  /**
   * The announcement request in flight, kept so that a new request can cancel it first.
   */
  MAsyncTask task;

  private NavBar navBar;

  private EditText searchEditText;

  private PullToRefreshListView listView;

  private AnnounceAdapter adapter;

  private AnnounceClassAdapter classAdapter;

  private ImageView indicatorView;

  /**
   * Built lazily on the first tap of the nav title and reused afterwards.
   */
  private PopupWindow popupWindow = null;

  private EmptyView emptyView;

  /**
   * Routes nav bar and cancel-button clicks by view id, with the rapid-repeat filtering handled by
   * AntiFastClickListener.
   */
  private AntiFastClickListener clickListener = new AntiFastClickListener() {
    @Override
    public void onValidClick(View v) {
      switch (v.getId()) {
        case R.id.nav_tv:
          toggleClassPopup(v);
          break;
        case R.id.nav_left_bt:
          onBackPressed();
          break;
        case R.id.btn_cancel_search:
          // Clearing the text then fires afterTextChanged, which loads again; that second call
          // cancels the task started here.
          if (!TextUtils.isEmpty(searchEditText.getText())) {
            loadCachedAnnounces();
            searchEditText.setText("");
          }
          break;
      }
    }
  };

  @Override
  protected void init(Bundle savedInstanceState) {
    setContentView(R.layout.app_announcement_list);

    navBar = (NavBar) findViewById(R.id.nav_bar);
    navBar.setOnClickListener(clickListener);

    // 搜索栏
    searchEditText = (EditText) findViewById(R.id.announce_search_et);
    // Runs a search from the keyboard's search action or the Enter key.
    searchEditText.setOnEditorActionListener(new OnEditorActionListener() {
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH
            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
          // A hardware Enter delivers both a down and an up event; consuming the others without
          // acting keeps it to one request.
          if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return true; // one press, one search
          // 收起键盘
          ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
              getCurrentFocus().getWindowToken(),
              InputMethodManager.HIDE_NOT_ALWAYS);
          String keyword = v.getText().toString();
          // An empty keyword falls back to the unfiltered list, starting with its cached copy.
          if (TextUtils.isEmpty(keyword)) {
            loadCachedAnnounces();
          } else {
            requestAnnounces(0, false, keyword);
          }
          return true;
        }
        return false;
      }
    });
    searchEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        String keyword = searchEditText.getText().toString();
        if (keyword != null && keyword.length() > 0) {
          findViewById(R.id.btn_cancel_search).setVisibility(View.VISIBLE);
        } else {
          findViewById(R.id.btn_cancel_search).setVisibility(View.GONE);
          loadCachedAnnounces();
        }
      }
    });
    findViewById(R.id.btn_cancel_search).setOnClickListener(clickListener);

    // 列表
    emptyView = (EmptyView) findViewById(R.id.empty);
    listView = (PullToRefreshListView) findViewById(R.id.app_announcement_lv);
    // Gives the inner ListView a known id so that onItemClick can tell it apart from the class
    // popup list.
    listView.getRefreshableView().setId(R.id.app_announce_list);
    adapter = new AnnounceAdapter(this);
    listView.setAdapter(adapter);
    listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        requestAnnounces(0, true, searchEditText.getText().toString());
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The current row count becomes the start position, which requestAnnounces turns into the
        // next page number.
        requestAnnounces(adapter.getCount(), true, searchEditText.getText().toString());
      }

    });
    listView.setOnItemClickListener(this);

    // -1 means no class selected, that is the "all" filter.
    classAdapter = new AnnounceClassAdapter(this, -1);
    loadClasses();
    loadCachedAnnounces();
  }

  private void loadClasses() {
    Map<String, String> params = new HashMap<String, String>();
    // Asks for the first 50 classes in one page; the reply is handled in onPostExecute.
    params.put("page", String.valueOf(1));
    params.put("count", String.valueOf(50));

    MAsyncTask.invokeApi(InvokeRequestCategory.ANNOUNCE,
        RequestInterface.INVOKE_ANNOUNCE_GET_ANNOUNCE_CLASS_LIST, params,
        this);
  }

  /**
   * Shows what DataCache holds for the current group and selected class position, then always
   * requests the first page with the current keyword. An empty or missing cache leaves the
   * adapter's current rows in place until the reply arrives.
   */
  private void loadCachedAnnounces() {
    int classId = classAdapter.getSelectedPosition();
    List<AnnounceData> cache = DataCache.getInstance().getAnnounces(
        UserInfoManager.getInstance().getQzId(), classId);
    if (cache != null && cache.size() > 0)
      adapter.setData(cache);
    requestAnnounces(0, false, searchEditText.getText().toString());
  }

  /**
   * Builds and starts one page request. The selected class position is mapped to its server id,
   * with 0 sent for "all". The start position and refresh flag travel in a Bundle, and the
   * TaskMessage also carries the class position; onPostExecute reads these back as tm.obj and
   * tm.what.
   */
  private void requestAnnounces(int position, boolean isRefresh, String keyword) {
    if (task != null) {
      task.cancel(true);
    }
    int classId = classAdapter.getSelectedPosition();
    int id = 0;
    if (classId > -1) {
      AnnounceClassData classData = classAdapter.getClassData(classId);
      id = classData.getId();
    }
    Bundle bundle = new Bundle();
    Map<String, String> params = new HashMap<String, String>();

    params.put("cid", String.valueOf(id));
    params.put("count", String.valueOf(50));
    // Pages hold 50 rows: position 0 gives page 1, position 50 gives ceil(1.0)+1 = 2, and position
    // 37 gives ceil(0.74)+1 = 2.
    params.put("page", String.valueOf((int) Math.ceil(position / 50.0F)
        + 1));
    bundle.putInt("position", position);
    bundle.putBoolean("isrefresh", isRefresh);

    ESNConstants.RequestInterface requestInterface;
    // A non-empty keyword switches to the search endpoint; only the plain list endpoint's results
    // are cached later.
    if (!TextUtils.isEmpty(keyword)) {
      params.put("keyword", keyword);
      requestInterface = RequestInterface.INVOKE_ANNOUNCE_SEARCH_ANNOUNCELIST;
    } else {
      requestInterface = RequestInterface.INVOKE_ANNOUNCE_GET_ANNOUNCELIST;
    }
    task = MAsyncTask.invokeApi(new TaskMessage(classId, bundle),
        InvokeRequestCategory.ANNOUNCE, requestInterface, params, this);
  }

  /**
   * Builds the class popup on first use: a ListView with an "all" header row above the class
   * adapter, filling the screen below the nav bar. The anchor's tag records whether the popup is
   * now showing.
   */
  private void toggleClassPopup(View anchor) {
    if (popupWindow == null) {

      ListView classListView = new ListView(this);
      classListView.setId(R.id.app_announce_list_popup);
      classListView.setClickable(true);

      View headerView = LayoutInflater.from(this).inflate(R.layout.main_qz_item,
          classListView, false);
      headerView.setId(R.id.list_header);
      indicatorView = (ImageView) headerView.findViewById(R.id.qz_indicator_iv);
      indicatorView.setVisibility(View.VISIBLE);
      ((TextView) headerView.findViewById(R.id.qz_name_tv)).setText(R.string.contacts_all);
      classListView.addHeaderView(headerView);

      // 默认选中“全部”
      classAdapter.setSelectedPosition(-1);

      classListView.setAdapter(classAdapter);
      classListView.setOnItemClickListener(this);
      popupWindow = new PopupWindow(classListView,
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT, true);
      popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
          R.color.gray_light)));
      popupWindow.setOutsideTouchable(true);
      popupWindow.update();
    }
    if (popupWindow.isShowing()) {
      popupWindow.dismiss();
      anchor.setTag(false);
    } else {
      popupWindow.showAsDropDown(navBar, 0, 0);
      anchor.setTag(true);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back closes an open class popup instead of leaving the screen.
    if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null && popupWindow.isShowing()) {
      popupWindow.dismiss();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    switch (parent.getId()) {
      // A tap in the class popup: the header row selects "all", any other row selects that class,
      // and the list is then reloaded for the new filter.
      case R.id.app_announce_list_popup:
        popupWindow.dismiss();
        switch (view.getId()) {
          case R.id.list_header:
            indicatorView.setVisibility(View.VISIBLE);
            navBar.setTitle("全部");
            classAdapter.setSelectedPosition(-1);
            break;

          default:
            // The popup list has a header, so parent's adapter wraps classAdapter; its getItemId
            // and getItem subtract the header count, giving the class adapter's own index.
            int idx = (int) parent.getAdapter().getItemId(position);
            indicatorView.setVisibility(View.INVISIBLE);
            AnnounceClassData classData = (AnnounceClassData) parent.getAdapter().getItem(
                position);
            navBar.setTitle(classData.getName());
            classAdapter.setSelectedPosition(idx);
            break;
        }

        loadCachedAnnounces();

        break;
      case R.id.app_announce_list:
        // 点到的就是adapter中的公告
        AnnounceData announceData = (AnnounceData) parent.getAdapter().getItem(position);
        if (announceData != null) {
          // RESULT_OK is set only when an unread item is opened, so the caller learns that the
          // read state changed.
          if (!announceData.isRead()) {
            setResult(RESULT_OK);
          }
          // Marks the item read in the adapter's data; onResume redraws the rows so the unread dot
          // disappears after returning from the detail screen.
          announceData.setReaded();
          Intent intent = new Intent(this, AnnounceDetailActivity.class);
          intent.putExtra("announce_id", announceData.getId());

          startActivity(intent);
        }
        break;
      default:
        break;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Redraws the rows so read flags changed while away are shown.
    adapter.notifyDataSetChanged();
  }

  /**
   * Backs the announcement list with a list that stays null until setData is first called;
   * getCount reports 0 in that case.
   */
  class AnnounceAdapter extends BaseAdapter {

    private List<AnnounceData> data;

    private Context context;

    private LayoutInflater inflater;

    public AnnounceAdapter(Context ctx) {
      this.context = ctx;
      this.inflater = LayoutInflater.from(ctx);
    }

    /**
     * Keeps the reference passed in rather than a copy, so later appends go into that same list.
     */
    public void setData(List<AnnounceData> data) {
      this.data = data;
      this.notifyDataSetChanged();
    }

    /**
     * Used for later pages; requires setData to have been called first.
     */
    public void appendData(List<AnnounceData> newly) {
      data.addAll(newly);
      this.notifyDataSetChanged();
    }

    public List<AnnounceData> getData() {
      return data;
    }

    @Override
    public int getCount() {
      return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
      return getAnnounce(position);
    }

    public AnnounceData getAnnounce(int position) {
      return data.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    class AnnounceViewHolder {

      TextView titleView;

      ImageView unreadView;

      TextView timeView;

      TextView topView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      AnnounceData announceData = getAnnounce(position);
      AnnounceViewHolder holder;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.app_announce_list_item, parent, false);
        holder = new AnnounceViewHolder();
        holder.titleView = (TextView) convertView.findViewById(R.id.app_announce_title);
        holder.timeView = (TextView) convertView.findViewById(R.id.app_announce_time);
        holder.topView = (TextView) convertView.findViewById(R.id.tv_top);
        holder.unreadView = (ImageView) convertView.findViewById(R.id.iv_unread);

        convertView.setTag(holder);
      } else {
        holder = (AnnounceViewHolder) convertView.getTag();
      }
      // The top badge shows only when the server's flag is the string "1".
      if ("1".equals(announceData.getIsTop()))
        holder.topView.setVisibility(View.VISIBLE);
      else  holder.topView.setVisibility(View.GONE);
      // While a keyword is entered, titles are drawn with the keyword highlighted in link blue.
      if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
        holder.titleView.setText(ContentParser.getHighLightString2(announceData.getTitle(),
            searchEditText.getText().toString(),
            getResources().getColor(R.color.link_text_blue)));
      } else {
        holder.titleView.setText(announceData.getTitle());
      }
      if (announceData.isRead()) {
        holder.unreadView.setVisibility(View.INVISIBLE);
      } else {
        holder.unreadView.setVisibility(View.VISIBLE);
      }
      holder.timeView.setText(RelativeDateFormat.format(announceData.getCreateTime()));
      return convertView;
    }
  }

  /**
   * Backs the class popup rows and also holds the current selection, which the activity reads as
   * the class filter and cache key.
   */
  class AnnounceClassAdapter extends BaseAdapter {

    private List<AnnounceClassData> classes;

    private LayoutInflater inflater;

    /**
     * Index into classes, or -1 for the "all" header row.
     */
    private int selectedPosition;

    public AnnounceClassAdapter(Context ctx, int selectedPosition) {
      this.inflater = LayoutInflater.from(ctx);
      this.selectedPosition = selectedPosition;
    }

    public void setClassList(List<AnnounceClassData> classes) {
      this.classes = classes;
      this.notifyDataSetChanged();
    }

    public int getSelectedPosition() {
      return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
      this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
      return classes == null ? 0 : classes.size();
    }

    @Override
    public Object getItem(int position) {
      return getClassData(position);
    }

    public AnnounceClassData getClassData(int position) {
      return classes.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    class AnnounceClassViewHolder {

      ImageView indicatorView;

      TextView nameView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      AnnounceClassViewHolder holder;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.main_qz_item, parent, false);
        holder = new AnnounceClassViewHolder();
        holder.indicatorView = (ImageView) convertView.findViewById(R.id.qz_indicator_iv);
        holder.nameView = (TextView) convertView.findViewById(R.id.qz_name_tv);
        convertView.setTag(holder);
      } else {
        holder = (AnnounceClassViewHolder) convertView.getTag();
      }
      AnnounceClassData announceClassData = this.getClassData(position);
      // Only the selected row shows its indicator; with -1 no class row shows it, and the header's
      // own indicator is shown instead.
      if (position == selectedPosition) {
        holder.indicatorView.setVisibility(View.VISIBLE);
      } else {
        holder.indicatorView.setVisibility(View.INVISIBLE);
      }
      holder.nameView.setText(announceClassData.getName());
      return convertView;
    }

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onPreExecute(TaskMessage tm, RequestInterface taskType) {
    switch (taskType) {
      default:
        break;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onPostExecute(TaskMessage tm, RequestInterface taskType, String content) {

    try {
      switch (taskType) {
        case INVOKE_ANNOUNCE_GET_ANNOUNCE_CLASS_LIST:

          List<AnnounceClassData> cs = new ArrayList<AnnounceClassData>();

          // Replaces the whole class list with the parsed reply.
          JSONArray results = new JSONArray(content);
          for (int i = 0; i < results.length(); i++) {
            cs.add(new AnnounceClassData(results.optJSONObject(i)));
          }
          classAdapter.setClassList(cs);
          break;
        case INVOKE_ANNOUNCE_GET_ANNOUNCELIST:
        case INVOKE_ANNOUNCE_SEARCH_ANNOUNCELIST:
          // A fresh list result closes the class popup if it is still open.
          if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
          }
          Bundle bundle = (Bundle) tm.obj;
          int position = bundle.getInt("position");
          // Stops the pull-to-refresh indicator before parsing, so it stops even when parsing
          // fails.
          listView.onRefreshComplete();

          List<AnnounceData> classAnnounces = new ArrayList<AnnounceData>();
          JSONArray array = new JSONArray(content);
          for (int i = 0; i < array.length(); i++) {
            classAnnounces.add(new AnnounceData(array.optJSONObject(i)));
          }
          // Position 0 means a first page: it replaces the rows and decides the empty view and its
          // message by endpoint. Later pages are appended and only hide the empty view, never show
          // it.
          if (position == 0) {
            if (classAnnounces.size() == 0) {
              if (taskType == RequestInterface.INVOKE_ANNOUNCE_SEARCH_ANNOUNCELIST) {
                emptyView.setTipText(getString(R.string.app_announce_list_no_search_alert));
              } else {
                emptyView.setTipText(getString(R.string.snow_empty));
              }
              emptyView.setVisibility(View.VISIBLE);
            } else {
              emptyView.setVisibility(View.GONE);
            }
            adapter.setData(classAnnounces);
          } else {

            if (classAnnounces.size() > 0) {
              emptyView.setVisibility(View.GONE);
            }
            adapter.appendData(classAnnounces);
          }
          // Search results are never cached; plain results store the whole adapter list under the
          // group id and the class position carried in tm.what.
          if (taskType == RequestInterface.INVOKE_ANNOUNCE_GET_ANNOUNCELIST) {
            DataCache.getInstance().putAnnounces(
                UserInfoManager.getInstance().getQzId(),
                tm.what,
                adapter.getData());
          }
          break;
      }
    } catch (JSONException e) {
    }

  }

}
