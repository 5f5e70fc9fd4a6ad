/*
 * Screen for phone-calendar sync settings: a master switch stored in shared preferences, plus a
 * list of per-category toggles fetched from and saved to the server. init restores the master
 * switch (defaulting to on), wires the clicks and starts the fetch. The reply arrives in
 * onPostExecute, which fills ScheduleSyncAdapter. Turning the master switch on requests calendar
 * read and write permission and may then post a PhoneScheduleEvent on the EventBus. Each row
 * toggle flips the status held in its ScheduleSyncInfo and sends only that change, keyed by row
 * index.
 */
package com.selrivo.youpu.app.schedule2;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.dispatch.PermissionCallBack;
import com.galnovex.chaoke.base.esn.events.PhoneScheduleEvent;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ScheduleSyncActivity extends MFragmentActivity2
{
    /**
     * Mirrors the master switch, which is stored under NewScheduleActivity.syncPhoneKey.
     */
    private boolean synced = false;
    
    private ScheduleSyncAdapter syncAdapter;
    
    private ImageView selectView;
    
    AntiFastClickListener clickListener = new AntiFastClickListener()
    {
        @Override
        protected void onValidClick(View v)
        {
            switch (v.getId())
            {
                case R.id.nav_left_bt:
                    ScheduleSyncActivity.this.onBackPressed();
                    break;
                case R.id.iv_sync_select:
                    // The new value is saved before any permission request. Turning the switch off
                    // only stores false and asks for nothing.
                    synced = !synced;
                    selectView.setSelected(synced);
                    SharedPreferencesUtil.saveBoolean(ScheduleSyncActivity.this,
                            NewScheduleActivity.syncPhoneKey,
                            synced);
                    if (synced)
                        requestCalendarPermission();
                    break;
            }
        }
    };
    
    @Override
    protected void init(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_schedule_sync);
        ListView listView = (ListView) findViewById(R.id.sync_list_view);
        
        findViewById(R.id.nav_bar).setOnClickListener(clickListener);
        selectView = (ImageView) findViewById(R.id.iv_sync_select);
        selectView.setOnClickListener(clickListener);
        
        syncAdapter = new ScheduleSyncAdapter(this, R.layout.item_schedule_sync);
        listView.setAdapter(syncAdapter);
        
        // With no stored value, the switch starts on.
        synced = SharedPreferencesUtil.getBoolean(this,
                NewScheduleActivity.syncPhoneKey,
                true);
        selectView.setSelected(synced);
        // The fetch starts after the adapter is attached, so onPostExecute can hand the list
        // straight to syncAdapter.
        loadSyncSettings();
    }
    
    private void requestCalendarPermission()
    {
        requestPermission(100, new String[] { Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR },
                new PermissionCallBack() {
                    
                    @Override
                    public void permissionResult(String[] needPermissions, String[] needHintPermissions)
                    {
                        // The sync event is posted only when the callback reports an array of
                        // exactly two entries, matching the two permissions asked for. A null
                        // array or any other length returns here.
                        if (needPermissions == null || needPermissions.length != 2)
                        {
                            return;
                        }
                        
                        // 通知同步到手机
                        EventBus.getDefault().post(new PhoneScheduleEvent());
                    }
                });
    }
    
    /**
     * 获取同步设置
     */
    private void loadSyncSettings()
    {
        // Runs asynchronously with this activity as the callback. The reply arrives in
        // onPostExecute as INVOKE_GET_SCHEDULE_SYNC.
        MAsyncTask.invokeApi(InvokeRequestCategory.NEW_SCHEDULE,
                RequestInterface.INVOKE_GET_SCHEDULE_SYNC,
                null,
                this);
    }
    
    private void saveSyncSetting(int index, int status)
    {
        try
        {
            HashMap<String, String> params = new HashMap<>();
            JSONObject object = new JSONObject();
            // The key is the 1-based row number. For example, switching row 0 on sends
            // sync={"1":1}. If building the JSON throws, the catch below prints the error and no
            // request is made.
            object.put(String.valueOf(index + 1), status);
            params.put("sync", object.toString());
            MAsyncTask.invokeApi(InvokeRequestCategory.NEW_SCHEDULE,
                    RequestInterface.INVOKE_SET_SCHEDULE_SYNC,
                    params,
                    this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onPreExecute(TaskMessage taskMessage, RequestInterface action)
    {
        super.onPreExecute(taskMessage, action);
    }
    
    @Override
    public void onPostExecute(TaskMessage taskMessage, RequestInterface action, String result)
    {
        try
        {
            // Only the fetch reply is handled here. Replies to INVOKE_SET_SCHEDULE_SYNC go
            // straight to the superclass.
            switch (action)
            {
                case INVOKE_GET_SCHEDULE_SYNC:
                    Jmodel model = GsonUtils.getJmodel(result,
                            new TypeToken<ArrayList<ScheduleSyncInfo>>() {
                            }.getType());
                    if (model == null)
                        break;
                    // An error_code of "0" means success, and a null or empty list then leaves the
                    // adapter unchanged. Any other code goes to batchError.
                    if ("0".equals(model.getError_code()))
                    {
                        ArrayList<ScheduleSyncInfo> infos = (ArrayList<ScheduleSyncInfo>) model.getData();
                        if (infos != null && infos.size() > 0)
                            syncAdapter.setData(infos);
                    }
                    else
                        batchError(model);
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The superclass is still called when parsing throws, because the exception is caught
        // above.
        super.onPostExecute(taskMessage, action, result);
    }
    
    private class ScheduleSyncAdapter extends CommonAdapter
    {
        public ScheduleSyncAdapter(Context context, int layoutId)
        {
            super(context, layoutId);
        }
        
        @Override
        public void convert(ViewHolder holder, Object item, int position)
        {
            ScheduleSyncInfo info = (ScheduleSyncInfo) item;
            bindItem(holder, info, position);
        }
        
        public void bindItem(ViewHolder holder, ScheduleSyncInfo info, int position)
        {
            holder.setText(R.id.tv_sync_title, info.getTitle());
            
            ImageView icon = (ImageView) holder.getView(R.id.iv_sync_select);
            // A status of 1 shows the toggle on; any other value shows it off.
            icon.setSelected(info.getStatus() == 1);
            icon.setOnClickListener(new AntiFastClickListener() {
                
                @Override
                protected void onValidClick(View v)
                {
                    // 1 becomes 0 and any other status becomes 1. The icon is updated locally
                    // before the new status is sent for this row.
                    info.setStatus(info.getStatus() == 1 ? 0 : 1);
                    icon.setSelected(info.getStatus() == 1);
                    saveSyncSetting(position, info.getStatus());
                }
            });
        }
    }
    
    /**
     * Row model filled by Gson from the fetch reply: a title shown in the row and a status, where
     * 1 means sync is on.
     */
    private class ScheduleSyncInfo implements Serializable
    {
        private String id;
        
        private String title;
        
        private int status;
        
        public String getId()
        {
            return id;
        }
        
        public void setId(String id)
        {
            this.id = id;
        }
        
        public String getTitle()
        {
            return title;
        }
        
        public void setTitle(String title)
        {
            this.title = title;
        }
        
        public int getStatus()
        {
            return status;
        }
        
        public void setStatus(int status)
        {
            this.status = status;
        }
    }
}
