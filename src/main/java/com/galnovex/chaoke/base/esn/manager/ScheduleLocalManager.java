/*
 * Copies server schedules into the phone calendar. getInstance builds a fresh object on each call,
 * reading the per-user sync switch and last saved hash from preferences. When calendar write
 * permission is granted and sync is on, init sends an incremental sync request; its reply saves
 * the new hash and writes the returned items to the calendar. A second chain pages a full update
 * by start id, then a paged incremental update by page and update time, collecting into
 * scheduleList; the final empty page saves progress and writes the collected list. Every reply
 * arrives in onPostExecute and is dispatched by request id.
 */
package com.galnovex.chaoke.base.esn.manager;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.CalenderUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.NewScheduleData;
import com.galnovex.chaoke.base.esn.vo.PhoneScheduleInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ScheduleLocalManager implements MAsyncTask.OnTaskListener {

    /**
     * The user id is read when the object is built, so the key belongs to the user current at that
     * moment.
     */
    private final String KEY_HASH = "sync_phone_hash_" + UserInfoManager.getInstance().getMuserId();

    private final boolean isSync;
    private final String hash;

    private ScheduleLocalManager() {

        int muserId = UserInfoManager.getInstance().getMuserId();
        // Defaults to true, so sync is on until the switch is saved as false.
        isSync = SharedPreferencesUtil.getBoolean(ESNBaseApplication.getContext(), "sync_phone_" + muserId,
                true);
        // The default is empty, so partUpdate sends no hash until a sync reply has stored one.
        hash = SharedPreferencesUtil.getString(ESNBaseApplication.getContext(), KEY_HASH, "");

    }

    public static ScheduleLocalManager getInstance() {
        return new ScheduleLocalManager();
    }

    public void init() {
        if (ActivityCompat.checkSelfPermission(ESNBaseApplication.getContext(),
                Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            // 判断是否开启了同步开关
            if (isSync) {
                partUpdate();
            }
        }
    }

    /*
     * 增量同步
     * */
    public void partUpdate() {
        HashMap<String, String> param = new HashMap<String, String>();
        // The time is sent in seconds, for example 1234567 ms gives 1234.
        param.put("start_time", String.valueOf(System.currentTimeMillis() / 1000L));
        if (!TextUtils.isEmpty(hash)) {
            param.put("hash", hash);
        }
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.NEW_SCHEDULE,
                ESNConstants.RequestInterface.INVOKE_SCHEDULE_PART_SYNC, param,
                this);
    }

    /**
     * This state is carried from one chained request to the next. A chain has to stay on the same
     * object, because getInstance never returns a shared one.
     */
    private boolean isFirst;
    private String updateTime;
    private int page;

    /**
     * Collects pages across requests until the chain writes them to the calendar.
     */
    private ArrayList<NewScheduleData> scheduleList = new ArrayList<>();

    /**
     * 全量更新
     *
     * @param startId - 更新的起始id
     */
    public void allUpdateSchedule(int startId) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("start_id", String.valueOf(startId));
        MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(startId, null),
                ESNConstants.InvokeRequestCategory.NEW_SCHEDULE,
                ESNConstants.RequestInterface.INVOKE_SCHEDULE_ALL_UPDATE, param, this);
    }

    /**
     * 增量更新日程表
     */
    public void partUpdateSchedule() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("page", String.valueOf(page));
        // updateTime is null until a full-update or incremental reply has set it.
        param.put("update_time", updateTime);
        MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(page, null),
                ESNConstants.InvokeRequestCategory.NEW_SCHEDULE,
                ESNConstants.RequestInterface.INVOKE_SCHEDULE_PART_UPDATE, param, this);
    }

    /**
     * These keys carry no user id, unlike the sync switch and hash keys.
     */
    private static String SP_IS_FIRST_UPDATE = "schedule_is_first_update";
    private static String SP_LAST_UPDATE_TIME = "schedule_last_update_time";
    private static String SP_LAST_UPDATE_PAGE = "schedule_last_update_page";

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface reqId) {

    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface reqId, String result) {

        switch (reqId) {
            case INVOKE_SCHEDULE_ALL_UPDATE:
                Jmodel<PhoneScheduleInfo> jmodel = GsonUtils.getJmodel(result, PhoneScheduleInfo.class);
                if (jmodel == null) break;
                // A non-zero error code ends this chain without writing anything.
                if (!"0".equals(jmodel.getError_code())) {

                } else {
                    PhoneScheduleInfo info = jmodel.getData();
                    updateTime = info.getUpdate_time();
                    ArrayList<NewScheduleData> list = info.getList();

                    if (list != null && list.size() > 0) {

                        // A msg.what of 0 is treated as the first page, which replaces the
                        // collected list. Later pages are appended.
                        if (msg.what == 0) {
                            scheduleList = list;
                        } else {
                            scheduleList.addAll(list);
                        }
                        // The next page starts from the last item's id. For example, ids 5, 9 and
                        // 12 give start_id 12. Paging continues until an empty page, and then the
                        // incremental update begins.
                        allUpdateSchedule(list.get(list.size() - 1).getId());
                    } else {
                        partUpdateSchedule();
                    }
                }
                break;
            case INVOKE_SCHEDULE_PART_UPDATE:
                Jmodel<PhoneScheduleInfo> jm = GsonUtils.getJmodel(result, PhoneScheduleInfo.class);
                if (jm == null) break;
                if (!"0".equals(jm.getError_code())) {

                } else {
                    PhoneScheduleInfo info = jm.getData();
                    ArrayList<NewScheduleData> list = info.getList();
                    // The page and update time from each reply drive the next request, so paging
                    // continues from the server's position.
                    page = info.getPage();
                    updateTime = info.getUpdate_time();

                    if (list != null && list.size() > 0) {
                        scheduleList.addAll(list);
                        partUpdateSchedule();
                    } else {
                        // Once an empty page arrives, the final page and update time are saved
                        // before writing.
                        SharedPreferencesUtil.saveBoolean(ESNBaseApplication.getContext(), SP_IS_FIRST_UPDATE, false);
                        SharedPreferencesUtil.saveInt(ESNBaseApplication.getContext(), SP_LAST_UPDATE_PAGE, page);
                        SharedPreferencesUtil.saveString(ESNBaseApplication.getContext(), SP_LAST_UPDATE_TIME, updateTime);

                        // When isFirst is false, each collected schedule is removed from the phone
                        // calendar by id before the whole list is written back.
                        if (!isFirst) {
                            if (scheduleList != null && scheduleList.size() > 0) {
                                for (NewScheduleData localData : scheduleList) {
                                    CalenderUtil.delSchedule(ESNBaseApplication.getContext(), localData.getId());
                                }
                            }
                        }

                        CalenderUtil.whiteScheduleToPhone(scheduleList);

                    }
                }
                break;

            case INVOKE_SCHEDULE_PART_SYNC:
                try {
                    Jmodel<ArrayList<NewScheduleData>> jm2 = GsonUtils.getJmodel(result, new TypeToken<ArrayList<NewScheduleData>>() {
                    }.getType());
                    if (jm2 == null) break;
                    if (!"0".equals(jm2.getError_code())) {

                    } else {
                        // The hash is read from the top level of the raw reply, not from its data.
                        // optString gives "" when it is absent, and that makes the next partUpdate
                        // omit the hash.
                        final JSONObject jsonObject = new JSONObject(result);
                        SharedPreferencesUtil.saveString(ESNBaseApplication.getContext(), KEY_HASH,
                                jsonObject.optString("hash"));
                        ArrayList<NewScheduleData> list = jm2.getData();
                        if (list != null && list.size() > 0) {
                            CalenderUtil.whiteScheduleToPhone(list);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
