/*
 * Shows a red packet's detail screen: a header with the sender, message, amount and the viewer's
 * own state, above a paged, pull-to-refresh list of the members who received a share. The packet
 * arrives either as JSON in the "redpacket_info" extra or by id through requestRedPacketInfo, and
 * both routes end in showRedPacketInfo, which fills the header and, for modes 1 to 3, asks for the
 * first page of members. Network results come back through onPostExecute, which dispatches on the
 * request interface and, for member lists, on the start offset carried in the task message. The
 * share and reply editors are opened with view modes 9 and 10, and a PostedFeedOrMemailEvent with
 * either mode reloads the packet, either at once or on the next onResume. The EventBus
 * registration made in init is undone in onDestroy.
 */
package com.selrivo.youpu.app.redpacket;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.feed.FeedOperateActivity;
import com.selrivo.youpu.user.UserInfoActivity;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.events.PostedFeedOrMemailEvent;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.listener.EffectListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.util.ContentParser;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.RedPacketInfo;
import com.galnovex.chaoke.base.esn.vo.RedPacketMember;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 红包消息详情。
 */
public class RedPacketDetailActivity extends MFragmentActivity2 implements
        AbsListView.OnScrollListener, MAsyncTask.OnTaskListener {

    /**
     * Pull-to-refresh wrapper; the header view and the adapter are attached to the ListView it
     * wraps.
     */
    protected PullToRefreshListView listView;
    private RedPacketMemberAdapter adapter;
    private NavBar navBar;
    /**
     * When isNormalRedPacket is true, showRedPacketInfo hides the share button and the state text
     * whatever the packet's state.
     */
    private boolean isNormalRedPacket, isDeconstruct;
    /**
     * Only values 1, 2 and 3 make showRedPacketInfo load the member list; a reload resets it to 1.
     */
    private int mode = 1;
    /**
     * Set when a share or reply event arrives while the screen is not visible, and cleared by
     * onResume after it reloads.
     */
    private boolean reloadOnResume;
    /**
     * Null until the JSON extra is parsed or the info request succeeds; requestUserList does
     * nothing while it is null.
     */
    private RedPacketInfo redPacketInfo;

    private ImageView avatarView;
    private TextView nameView;
    private TextView deptNameView;
    private TextView contentView;
    private TextView amountView;
    private Button shareButton;
    private TextView receiveStateView, myStateText;
    private TextView receiveTypeView;

    /**
     * Builds the header and list, wires pull-down (reload) and pull-up (load more), reads the mode
     * flags, then either renders the packet from the JSON extra or requests it by id; an id of 0
     * means no id was given, so nothing is requested.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.app_redpacket_detail);
        // 初始化标题栏控件
        navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setOnClickListener(clickListener);
        navBar.setDividerVisibility(View.GONE);

        listView = (PullToRefreshListView) findViewById(R.id.listview);
        // Inflated against the list for layout parameters but not attached here; addHeaderView
        // below does the attaching.
        View headerView = LayoutInflater.from(context).inflate(R.layout.app_redpacket_detail_head, listView.getRefreshableView(), false);
        avatarView = (ImageView) headerView.findViewById(R.id.avatar);
        avatarView.setImageDrawable(ImageLoaderUtil.getRoundedDrawable(this, R.drawable.avatar_default, R.dimen.avatar_width));
        nameView = (TextView) headerView.findViewById(R.id.name);
        deptNameView = (TextView) headerView.findViewById(R.id.deptname);
        contentView = (TextView) headerView.findViewById(R.id.content);
        amountView = (TextView) headerView.findViewById(R.id.amount);
        shareButton = (Button) headerView.findViewById(R.id.btn_share);
        receiveStateView = (TextView) headerView.findViewById(R.id.receive_state);
        myStateText = (TextView) headerView.findViewById(R.id.mystateText);
        receiveTypeView = (TextView) headerView.findViewById(R.id.receivetype);

        // The header is added before setAdapter because older Android versions reject
        // addHeaderView once an adapter is set.
        listView.getRefreshableView().addHeaderView(headerView);
        adapter = new RedPacketMemberAdapter(context, R.layout.app_redpacket_detail_items);
        listView.getRefreshableView().setFastScrollEnabled(true);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        // 刷新监听
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestUserList(0); // 下拉刷新，重新加载。
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The current item count becomes the start offset, so with 10 members loaded the
                // next request starts at 10, which is page 2.
                requestUserList(adapter.getCount()); // 上滑刷新，加载更多。
            }
        });

        mode = getIntent().getIntExtra("mode", 1);
        isNormalRedPacket = getIntent().getBooleanExtra("is_normal_redPacket", false);
        isDeconstruct = getIntent().getBooleanExtra("is_deconstruct", false);

        String redPacketInfoStr = getIntent().getStringExtra("redpacket_info");
        // With the JSON extra the header renders immediately and no info request is made; only the
        // member list is fetched.
        if (null != redPacketInfoStr) {
            redPacketInfo = GsonUtils.toObject(redPacketInfoStr, RedPacketInfo.class);
            showRedPacketInfo();
        } else {
            int id = getIntent().getIntExtra("redpacket_id", 0);
            if (0 != id) requestRedPacketInfo(id);
        }

        registerEventBus();
    }

    /**
     * Shared by the nav bar and the share button and dispatched by view id; the share case
     * serializes the current redPacketInfo, so it reflects the latest reload.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_tv:
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
                case R.id.btn_share:
                    Intent intent = new Intent(context, FeedOperateActivity.class);
                    intent.putExtra("KEY_VIEW_MODE", 9);
                    intent.putExtra("KEY_SHARE_INFO", GsonUtils.toJson(redPacketInfo));
                    // View mode 9 opens the editor in share mode; the refresh after posting comes
                    // from the PostedFeedOrMemailEvent, not from this request code.
                    startActivityForResult(intent, 4);
                    break;
            }
        }
    };

    /**
     * Fills the header from redPacketInfo and then, for modes 1 to 3, starts a fresh member list;
     * it is called both from init and after each successful info response.
     */
    private void showRedPacketInfo() {
        if (redPacketInfo != null) {
            findViewById(R.id.ll_content).setVisibility(View.VISIBLE);

            LoadImageUtils.getInstance().loadAvatar(redPacketInfo.getName(), redPacketInfo.getAvatar(), avatarView,R.dimen.app_redpacket_avatar_width_border);
            nameView.setText(redPacketInfo.getName());
            // Style 2 adds an icon to the right of the name; setCompoundDrawables uses the
            // drawable's bounds as given, so they are set to its minimum size first.
            if(redPacketInfo.getStyle()==2) {
                Drawable drawable = Util.getMDrawable(getResources(), R.drawable.app_redpacket_type);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                nameView.setCompoundDrawables(null, null, drawable, null);
            }
            if (!TextUtils.isEmpty(redPacketInfo.getOrganization())) {
                deptNameView.setText(redPacketInfo.getOrganization());
                deptNameView.setVisibility(View.VISIBLE);
            }
            contentView.setText(redPacketInfo.getMessage());
            // Amount order: a positive personal amount is shown; otherwise states 3 and 4 show the
            // total with two decimals, e.g. 12.5 becomes "12.50"; in any other case the amount row
            // is hidden.
            if(redPacketInfo.getAmount() > 0){
                amountView.setText(String.valueOf(Util.formatAmount(redPacketInfo.getAmount())));
            }else if(redPacketInfo.getMystate() == 3 || redPacketInfo.getMystate() == 4) {
                DecimalFormat df = new DecimalFormat("0.00");//格式化小数
                amountView.setText(String.valueOf(df.format(redPacketInfo.getTotalAmount())));
            }else{
                findViewById(R.id.ll_amount).setVisibility(View.GONE);
            }

            // State 2 with sharing allowed shows the share button; states 3 and 4 show the
            // sold-out or expired text instead.
            if (redPacketInfo.getMystate() == 2 && redPacketInfo.getIsShare() == 1){
                shareButton.setVisibility(View.VISIBLE);
                shareButton.setOnClickListener(clickListener);
                shareButton.setOnTouchListener(new EffectListener());
            }else if(redPacketInfo.getMystate() == 3){
                myStateText.setVisibility(View.VISIBLE);
                myStateText.setText("手慢了, 红包被抢光了");
            }else if(redPacketInfo.getMystate() == 4){
                myStateText.setVisibility(View.VISIBLE);
                myStateText.setText("红包已过期");
            }

            // Runs after the state branch so that it overrides it for normal red packets.
            if (isNormalRedPacket) {
                shareButton.setVisibility(View.GONE);
                myStateText.setVisibility(View.GONE);
            }
            switch (mode) {
                case 1:
                case 2:
                case 3: {
                    if (TextUtils.isEmpty(redPacketInfo.getReceiveState()))
                        receiveStateView.setVisibility(View.GONE);
                    else
                        receiveStateView.setText(redPacketInfo.getReceiveState());
                    // Start 0 makes onPostExecute replace the list rather than append to it.
                    requestUserList(0);
                    break;
                }
            }
        }
    }

    /**
     * The response is handled in onPostExecute under the packet-info interface, which re-renders
     * the header on success.
     */
    public void requestRedPacketInfo(int id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.REDPACKET, ESNConstants.RequestInterface.INVOKE_RED_PACKET_GET_RED_PACKET_INFO, params, this);
    }

    private void requestUserList(int start) {
        if (redPacketInfo != null) {
            Map<String, String> params = new HashMap<>();
            // Turns the offset into a 1-based page of 10: start 0 gives ceil(0)+1 and start 15
            // gives ceil(1.5)+1 = 3; the sum is a double, so the page is sent as text such as
            // "1.0" or "3.0".
            params.put("page", ((Math.ceil(start / (float) 10)) + 1) + "");
            params.put("count", 10 + "");
            params.put("id", redPacketInfo.getId() + "");
            // The start offset is carried as the message's what value so the response can tell a
            // reload (0) from an append.
            MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(start, null), ESNConstants.InvokeRequestCategory.REDPACKET,
                    ESNConstants.RequestInterface.INVOKE_RED_PACKET_GET_RED_PACKET_USER_LIST, params, this);
        }
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface requestInterface) {

    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface requestInterface, String result) {
        // Stops the refresh indicator for every response, including packet-info responses.
        if (listView != null) listView.onRefreshComplete();
        switch (requestInterface) {
            case INVOKE_RED_PACKET_GET_RED_PACKET_INFO:
                Jmodel<RedPacketInfo> jmodel = GsonUtils.getJmodel(result, RedPacketInfo.class);
                // An error code of "0" means success; anything else leaves the current header in
                // place and shows a toast.
                if (jmodel.getError_code().equals("0")) {
                    redPacketInfo = jmodel.getData();
                    showRedPacketInfo();
                } else {
                    ToastUtil.showToast(this, "网络请求失败");
                }
                break;
            case INVOKE_RED_PACKET_GET_RED_PACKET_USER_LIST: {
                Jmodel<List<RedPacketMember>> jmodels = GsonUtils.getJmodel(result, new TypeToken<List<RedPacketMember>>() {
                }.getType());
                List<RedPacketMember> memberList = jmodels.getData();
                // what is the start offset given to requestUserList: 0 replaces the data, and any
                // other value appends through the de-duplicating addData.
                switch (message.what) {
                    case 0:
                        adapter.setData(memberList);
                        break;
                    default:
                        adapter.addData(jmodels.getData());
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Binds RedPacketMember rows; the base adapter calls convert, which casts each item and passes
     * it on to convertItem.
     */
    class RedPacketMemberAdapter extends CommonAdapter {
        public RedPacketMemberAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }

        /**
         * 添加新增消息
         * 1.去除已添加的消息
         */
        @Override
        public void addData(List data) {
            // Drops incoming members that are already shown, judged by RedPacketMember equality,
            // so an overlapping page is not listed twice; the caller's list itself is changed
            // through its iterator.
            if (data == null || data.size() == 0) return;
            Iterator<Object> it = data.iterator();
            while (it.hasNext()) {
                RedPacketMember next = (RedPacketMember) it.next();
                if (mDatas.contains(next)) {
                    it.remove();
                }
            }
            super.addData(data);
        }

        /**
         * Binds one row; since rows are recycled, each branch sets the text, colour and click
         * listener again rather than relying on earlier values.
         */
        public void convertItem(ViewHolder holder, final RedPacketMember member, int position) {
            LoadImageUtils.getInstance().loadAvatar(member.getName(), member.getAvatar(), (ImageView) holder.getView(R.id.avatar));
            holder.getView(R.id.avatar).setOnClickListener(new AntiFastClickListener() {
                @Override
                public void onValidClick(View v) {
                    Intent mIntent = new Intent(RedPacketDetailActivity.this.context, UserInfoActivity.class);
                    mIntent.putExtra("member_id", Integer.valueOf(member.getMemberId()));
                    UserInfoActivity.startIfAllowed(RedPacketDetailActivity.this.context, mIntent);
                }
            });
            holder.setText(R.id.deptname, member.getName());
            // Content order: a non-empty message is parsed for mentions and links and shown in
            // grey; an empty message on the viewer's own row becomes a "留言" prompt that opens the
            // reply editor; other empty rows show the creation time.
            if (!TextUtils.isEmpty(member.getContent())) {
                holder.setText(R.id.content, ContentParser.getInstance().parsorContent(member.getContent(), RedPacketDetailActivity.this.context,
                        true, new ContentParser.AtOnTextClcikedListener(), null, new ContentParser.RULClickedListener()));
                ((TextView) holder.getView(R.id.content)).setTextColor(Util.getMColor(getResources(), R.color.font_email_grey_content));
                // The listener is cleared so that a recycled row that once showed the reply prompt
                // no longer opens the editor.
                holder.getView(R.id.content).setOnClickListener(null);
            } else {
                if (member.getMemberId() == UserInfoManager.getInstance().getMuserId()) {
                    holder.setText(R.id.content, "留言");
                    ((TextView) holder.getView(R.id.content)).setTextColor(Util.getMColor(getResources(), R.color.redpacket_reply));
                    holder.getView(R.id.content).setOnClickListener(new AntiFastClickListener() {
                        @Override
                        public void onValidClick(View v) {
                            Intent intent = new Intent(RedPacketDetailActivity.this.context, FeedOperateActivity.class);
                            intent.putExtra("KEY_VIEW_MODE", 10);
                            intent.putExtra("KEY_SHARE_INFO", GsonUtils.toJson(redPacketInfo));
                            // View mode 10 opens the editor as a reply; after posting, the
                            // matching event reloads this screen.
                            startActivityForResult(intent, 0);
                        }
                    });
                } else {
                    holder.setText(R.id.content, Util.getCreatedTime(member.getCreate_time()));
                    ((TextView) holder.getView(R.id.content)).setTextColor(Util.getMColor(getResources(), R.color.font_email_grey_content));
                    holder.getView(R.id.content).setOnClickListener(null);
                }
            }

            holder.setText(R.id.amount, Util.formatAmount(member.getAmount()) + "元");
            // Set in both branches because views are reused; INVISIBLE keeps the badge's space so
            // row layout stays the same.
            if(member.getIsLuck() == 1){
                holder.getView(R.id.isLuck).setVisibility(View.VISIBLE);
            }else{
                holder.getView(R.id.isLuck).setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void convert(ViewHolder holder, Object item, int position) {
            convertItem(holder, (RedPacketMember) item, position);
        }
    }

    /**
     * The nav bar is opaque once the first visible item index exceeds 1; otherwise the colour is
     * applied and its drawable's alpha set to 0, leaving the bar transparent over the header.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (navBar != null) {
            if (firstVisibleItem > 1) {
                navBar.setBackgroundColor(Util.getMColor(getResources(), R.color.nav_bg));
            } else {
                navBar.setBackgroundColor(Util.getMColor(getResources(), R.color.nav_bg));
                navBar.getBackground().setAlpha(0);
            } // end if
        } // end if
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
    }

    /**
     * Performs a reload deferred by the event handler while the screen was hidden; the flag is
     * cleared afterwards so each event reloads only once. It relies on redPacketInfo having been
     * loaded, since it reads its id.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (reloadOnResume) {
            shareButton.setVisibility(View.GONE);
            mode = 1;
            requestRedPacketInfo(redPacketInfo.getId());
            // Tells the calling screen the packet's state has changed.
            setResult(RESULT_OK);
            reloadOnResume = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    //注册事件
    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    //卸载事件
    private void unregisterEventBus() {
        // Any throwable from unregistering, such as when this object was never registered, is
        // printed rather than allowed to stop onDestroy.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by EventBus on the main thread; modes 9 and 10 match the share and reply editors
     * opened from this screen. When isVisible() reports true it reloads at once, otherwise it
     * defers to onResume.
     */
    public void onEventMainThread(PostedFeedOrMemailEvent resultContent) {
        if (resultContent.getMode() == 9 || resultContent.getMode() == 10) {
            if (isVisible()) {
                shareButton.setVisibility(View.GONE);
                mode = 1;
                requestRedPacketInfo(redPacketInfo.getId());
                setResult(RESULT_OK);
            } else {
                reloadOnResume = true;
            }
        }
    }
}
