/*
 * Removes one member from, or adds several members to, a mail's participants on the server. Both
 * methods build a string form map and send it through MAsyncTask in the MESSAGE category. They
 * parse the JSON on a pool thread and post the callbacks to the main handler, calling onSuccess
 * before onResponse when error_code is "0". removeJoinUsers passes the raw JSON to onSuccess,
 * while addJoinUsers parses the data as a List<Member> and passes that list.
 */
package com.selrivo.youpu.micromail.biz.api;

import com.google.gson.reflect.TypeToken;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Member;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberApi {
    public static void removeJoinUsers(Member member, int crossSpaceId, int type, String emailId, final ResultCallback2 callback) {
        Map<String, String> dataMap = new HashMap<String, String>();
        // emailId is sent under "id"; String.valueOf turns a null into the text "null".
        dataMap.put("id", String.valueOf(emailId));
        // An outside member is identified by email address under "emails", and any other member by
        // member id under "memberIds"; exactly one of the two keys is sent.
        if (member.isOutSide()) {
            dataMap.put("emails", String.valueOf(member.getEmail()));
        } else {
            dataMap.put("memberIds", String.valueOf(member.getMember_id()));
        }
        dataMap.put("crossSpaceId", String.valueOf(crossSpaceId));
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.MESSAGE,
                ESNConstants.RequestInterface.INVOKE_MESSAGE_REMOVE_JOIN_USERS, dataMap, new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String result) {
                        final String resultJson = result;
                        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // No Type is passed because the data field is not read here; only
                                // error_code and the raw string are used.
                                final Jmodel jModel = GsonUtils.getJmodel(resultJson, null);
                                ESNBaseApplication.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if ("0".equals(jModel.getError_code())) {
                                            if (callback != null) {
                                                callback.onSuccess(resultJson);
                                            }
                                        }
                                        if (callback != null) {
                                            callback.onResponse(jModel);
                                        }
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {
                    }
                });
    }

    /**
     * memberIds and receive_outside are sent as given, and blackRuleId goes under "id", where a
     * null becomes the text "null". The email list travels in the TaskMessage rather than in the
     * form map.
     */
    public static void addJoinUsers(final int crossSpaceId, String memberIds, String receive_outside, List<String> email, String blackRuleId, int type, final ResultCallback2<List<Member>> callback) {
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("id", String.valueOf(blackRuleId));
        dataMap.put("memberIds", memberIds);
        dataMap.put("receive_outside", receive_outside);
        // Any type other than 1 is sent as joinType 3; for example, type 0 and type 2 both give 3.
        dataMap.put("joinType", String.valueOf(type != 1 ? 3 : 1));
        dataMap.put("crossSpaceId", String.valueOf(crossSpaceId));
        // This invokeApi overload takes the TaskMessage, built from 0 and the email list, ahead of
        // the usual arguments.
        MAsyncTask.TaskMessage taskMessage = new MAsyncTask.TaskMessage(0, email);
        MAsyncTask.invokeApi(taskMessage, ESNConstants.InvokeRequestCategory.MESSAGE,
                ESNConstants.RequestInterface.INVOKE_MESSAGE_ADD_JOIN_USERS, dataMap, new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String result) {
                        final String resultJson = result;
                        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                Type type = new TypeToken<List<Member>>() {
                                }.getType();
                                final Jmodel jModel = GsonUtils.getJmodel(resultJson, type);
                                ESNBaseApplication.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Unlike MailLogApi, this calls onSuccess even when the
                                        // list is null or empty, as long as error_code is "0".
                                        if ("0".equals(jModel.getError_code())) {
                                            List<Member> memailLogs = (List<Member>) jModel.getData();
                                            if (callback != null) {
                                                callback.onSuccess(memailLogs);
                                            }
                                        }
                                        if (callback != null) {
                                            callback.onResponse(jModel);
                                        }
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {
                    }
                });
    }
}
