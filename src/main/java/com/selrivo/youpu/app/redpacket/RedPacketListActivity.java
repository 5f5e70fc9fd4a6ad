/*
 * Shows a pull-to-refresh list of red packets for the current qz_id, fetched 30 at a time through
 * MAsyncTask with this activity as the task listener. Tapping a packet whose mystate is 1, 3 or 4
 * opens the open-packet dialog, and any other state opens RedPacketDetailActivity by id. The
 * dialog's button sends the deconstruct request. Its response replaces the packet in the adapter,
 * then either shows the dialog again or opens the detail screen with the packet as JSON.
 * onPostExecute handles both responses, telling them apart by request interface, and uses the task
 * message to decide whether a list page replaces or extends the adapter.
 */
package com.selrivo.youpu.app.redpacket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.user.UserInfoActivity;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.RelativeDateFormat;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.dialog.RedPacketDialogAdapter;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.RedPacketInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RedPacketListActivity extends MFragmentActivity2 implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2, MAsyncTask.OnTaskListener {

    // UI
    private PullToRefreshListView listView;

    //Data
    private RedPacketListAdapter adapter;

    /**
     * Created on the first showRedPacketDialog call and reused after that; its button listener
     * reads the red packet id from the clicked view's tag.
     */
    private RedPacketDialogAdapter dialogAdapter;//拆红包对话框

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.app_redpacket_list);

        // Defaults to false, so the right-hand "send" text appears only when the caller asks for
        // it; otherwise the nav bar's right side stays DISABLED as set below.
        boolean canSendNewRedPacket = getIntent().getBooleanExtra("extra_can_send_new", false);
        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        // 设置items间距
        listView = (PullToRefreshListView) findViewById(R.id.list);
        // The padding goes on the inner ListView, not the pull-to-refresh wrapper, so only the
        // rows are inset from the screen edges.
        int padding = (int) getResources().getDimension(R.dimen.app_redpacket_list_padding);
        listView.getRefreshableView().setPadding(padding, 0, padding, 0);
        adapter = new RedPacketListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);

        navBar.setRightMode(NavBar.RightMode.DISABLED);
        navBar.setAllTextColor(Util.getMColor(getResources(), R.color.color_white));
        navBar.setOnClickListener(navClickListener);

        if (canSendNewRedPacket) {
            navBar.setRightMode(NavBar.RightMode.TEXT);
            navBar.setRightText(getString(R.string.send_redPacket));
        }
        // The first load uses offset 0, so its response replaces the adapter's data instead of
        // appending to it.
        loadRedPacketList(0);
    }

    /**
     * 获得红包列表
     *
     * @param offset
     */
    private void loadRedPacketList(int offset) {
        Map<String, String> params = new HashMap<>();
        params.put("qz_id", String.valueOf(UserInfoManager.getInstance().getQzId()));
        // The page number is derived from the offset in steps of 30. Offset 0 gives ceil(0)+1 = 1,
        // and offset 30 gives 2. A partial page rounds up, so offset 45 gives ceil(1.5)+1 = 3.
        // Because Math.ceil returns a double, the value is sent as "1.0", "2.0" and so on.
        params.put("page", String.valueOf(Math.ceil(offset / 30f) + 1));//每次取30个
        params.put("count", String.valueOf(30));
        // The offset travels in the task message, and onPostExecute compares msg.what with 0 to
        // choose between replacing and appending.
        MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(offset, null), ESNConstants.InvokeRequestCategory.REDPACKET, ESNConstants.RequestInterface.INVOKE_RED_PACKET_GET_RED_PACKET_LIST, params, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A negative item id marks a row with no red packet behind it, such as a header or footer
        // of the wrapped list, so those clicks are ignored before getItem is cast.
        int realPosition = (int) parent.getAdapter().getItemId(position);
        if (realPosition < 0) return;
        RedPacketInfo info = (RedPacketInfo) parent.getAdapter().getItem(position);
        // States 1, 3 and 4 go to the open-packet dialog. Every other state opens the detail
        // screen in mode 1, which passes only the id.
        if (info.getMystate() == 1 || info.getMystate() == 3 || info.getMystate() == 4) {
            showRedPacketDialog(info);
        } else {
            Intent intent = new Intent(context, RedPacketDetailActivity.class);
            intent.putExtra("redpacket_id", info.getId());
            intent.putExtra("mode", 1);
            startActivity(intent);
        }
    }

    /**
     * 触发红包详情
     */
    private void deconstructRedPacket(int id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        // No TaskMessage is passed here; the response is handled by the
        // INVOKE_RED_PACKET_DECONSTRUCT_REA_PACKET branch of onPostExecute.
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.REDPACKET, ESNConstants.RequestInterface.INVOKE_RED_PACKET_DECONSTRUCT_REA_PACKET, params, this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadRedPacketList(0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Loading more starts after the rows already held, so with 30 rows the request asks for
        // page 2.
        loadRedPacketList(adapter.getCount());
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface method) {
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface method, String result) {
        // The refresh spinner is stopped first, for every response and whatever its error code.
        listView.onRefreshComplete();
        switch (method) {
            case INVOKE_RED_PACKET_GET_RED_PACKET_LIST:
                Jmodel json = GsonUtils.getJmodel(result, new TypeToken<List<RedPacketInfo>>() {
                }.getType());
                // When the error code is not "0", the adapter is left as it was, but the empty
                // background and RESULT_OK below still run.
                if (json.getError_code().equals("0")) {
                    List<RedPacketInfo> data = (List<RedPacketInfo>) json.getData();
                    if (msg.what == 0) {
                        adapter.setData(data);
                    } else {
                        adapter.addData(data);
                    }
                }
                // An empty list shows a placeholder drawable behind the rows, and a resource id of
                // 0 clears it again once there are items.
                if (adapter.getCount() == 0) {
                    listView.setBackgroundResource(R.drawable.app_redpacket_none);
                }else{
                    listView.setBackgroundResource(0);
                }
                setResult(RESULT_OK);
                break;
            case INVOKE_RED_PACKET_DECONSTRUCT_REA_PACKET:
                json = GsonUtils.getJmodel(result, RedPacketInfo.class);
                if (json.getError_code().equals("0")) {
                    RedPacketInfo info = (RedPacketInfo) json.getData();
                    // The returned packet replaces the listed one at the same index; see
                    // updateItem.
                    adapter.updateItem(info);//更新此
                    // After opening, states 3 and 4 show the dialog again with the new data. Any
                    // other state opens the detail screen in mode 2, carrying the whole packet as
                    // JSON and flagged as just opened.
                    if (info.getMystate() == 3 || info.getMystate() == 4) {
                        showRedPacketDialog(info);
                    } else {
                        Intent intent = new Intent(context, RedPacketDetailActivity.class);
                        intent.putExtra("redpacket_info", GsonUtils.toJson(info));
                        intent.putExtra("mode", 2);
                        intent.putExtra("is_deconstruct", true);
                        startActivity(intent);
                    }
                } else {
                    ToastUtil.showToast(this, "请求出错");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED is read as carrying the updated packet in the
        // "redpacket" serializable extra.
        if (resultCode != RESULT_CANCELED) {
            RedPacketInfo info = (RedPacketInfo) data.getSerializableExtra("redpacket");
            adapter.updateItem(info);
        }
    }

    /**
     * 拆一拆
     *
     * @param info
     */
    private void showRedPacketDialog(final RedPacketInfo info) {
        // The listener captures dialogAdapter itself, so it can close the dialog before sending
        // the deconstruct request for the id stored in the button's tag.
        if(dialogAdapter == null) dialogAdapter = new RedPacketDialogAdapter(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAdapter.dismissDialog();
                deconstructRedPacket((int) v.getTag());
            }
        });
        dialogAdapter.showDialog();
        dialogAdapter.setRedpacket(info);
    }

    /**
     * Binds RedPacketInfo rows to app_redpacket_list_item and lets finished requests swap a single
     * packet in place.
     */
    class RedPacketListAdapter extends CommonAdapter {

        public RedPacketListAdapter(Context context) {
            super(context, R.layout.app_redpacket_list_item);
        }

        public void bindItem(ViewHolder holder, RedPacketInfo item, int position) {
            holder.setText(R.id.sender, item.getOrganization());
            // Type 2 packets show the type icon. INVISIBLE rather than GONE keeps the row layout
            // the same for both types.
            if (item.getType() == 2)
                holder.getView(R.id.type_iv).setVisibility(View.VISIBLE);
            else
                holder.getView(R.id.type_iv).setVisibility(View.INVISIBLE);
            holder.setText(R.id.time, RelativeDateFormat.format(item.getSendTime().getTime()));
            holder.setText(R.id.amount, Util.formatAmount(item.getAmount()) + "元");
            // State 1 hides the amount and draws the state text in the red packet colour. Every
            // other state shows the amount and uses light gray. Both branches set every view they
            // touch, so recycled rows do not keep stale settings.
            if (item.getMystate() == 1) {
                holder.getView(R.id.amount).setVisibility(View.INVISIBLE);
                ((TextView) holder.getView(R.id.state_tv)).setTextColor(Util.getMColor(RedPacketListActivity.this.context.getResources(), R.color.app_redpacket_bg));
                holder.setText(R.id.state_tv, item.getMystateText());
            } else {
                holder.getView(R.id.amount).setVisibility(View.VISIBLE);
                ((TextView) holder.getView(R.id.state_tv)).setTextColor(Util.getMColor(RedPacketListActivity.this.context.getResources(), R.color.gray_light));
                holder.setText(R.id.state_tv, item.getMystateText());
            }
        }

        /**
         * Searches the list by id from the front, removes the first match and reinserts the new
         * object at the same index. For example, a match at index 2 is removed and the new info
         * goes back in at 2. If no id matches, nothing changes and the info is dropped.
         */
        public void updateItem(RedPacketInfo info) {
            int index = 0;
            boolean found = false;
            Iterator<RedPacketInfo> iterator = getData().iterator();
            RedPacketInfo temp = null;
            while (iterator.hasNext()) {
                temp = iterator.next();
                if (temp.getId() == info.getId()) {
                    iterator.remove();
                    found = true;
                    break;
                }
                index++;
            }
            // 替换原位置的条目，保留其机构名
            if (found) {
                // The old entry's organization is copied onto the new info, so the sender name
                // shown in the row is kept after the swap.
                info.setOrganization(temp.getOrganization());
                mDatas.add(index, info);
                notifyDataSetChanged();
            }
        }

        @Override
        public void convert(ViewHolder holder, Object t, int position) {
            bindItem(holder, (RedPacketInfo) t, position);
        }
    }

    private AntiFastClickListener navClickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                case R.id.nav_left_tv:
                    onBackPressed();
                    break;
                // The right-hand text is only visible when "extra_can_send_new" was true; it opens
                // the send screen.
                case R.id.nav_right_tv:
                    Intent intent = new Intent(context, RedPacketActivity.class);
                    startActivity(intent);
                    break;
                case R.id.nav_tv: //红包玩法
                    intent = new Intent(RedPacketListActivity.this, WebBrowserActivity.class);
                    intent.putExtra("nav_title", "红包玩法");
                    intent.putExtra("nav_bg", Util.getMColor(getResources(), R.color.app_redpacket_bg));
                    intent.putExtra("url", ESNConstants.URL_REDPAKCET_TERM_TERM);
                    startActivity(intent);
                    break;
                case R.id.avatar:
                    intent = new Intent(RedPacketListActivity.this, UserInfoActivity.class);
                    // The member id is read from the avatar view's tag, and
                    // UserInfoActivity.startIfAllowed decides whether the profile actually opens.
                    intent.putExtra("member_id", (int) v.getTag());
                    UserInfoActivity.startIfAllowed(RedPacketListActivity.this, intent);
                    break;
            }
        }
    };
}
