/*
 * Recent-chat fragment that adds a header with the multi-login notice, the network-unavailable
 * banner and the search box. It puts the current connection status into the chat tab title. While
 * visible, it is subscribed to EventBus so that login and no-push events refresh the multi-login
 * display. It unsubscribes when hidden or destroyed.
 */
package com.selrivo.youpu.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivo.youpu.MainActivity;
import com.selrivo.youpu.R;
import com.selrivo.youpu.reg.ScanLoginManagerActivity;
import com.galnovex.chaoke.base.esn.events.HasLoginEvent;
import com.galnovex.chaoke.base.esn.events.HasNopushEvent;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.sns.im.activity.fragment.RecentchatFragment;

import de.greenrobot.event.EventBus;

/**
 * 主页聊天Fragment
 */

public class MultiLoginChatFragment extends RecentchatFragment {

    @Override
    protected void initView(final LayoutInflater inflater, final View view) {
        // The header views are assigned to inherited fields before super.initView runs, so the
        // parent's setup sees them already populated.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.main_multi_login, null);
        this.headView = headView.findViewById(R.id.head_item);
        this.loginDivide = headView.findViewById(R.id.multilogin_divider);
        this.loginLL = (LinearLayout) headView.findViewById(R.id.multiLogin_item);
        this.loginNotifyIcon = (ImageView) headView.findViewById(R.id.multiLogin_notify_icon);
        this.loginNotifyTxt = (TextView) headView.findViewById(R.id.multiLogin_txt);
        this.netWorkUnAvaible = headView.findViewById(R.id.net_work_unavaible);
        this.searchView = headView.findViewById(R.id.search_layout);
        super.initView(inflater, view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Exceptions are swallowed here, and in onHiddenChanged below, because register and
        // unregister can be reached in either order across hide and destroy.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Subscription follows visibility: registered and refreshed when shown, unregistered when
        // hidden. A second register without an unregister would throw in EventBus, and that
        // exception is swallowed.
        if (!hidden) {
            try {
                EventBus.getDefault().register(this);
                showMultiLogin();
            } catch (Exception e) {
            }
        } else {
            try {
                EventBus.getDefault().unregister(this);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.nav_title_right_iv) {
            startActivity(new Intent(getActivity(), ScanLoginManagerActivity.class));
        } else if (v.getId() == R.id.grade_message) {
        }
    }

    /**
     * EventBus delivers onEventMainThread handlers on the main thread, so showMultiLogin can touch
     * views directly.
     */
    public void onEventMainThread(HasLoginEvent event) {
        showMultiLogin();
    }

    public void onEventMainThread(HasNopushEvent event) {
        showMultiLogin();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Installed before super.onActivityCreated so that the parent already has the listener
        // during its own setup.
        setOnStatusChangeListener(new OnStatusChange() {
            @Override
            public void onStatusChange(String status) {
                // The status is appended only while the chat module is the current tab. The base
                // title is tab 2's title, or the chat string when that title is empty. For
                // example, a title "Chat" plus a status of "(connecting)" gives
                // "Chat(connecting)".
                if (((MainActivity) getActivity()).getCurrentModule().mTag.equals("chat") && inavBar != null && inavBar.getNavBar() != null && getActivity() instanceof MainActivity) {
                    String origin = ((MainActivity) getActivity()).getTabTitle(2);
                    // tab 标题为空时使用默认标题
                    origin = (StringUtil.isEmptyOrNull(origin)) ? getActivity().getResources().getString(R.string.chat) : origin;
                    inavBar.getNavBar().setTitle(origin + status);
                }
            }

            @Override
            public boolean isFirstTab() {
                return ((MainActivity) getActivity()).isAdVisibleOnTab();
            }

            @Override
            public boolean isCurrentFragment() {
                return ((MainActivity) getActivity()).getCurrentModule().mTag.equals("chat");
            }

        });
        super.onActivityCreated(savedInstanceState);
    }
}
