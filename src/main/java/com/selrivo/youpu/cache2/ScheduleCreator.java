/*
 * Creates a schedule on the server and may then copy it into the phone calendar. createSchedule
 * returns silently when data or callback is null. It reports an error when buildScheduleParams
 * rejects the times, and otherwise sends the invoke request. On error code "0" with a data object,
 * it passes scheduleId to onSuccess. If the context is an Activity, it then asks for calendar
 * status and, when the sync preference is on, writes the schedule with its new id into the
 * calendar. A null parsed reply, a non-"0" code or any exception calls onError(null, null).
 */
package com.selrivo.youpu.cache2;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velrolor.auth.utils.BaseApplication;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.app.schedule2.NewScheduleActivity;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.http.IHttpCallback;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.CalenderUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.PermissionManager;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.NewScheduleData;
import com.galnovex.chaoke.base.esn.vo.ScheduleUser;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class ScheduleCreator {

    /**
     * 新建日程
     */
    public static void createSchedule(final Context context, final NewScheduleData data, final IHttpCallback callback) {
        // With no callback there is nothing to report to, so both cases return without any call.
        if (callback == null || data == null) {
            return;
        }
        final HashMap<String, String> params = buildScheduleParams(data);
        // A null map means the start time is after the end time; the builder has already shown a
        // toast, so only onError is left to do.
        if (params == null) {
            callback.onError(null, null);
            return;
        }
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.NEW_SCHEDULE, ESNConstants.RequestInterface.INVOKE_SCHEDULE_NEW, params, new MAsyncTask.OnTaskListener() {

            @Override
            public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {

            }

            @Override
            public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String jsonContent) {
                try {
                    // The Jmodel is used only for its error code and description; the data is read
                    // again from the raw JSON below.
                    Jmodel<String> result = GsonUtils.getJmodel(jsonContent, String.class);
                    if (result != null) {
                        if (result.getError_code().equals("0")) {
                            // The reply's data is parsed as a JSONObject because the Jmodel above
                            // is typed to String.
                            JSONObject object = new JSONObject(jsonContent).optJSONObject("data");
                            if (object != null) {
                                // onSuccess fires before the calendar step, so the caller does not
                                // wait for the permission result.
                                callback.onSuccess(object.optString("scheduleId"), null);
                                if (context instanceof Activity) {
                                    final JSONObject finalObject = object;
                                    PermissionManager.getInstance().requestCalendarStatus((Activity) context, 11, new PermissionManager.PermissionCallback() {
                                        @Override
                                        public void permissionResult(int requestCode, @NonNull List<String> grantPermission, @NonNull List<String> deniedPermission) {
                                            // The granted and denied lists are not checked; only
                                            // this preference decides. It defaults to true when it
                                            // was never saved.
                                            boolean syncPhone = SharedPreferencesUtil.getBoolean(YouPuApplication.getContext(), NewScheduleActivity.syncPhoneKey, true);
                                            if (syncPhone) {
                                                data.setId(Integer.parseInt(finalObject.optString("scheduleId")));
                                                // An empty or non-positive start or end replaces
                                                // both times. The values are epoch seconds, so the
                                                // fallback is a one-hour slot starting now.
                                                if (TextUtils.isEmpty(data.getStart_time()) || TextUtils.isEmpty(data.getEnd_time())
                                                        || Integer.parseInt(data.getStart_time()) <= 0 || Integer.parseInt(data.getEnd_time()) <= 0) {
                                                    // If now is 1000 seconds, start becomes "1000" and
                                                    // end becomes "4600".
                                                    data.setStart_time(String.valueOf(System.currentTimeMillis() / 1000));
                                                    data.setEnd_time(String.valueOf(System.currentTimeMillis() / 1000 + 3600));
                                                }
                                                CalenderUtil.insertOrUpdateSchedule(data);
                                            }
                                        }
                                    });
                                }
                            }
                        } else {
                            callback.onError(null, null);
                            // The server's own error description is shown as a toast on the
                            // application context.
                            ToastUtil.showToast(ESNBaseApplication.getContext(), result.getError_description());
                        }
                    } else {
                        callback.onError(null, null);
                    }
                } catch (Exception e) {
                    // This also catches JSON errors and number-parse failures from the success
                    // branch, and each one ends in onError.
                    e.printStackTrace();
                    callback.onError(null, null);
                }
            }
        });
    }


    /**
     * Returns null only when the start is later than the end; equal times pass. The user id is put
     * in first, so a rejected map is simply discarded.
     */
    private static HashMap<String, String> buildScheduleParams(NewScheduleData data) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("member_id", "" + UserInfoManager.getInstance().getMuserId());
        params.put("title", data.getTitle());
        params.put("start_time", data.getStart_time());
        params.put("end_time", data.getEnd_time());
        // Start "200" with end "100" shows the time-error toast and returns null; "100" with "100"
        // continues.
        if (Long.parseLong(data.getStart_time()) > Long.parseLong(data.getEnd_time())) {
            ToastUtil.showToast(BaseApplication.getContext(), BaseApplication.getContext().getResources().getString(R.string.schedule_time_error));
            return null;
        }
        // addr is omitted when it is empty or null, instead of being sent as an empty string.
        if (!TextUtils.isEmpty(data.getAddr())) {
            params.put("addr", data.getAddr());
        }
        params.put("is_all_day", data.getIs_all_day() + "");
        // The reminder time is always sent as "-1", whatever the data holds.
        params.put("remindTime", "-1");
        params.put("remind_type", data.getRemind_type() + "");
        // This inverts the flag: an is_public of "0" sends is_private "1", and any other value,
        // including null, sends "0".
        params.put("is_private", "0".equals(data.getIs_public()) ? "1" : "0");
        StringBuilder partIds = new StringBuilder();
        ArrayList<ScheduleUser> all_member = data.getAll_member();
        // Member ids are joined with commas, so ids 5, 7 and 9 give "5,7,9". The key is left out
        // for a null or empty list.
        if (all_member != null && all_member.size() > 0) {
            for (int i = 0; i < all_member.size(); i++) {
                if (i != 0) {
                    partIds.append(",");
                }
                partIds.append(String.valueOf(all_member.get(i).getMember_id()));
            }
            params.put("partIds", partIds.toString());
        }
        params.put("cate", data.getCate() + "");
        params.put("objType", "25");
        params.put("objTypeId", data.getObjTypeId() + "");
        params.put("create_source", data.getCreate_source() + "");
        // groupId is sent only for a team chat group, and it holds the team id that JUMPHelper
        // extracts.
        if (JUMPHelper.isTeamChatGroup(data.getGroupId())) {
            params.put("groupId", String.valueOf(JUMPHelper.getTeamId(data.getGroupId())));
        }
        if (!TextUtils.isEmpty(data.getDiscussionGroupId())) {
            params.put("discussionGroupId", data.getDiscussionGroupId() + "");
        }
        if (!TextUtils.isEmpty(data.getOther())) {
            params.put("other", data.getOther());
        }
        // A random UUID without hyphens gives 32 hex characters, so each call sends a different
        // ukey even for identical data.
        params.put("ukey", UUID.randomUUID().toString().replaceAll("-", ""));
        return params;
    }
}
