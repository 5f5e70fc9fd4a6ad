/*
 * Runs the channel management screen. It has a draggable grid of subscribed channels and a grid of
 * other, unsubscribed channels. initData fills the subscribed list from the local channelitem
 * table ordered by orderId and keeps a fixed id-0 "推荐" channel at index 0. It fills the other grid
 * from a cached server reply, then asks the server for both lists. Each server reply reaches
 * onPostExecute, which rebuilds the adapters and the table. Tapping an item moves it to the other
 * adapter and calls saveChannelOrder. After a successful save, the table is rewritten from the
 * user adapter. The edit button toggles sort mode, and only sort mode allows removing a subscribed
 * channel.
 */
package com.selrivo.youpu.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.toutiao.adapter.OtherChannelAdapter;
import com.selrivo.youpu.app.toutiao.adapter.UserChannelAdapter;
import com.selrivo.youpu.view.DragGrid;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.db.MailDb;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.MD5Util;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.OtherGridView;
import com.galnovex.chaoke.base.esn.vo.ChannelItem;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 栏目管理界面，包括（更多栏目、我的栏目）的逻辑
 */
public class ChannelManageFragment extends BaseViewFragment implements
        AdapterView.OnItemClickListener, MAsyncTask.OnTaskListener {
    /**
     * TAG is used only as the log tag for the class_ids message.
     */
    private static final String TAG = ChannelManageFragment.class
            .getSimpleName();

    /** 频道管理 */
    private TextView myCategoryText, editButton;
    /** 可拖动排序的GridView */
    private DragGrid userGrid;
    /**
     * otherGrid shows the unsubscribed channels, and its adapter is otherChannelAdapter.
     */
    private OtherGridView otherGrid;
    /** 用户栏目对应的适配器，可以拖动 */
    UserChannelAdapter myChannelAdapter;
    /** 其它栏目对应的适配器 */
    OtherChannelAdapter otherChannelAdapter;
    /** 其它栏目列表 */
    ArrayList<ChannelItem> myChannels = new ArrayList<>();
    /** 我的栏目列表 */
    ArrayList<ChannelItem> subscribedChannels = new ArrayList<>();
    /** 是否处于图标（栏目）拖动排序状态 */
    boolean sortMode = false;
    /**
     * changed is set to true by any item tap and recomputed when the subscribed list arrives. It
     * is read by hasChanged when edit mode is left.
     */
    private boolean changed;
    /**
     * classIdsBuilder is a reused buffer for the comma-separated id list, and saveChannelOrder
     * clears it before each use.
     */
    private StringBuilder classIdsBuilder = new StringBuilder();
    /**
     * editMode flips on each edit-button tap and decides whether the tap enters or leaves edit
     * mode.
     */
    private boolean editMode = false;
    /** 是否允许点击栏目（进入编辑模式时为 false，退出时恢复为 true）*/
    private boolean itemClickable = true;

    /**
     * CACHE_DIR is the fixed directory that holds the cached unsubscribed-channel reply.
     */
    private static final String CACHE_DIR = "/sdcard/galnovex/download/";
    /**
     * cachePath is the cache directory plus the MD5 of the unsubscribed-channel request address,
     * so each request address gets its own file name.
     */
    private String cachePath;

    @Override
    public View createView(LayoutInflater inflater) {

        View rootView = inflater.inflate(R.layout.subscribe_activity, null);

        myCategoryText = (TextView) rootView.findViewById(R.id.my_category_text);
        editButton = (TextView) rootView.findViewById(R.id.edit_my_category);
        editButton.setOnClickListener(editClickListener);
        userGrid = (DragGrid) rootView.findViewById(R.id.userGridView);
        otherGrid = (OtherGridView) rootView.findViewById(R.id.otherGridView);
        cachePath = CACHE_DIR + MD5Util.getMD5Str(ESNConstants.URL_INVOKE
                + ESNConstants.RequestInterface.INVOKE_TOUTIAO_GETUNSUBCLASSES);
        return rootView;
    }

    public boolean isItemClickable() {
        return itemClickable;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initData() {

        // The list is cleared first, so repeated calls do not append duplicate rows.
        subscribedChannels.clear();
        subscribedChannels.addAll(MailDb.getInstance().queryObjcet(ChannelItem.class,
                "SELECT * FROM channelitem order by orderId"));

        // When the table is empty or its first row is not id 0, the fixed "推荐" channel is inserted
        // at index 0. The loop then adds 1 to every orderId, the inserted item's included. For
        // example, stored orderIds 0,1 become 1,2, and the inserted item's 0 becomes 1.
        if (subscribedChannels.size() == 0 || subscribedChannels.get(0).getId() != 0) {
            subscribedChannels.add(0, new ChannelItem(0, "推荐", 0));
            for (int i = 0; i < subscribedChannels.size(); i++) {
                ChannelItem item = subscribedChannels.get(i);
                item.setOrderId(item.getOrderId() + 1);
            }
        }

        myChannelAdapter = new UserChannelAdapter(context, subscribedChannels);
        userGrid.setAdapter(myChannelAdapter);
        userGrid.setOnItemClickListener(this);

        // The cached reply is read only when external storage is mounted and the file exists. This
        // lets the other grid show something before the network reply arrives.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && new File(cachePath).exists()) {
            String readFile = FileUtil.readFile(cachePath);
            if (!TextUtils.isEmpty(readFile)) {
                Jmodel<List<ChannelItem>> json = (Jmodel<List<ChannelItem>>) GsonUtils
                        .getJmodel(
                                readFile,
                                new TypeToken<List<ChannelItem>>() {
                                }.getType());
                // Success is the string "0". Any other code shows the server's description, and
                // otherChannelAdapter stays null until a later reply succeeds.
                if (!"0".equals(json.getError_code())) {
                    ToastUtil.showToast(context, json.getError_description());
                } else {
                    myChannels = (ArrayList<ChannelItem>) json.getData();
                    otherChannelAdapter = new OtherChannelAdapter(context, myChannels);
                    // 设置栏目的适配器
                    otherGrid.setAdapter(otherChannelAdapter);
                    otherGrid.setOnItemClickListener(this);
                }
            }
        }
        // Both requests are asynchronous, and their replies can reach onPostExecute in either
        // order.
        fetchUnsubscribedChannels();
        fetchSubscribedChannels();
    }

    private void fetchSubscribedChannels() {
        // The request carries the current user's token and ids, with updatetime fixed at "0".
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("access_token", UserInfoManager.getInstance().getAccessToken());
        paramMap.put("muid", "" + UserInfoManager.getInstance().getMuserId());
        paramMap.put("qzid", "" + UserInfoManager.getInstance().getQzId());
        paramMap.put("updatetime", "0");
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.TOUTIAO,
                ESNConstants.RequestInterface.INVOKE_TOUTIAO_GETSUBCLASSES, paramMap, this);
    }

    private void fetchUnsubscribedChannels() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("access_token", UserInfoManager.getInstance().getAccessToken());
        paramMap.put("muid", "" + UserInfoManager.getInstance().getMuserId());
        paramMap.put("qzid", "" + UserInfoManager.getInstance().getQzId());
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.TOUTIAO,
                ESNConstants.RequestInterface.INVOKE_TOUTIAO_GETUNSUBCLASSES, paramMap, this);
    }

    /**
     * 栏目列表的item点击响应事件 ，点击后，栏目会添加到（删除到）用户栏目
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position,
                            long id) {
        // changed becomes true on any tap, even one that moves nothing.
        changed = true;
        switch (parent.getId()) {

            // Removal needs three things: the item is not the fixed first channel, sort mode is
            // on, and the other adapter exists to receive the channel.
            case R.id.userGridView:

                // 仅在拖动排序状态下可点击移除栏目（首个栏目除外）
                if (position != 0 && sortMode && otherChannelAdapter != null) {
                    // 用youpu_otherGridView的getLastVisiblePosition()判断最后一个item的位置

                    final ImageView moveImageView = createDragImage(view);
                    if (moveImageView != null) {

                        TextView newTextView = (TextView) view
                                .findViewById(R.id.text_item);
                        // The start point is the item's text view in window coordinates.
                        final int[] newStartLocation = new int[2];
                        newTextView.getLocationInWindow(newStartLocation);
                        final ChannelItem channel =
                                ((UserChannelAdapter) parent.getAdapter())
                                        .getChannel(position);


                        // The other adapter hides its last item while the channel is appended, and
                        // animateItemMove shows it again.
                        otherChannelAdapter.setShowLastItem(false);
                        otherChannelAdapter.addChannel(channel);

                        int[] endLocation = new int[2];
                        // 获取终点的坐标
                        if (otherGrid.getLastVisiblePosition() == -1) {
                            otherGrid.getLocationInWindow(endLocation);
                        } else {
                            otherGrid.getChildAt(otherGrid.getLastVisiblePosition())
                                    .getLocationInWindow(endLocation);
                        }
                        // The channel is removed from the user adapter only after it has been
                        // added to the other adapter.
                        myChannelAdapter.removeChannel(position);

                        // Passing userGrid, a DragGrid, selects the removal branch in
                        // animateItemMove.
                        animateItemMove(moveImageView, newStartLocation, endLocation, channel, userGrid);
                        saveChannelOrder();

                    }
                }
                break;
            // 触发事件的是其它栏目
            case R.id.otherGridView:
                // Adding from the other grid does not check sort mode, so it works whenever the
                // grid receives taps.
                final ImageView moveImageView = createDragImage(view);
                if (moveImageView != null) {
                    TextView newTextView = (TextView) view
                            .findViewById(R.id.text_item);
                    final int[] newStartLocation = new int[2];
                    newTextView.getLocationInWindow(newStartLocation);
                    final ChannelItem channel =
                            ((OtherChannelAdapter) parent.getAdapter()).getChannel(position);
                    // The new channel's orderId is the current subscribed count, which places it
                    // last. For example, with 5 subscribed it gets 5.
                    channel.setOrderId(
                            subscribedChannels.size());
                    // The user adapter hides the newly added item until animateItemMove makes it
                    // visible again.
                    myChannelAdapter.setVisible(false);
                    myChannelAdapter.addChannel(channel);
                    int[] endLocation = new int[2];
                    // 获取终点的坐标
                    userGrid.getChildAt(userGrid.getLastVisiblePosition()).getLocationInWindow(
                            endLocation);
                    // The tapped position is marked, so removeSelected in animateItemMove drops
                    // that channel from the other grid.
                    otherChannelAdapter.setSelectedPosition(position);
                    animateItemMove(moveImageView, newStartLocation, endLocation, channel, otherGrid);
                    saveChannelOrder();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 「我的栏目」编辑按钮的点击响应事件：切换排序/删除模式，退出时如有改动则保存栏目顺序
     */
    private AntiFastClickListener editClickListener = new AntiFastClickListener() {
        // A tap on edit_my_category toggles edit mode. The adapter is refreshed in both branches
        // so that its edit-mode look is redrawn.
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.edit_my_category:
                    // Entering edit mode blocks plain item taps, turns on sort mode and lets the
                    // grid be dragged.
                    if (!editMode) {// 进入编辑模式
                        itemClickable = false;
                        sortMode = true;
                        userGrid.setAllowMove(true);
                        editButton.setText("完成");
                        myCategoryText.setText("拖动排序");
                        myChannelAdapter.setEditMode(true);
                        editMode = !editMode;
                    } else { // 退出编辑模式
                        sortMode = false;
                        userGrid.setAllowMove(false);
                        editButton.setText("排序/删除");
                        myCategoryText.setText(R.string.subscribe_my_category);
                        myChannelAdapter.setEditMode(false);
                        editMode = !editMode;
                        itemClickable = true;
                        // The order is saved only if a tap changed something or the adapter
                        // reports a data change. subscribedChannels is first pointed at the
                        // adapter's list, so the save sends the dragged order.
                        if (hasChanged() || getMyChannelAdapter().isDataChanged()) {
                            subscribedChannels = (ArrayList<ChannelItem>) myChannelAdapter.getChannelList();
                            saveChannelOrder();
                        }
                    }
                    myChannelAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The drag image is added at its own window position to a full-window overlay on the decor
     * view. The image and the overlay are then removed within the same call. After that, the
     * adapters are finished according to which grid the move came from.
     */
    private void animateItemMove(final View moveImageView,
                                 final int[] newStartLocation,
                                 int[] endLocation,
                                 ChannelItem channel,
                                 GridView gridView) {

        final int[] moveImageOffset = new int[2];
        moveImageView.getLocationInWindow(moveImageOffset);
        ViewGroup mOverlayLayout = createOverlayLayout();
        View decoratedView = placeViewAt(mOverlayLayout, moveImageView, moveImageOffset);
        mOverlayLayout.removeView(decoratedView);
        ((ViewGroup) mOverlayLayout.getParent()).removeView(mOverlayLayout);

        // A DragGrid means the channel left the user grid: the other grid's last item is shown
        // again and the user adapter completes the removal. Otherwise, the newly added user item
        // becomes visible and the selected item is removed from the other adapter.
        if (gridView instanceof DragGrid) {
            otherChannelAdapter.setShowLastItem(true);
            otherChannelAdapter.notifyDataSetChanged();
            myChannelAdapter.finishRemove();
        } else {
            myChannelAdapter.setVisible(true);
            myChannelAdapter.notifyDataSetChanged();
            otherChannelAdapter.removeSelected();
        }

    }

    /**
     * Adds view to parent and places it with LinearLayout margins equal to the given x and y.
     * Those values are window coordinates, which match the overlay's coordinates only when the
     * overlay starts at the window origin.
     */
    private View placeViewAt(ViewGroup parent, View view, int[] position) {
        int x = position[0];
        int y = position[1];
        parent.addView(view);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * context is cast to Activity, which holds because onCreate set it from getActivity(). The
     * full-size LinearLayout is added to the window's decor view.
     */
    private ViewGroup createOverlayLayout() {
        final ViewGroup rootView = (ViewGroup) ((Activity) context)
                .getWindow().getDecorView();
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        rootView.addView(linearLayout);
        return linearLayout;
    }

    /**
     * create a bitmap image for dragging usage
     *
     * @param view source view
     * @return image view showing a copy of the view's drawing cache
     */
    private ImageView createDragImage(View view) {
        // The old cache is destroyed first, so the snapshot shows the view as it is drawn now.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        // The cache bitmap is copied because disabling the drawing cache on the next line releases
        // it.
        Bitmap cache = Bitmap.createBitmap(view
                .getDrawingCache());
        view.setDrawingCacheEnabled(false);
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(cache);
        return imageView;
    }

    /**
     * 保存栏目的排列顺序
     */
    public void saveChannelOrder() {
        // Every subscribed channel's orderId is set to its list index before the ids are sent.
        for (int i = 0; i < subscribedChannels.size(); i++) {
            ChannelItem entity = subscribedChannels.get(i);
            entity.setOrderId(i);
        }
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("access_token", UserInfoManager.getInstance().getAccessToken());
        paramMap.put("muid", "" + UserInfoManager.getInstance().getMuserId());
        paramMap.put("qzid", "" + UserInfoManager.getInstance().getQzId());
        // The shared builder is cleared, or the ids from an earlier save would carry over.
        classIdsBuilder.setLength(0);
        // The loop starts at 1, so the fixed channel at index 0 is never sent. For example, ids
        // [0, 12, 7, 30] give "12,7,30". A list holding only that channel sends an empty string.
        for (int i = 1; i < subscribedChannels.size(); i++) {
            if (i != 1) {
                classIdsBuilder.append(",");
            }
            classIdsBuilder.append("" + subscribedChannels.get(i).getId());
        }
        paramMap.put("class_ids", classIdsBuilder.toString());
        MLog.i(TAG, "class_ids : " + classIdsBuilder.toString());
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.TOUTIAO,
                ESNConstants.RequestInterface.INVOKE_TOUTIAO_SAVESUBCLASSES, paramMap, this);
    }

    public UserChannelAdapter getMyChannelAdapter() {
        return myChannelAdapter;
    }

    public boolean hasChanged() {
        return changed;
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage taskId, ESNConstants.RequestInterface request) {

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskId, ESNConstants.RequestInterface request, String obj) {

        // A reply of "API METHOD ERROR" marks a failed call, and each case ignores it without a
        // message.
        switch (request) {
            case INVOKE_TOUTIAO_GETSUBCLASSES:
                if (!obj.equals("API METHOD ERROR")) {
                    Jmodel<List<ChannelItem>> json = (Jmodel<List<ChannelItem>>) GsonUtils.getJmodel(
                            obj, new TypeToken<List<ChannelItem>>() {
                            }.getType());

                    if (!"0".equals(json.getError_code())) {
                        ToastUtil.showToast(context, json.getError_description());
                        return;
                    }

                    // The server list is compared with the adapter's current channels by id,
                    // position by position. A size difference sets changed to true. A null server
                    // list sets it to false. When sizes match and every id matches, changed keeps
                    // its earlier value.
                    List<ChannelItem> list = json.getData();
                    List<ChannelItem> pref_titles = myChannelAdapter.getCurrentChannels();

                    if (pref_titles == null) {
                        if (list == null) {
                            changed = false;
                        } else {
                            changed = list.size() > 0;
                        }
                    } else {
                        if (list == null) {
                            changed = false;
                        } else {
                            if (pref_titles.size() == list.size()) {
                                for (int j = 0; j < list.size(); ++j) {
                                    long id1 = list.get(j).getId();
                                    long id2 = pref_titles.get(j).getId();
                                    if (id1 != id2) {
                                        changed = true;
                                        break;
                                    }

                                }
                            } else {
                                changed = true;
                            }
                        }
                    }

                    // The whole table is emptied and refilled from the server list, renumbered
                    // 0..n-1. A null list is treated as empty.
                    MailDb.getInstance().delete("delete from channelitem where 1=1");

                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setOrderId(i);
                        }
                    } else {
                        list = new ArrayList<>();
                    }
                    // 删除原有数据，增加新数据
                    MailDb.getInstance().createBatch(list, new ChannelItem());
                    // The fixed channel is added after the batch insert, so the stored rows do not
                    // include it, and initData adds it back on load.
                    list.add(0, new ChannelItem(0, "推荐", 0));
                    myChannelAdapter.setChannels(list);
                    myChannelAdapter.notifyDataSetChanged();
                    // subscribedChannels now refers to the same list object that was passed to
                    // setChannels.
                    subscribedChannels = (ArrayList<ChannelItem>) list;
                }
                break;
            case INVOKE_TOUTIAO_GETUNSUBCLASSES:
                if (!obj.equals("API METHOD ERROR")) {
                    Jmodel<List<ChannelItem>> json = (Jmodel<List<ChannelItem>>) GsonUtils.getJmodel(
                            obj, new TypeToken<List<ChannelItem>>() {
                            }.getType());

                    if (!"0".equals(json.getError_code())) {
                        ToastUtil.showToast(context, json.getError_description());
                        return;
                    }

                    // The raw reply is cached only after a successful error code, so initData
                    // never reads a failed reply from the cache.
                    FileUtil.writeFile(cachePath, false, obj);
                    myChannels = (ArrayList<ChannelItem>) json.getData();
                    // A new adapter replaces any adapter built from the cache, and the item
                    // listener is attached again.
                    otherChannelAdapter = new OtherChannelAdapter(context, myChannels);
                    // 设置栏目的适配器
                    otherGrid.setAdapter(otherChannelAdapter);
                    otherGrid.setOnItemClickListener(this);
                    otherChannelAdapter.notifyDataSetChanged();
                }
                break;
            case INVOKE_TOUTIAO_SAVESUBCLASSES:
                if (!obj.equals("API METHOD ERROR")) {
                    Jmodel<Object> json = (Jmodel<Object>) GsonUtils.getJmodel(
                            obj, new TypeToken<Object>() {
                            }.getType());

                    // If the save fails, only a message is shown, and the local table keeps its
                    // previous order.
                    if (!"0".equals(json.getError_code())) {
                        ToastUtil.showToast(context, json.getError_description());
                        return;
                    }
                    // After a successful save, the table is rebuilt from the user adapter's
                    // current channels, renumbered by their list index.
                    MailDb.getInstance().delete("delete from channelitem where 1 = 1");
                    subscribedChannels = (ArrayList<ChannelItem>) myChannelAdapter.getCurrentChannels();
                    for (int i = 0; i < subscribedChannels.size(); i++) {
                        subscribedChannels.get(i).setOrderId(i);
                    }
                    MailDb.getInstance().createBatch(subscribedChannels, new ChannelItem());
                }
                break;
            default:
                break;
        }

    }

    public ArrayList<ChannelItem> getSubscribedChannels() {
        return subscribedChannels;
    }

}
