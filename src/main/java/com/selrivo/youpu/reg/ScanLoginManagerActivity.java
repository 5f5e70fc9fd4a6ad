package com.selrivo.youpu.reg;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.events.HasLoginEvent;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.manager.multilogin.MultiLoginHandler;
import com.galnovex.sns.im.entity.multilogin.YYOnlineClientListEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * The other clients (PC, web) logged in with this account, as the IM server lists them; tapping
 * one logs it out. The multi-login state and its event follow the list.
 */
public class ScanLoginManagerActivity extends MFragmentActivity implements AdapterView.OnItemClickListener {

    private TextView statusText;
    private ListView clientList;
    private final List<Object> clients = new ArrayList<Object>();

    private final AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            if (v.getId() == R.id.nav_left_bt) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_login_manager);
        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setTitle(R.string.scan_login_manager_title);
        navBar.setOnClickListener(clickListener);
        statusText = (TextView) findViewById(R.id.tv_login_status);
        clientList = (ListView) findViewById(R.id.lv_clients);
        clientList.setOnItemClickListener(this);
        loadClients();
    }

    private void loadClients() {
        MultiLoginHandler.getInstance().getOnlineClientList(new ClientListCallback());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MultiLoginHandler.getInstance().kickoutOnlineClient(identify(clients.get(position)), new ClientListCallback());
    }

    private static String identify(Object client) {
        if (client instanceof Map) {
            Object identify = ((Map<?, ?>) client).get("clientIdentify");
            if (identify != null) {
                return String.valueOf(identify);
            }
        }
        return String.valueOf(client);
    }

    private void showClients(YYOnlineClientListEntity result) {
        clients.clear();
        Object list = result == null ? null : result.getList();
        if (list instanceof List) {
            clients.addAll((List<?>) list);
        }
        boolean online = !clients.isEmpty();
        UserInfoManager.getInstance().setMultiLoginStatus(online);
        EventBus.getDefault().post(new HasLoginEvent());
        statusText.setText(online ? R.string.scan_login_online : R.string.scan_login_offline);
        List<String> names = new ArrayList<String>();
        for (Object client : clients) {
            names.add(identify(client));
        }
        clientList.setAdapter(new ArrayAdapter<String>(this, R.layout.item_select_company_info, R.id.tv_name, names));
    }

    private class ClientListCallback implements YYIMCallBack<YYOnlineClientListEntity> {
        @Override
        public void onSuccess(final YYOnlineClientListEntity result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showClients(result);
                }
            });
        }

        @Override
        public void onError(int errno, final String errMsg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(ScanLoginManagerActivity.this, errMsg);
                }
            });
        }

        @Override
        public void onProgress(int progress, String status) {
        }
    }
}
