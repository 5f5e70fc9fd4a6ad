/*
 * Routes an incoming deep-link URI to a screen chosen by its path, then closes itself. Both the
 * launching intent (init) and any later intent (onNewIntent) go through handleUri. It first starts
 * MainActivity when no running task has it as base activity, then maps the path to a case number
 * and opens a meeting, feed, vote, diary page, group chat or red packet. The group chat and red
 * packet paths finish only when their asynchronous callbacks return. The finishOnRestart flag,
 * shared by handleUri, openRedPacket and onRestart, decides whether coming back to this activity
 * closes it.
 */
package com.selrivo.youpu.scheme;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.selrivo.youpu.MainActivity;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.vote.VoteDetailActivity;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.feed.FeedDetailActivity;
import com.selrivo.youpu.zhumu.MeetingUtils;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.dispatch.BaseProviderHandler;
import com.galnovex.chaoke.base.esn.dispatch.ProviderCallBack;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.EncryptUtil;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.http.CommonDataParser;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;
import com.galnovex.sns.im.activity.ChatActivity;
import com.galnovex.sns.im.activity.ChatGroupQRcodeActivity;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.zxing.QRCoderManager;
import com.galnovex.sns.im.zxing.entity.YYQrcodeInfo;
import com.ralnebex.redpacketsdk.RPOnClickListener;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketui.IOpenRedPackeageResult;
import com.ralnebex.redpacketui.RedPackageManager;
import com.ralnebex.redpacketui.model.RedPackageInfo;

import java.util.HashMap;
import java.util.List;

public class SchemeRouter extends MFragmentActivity2 {

    /**
     * When true, onRestart finishes the activity. It starts true and is set false when
     * MainActivity is launched or a new intent arrives, so a later return keeps the router open.
     * The red packet path sets it true again just before showing the packet.
     */
    private boolean finishOnRestart = true;

    @Override
    protected void init(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        handleUri(uri);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reuses this instance, so it should not be closed merely by being restarted.
        finishOnRestart = false;
        Uri uri = intent.getData();
        handleUri(uri);
    }

    private void handleUri(Uri uri) {
        // Checked before the URI is validated, so even an empty or unknown link brings
        // MainActivity up behind this router.
        if (!isActivityRunning(MainActivity.class)) {
            //为了使onRestart 无效,所以设置 finishOnRestart=false
            finishOnRestart = false;
            Intent intent = new Intent(context, MainActivity.class);
            startActivity(intent);
        }
        // A null URI or empty path closes the router silently, unlike an unknown path, which shows
        // a toast first.
        if (uri == null || !StringUtil.isNotEmptyOrNull(uri.getPath())) {
            finish();
        } else {
            String path = uri.getPath();
            // Numeric code for the path: -1 means unknown, and 0 to 7 match the cases below.
            // Matching is exact, so "/meeting/" or "/Meeting" stays -1.
            int xxx = -1;
            switch (path) {
                case "/":
                    xxx = 0;
                    break;
                case "/meeting":
                    xxx = 1;
                    break;
                case "/redpacket":
                    xxx = 2;
                    break;
                case "/feedDetail":
                    xxx = 3;
                    break;
                case "/voteDetail":
                    xxx = 4;
                    break;
                case "/imGroup":
                    xxx = 5;
                    break;
                case "/imTeam":
                    xxx = 6;
                    break;
                case "/logDetail":
                    xxx = 7;
                    break;
                default:
                    break;
            }

            switch (xxx) {
                case -1:
                    //不支持
                    ToastUtil.showToast(context, getString(R.string.scheme_path_not_found));
                    finish();
                    break;
                case 0:
                    //主页 /
                    finish();
                    break;
                case 1:
                    //会议 /meeting
                    String id = uri.getQueryParameter("id");
                    // The id query value is passed on unchecked and is null when the link has no
                    // id.
                    MeetingUtils.getInstance().startMeeting(id);
                    finish();
                    break;
                case 2:
                    //红包 /redpacket
                    openRedPacket(uri);
                    break;
                case 3:
                    //动态  /feedDetail
                    String queryParameter = uri.getQueryParameter("id");
                    Intent intent = new Intent(context, FeedDetailActivity.class);
                    try {
                        // Integer.valueOf throws NumberFormatException for a missing or
                        // non-numeric id, such as null or "abc". The catch then finishes without
                        // opening the feed.
                        intent.putExtra("feed_id", Integer.valueOf(queryParameter));
                    } catch (NumberFormatException e) {
                        finish();
                        // This break leaves the switch, so startActivity below is skipped.
                        break;
                    }
                    startActivity(intent);
                    finish();
                    break;
                case 4:
                    //投票 /voteDetail
                    String voteId = uri.getQueryParameter("id");
                    Intent i = new Intent(context, VoteDetailActivity.class);
                    try {
                        // Same parsing rule as the feed case: an id like "12" gives vote_id 12,
                        // while a bad id only closes the router.
                        i.putExtra("vote_id", Integer.valueOf(voteId));
                    } catch (NumberFormatException e) {
                        finish();
                        break;
                    }
                    startActivity(i);
                    finish();
                    break;
                case 5:
                    //群聊 /imGroup
                case 6:
                    //团队 /imTeam
                    handleQrCode(uri);
                    break;
                case 7:
                    // 日志 /logDetail
                    String idd = uri.getQueryParameter("id");
                    Intent intentd = new Intent(this, WebBrowserActivity.class);
                    intentd.putExtra("extra_nav_hidden_right", true);
                    // The URL carries the access token, the encoded id and the login sn, and is
                    // then passed through EncryptUtil.sortUrlWithKT with the flag true before
                    // loading.
                    String url = EncryptUtil.sortUrlWithKT(ESNConstants.DIARY_DETAIL_URL + "?token=" + UserInfoManager.getInstance().getAccessToken() + "&id=" + Uri.encode(idd) + "&sn=" + UserInfoManager.getInstance().getLoginInfo().getSn(), true);
                    intentd.putExtra("url", url);
                    startActivity(intentd);
                    finish();
                    break;
            }
        }
    }


    /**
     * Looks up the link's qrid asynchronously. The progress dialog stays up until a callback
     * dismisses it.
     */
    private void handleQrCode(final Uri uri) {
        showProgressDialog("");
        QRCoderManager.getInstance().getQRCodeInfo(uri.getQueryParameter("qrid"), new YYIMCallBack() {//获取二维码信息
            @Override
            public void onSuccess(Object data) {
                YYQrcodeInfo qrCodeInfo = (YYQrcodeInfo) data;
                showQrInfo(qrCodeInfo);
            }

            public void showQrInfo(final YYQrcodeInfo qrCodeInfo) {
                // Dialog, toast and activity calls from the callback are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // The qrid from the link is stored on the fetched info, so the info handed
                        // to ChatGroupQRcodeActivity carries it.
                        qrCodeInfo.setQrid(uri.getQueryParameter("qrid"));
                        Intent intent = null;
                        if (qrCodeInfo.isJoined()) {
                            //群组已加入
                            int qzid = JUMPHelper.getQzid(qrCodeInfo.getId());
                            // Only a team link whose space id differs from the current one
                            // switches space first. Group links and same-space teams open the chat
                            // at once. Example: current qzid 5, the info id maps to 7 on /imTeam,
                            // so switchSpace(7) runs and the chat opens on success.
                            if(uri.getPath().equals("/imTeam") && qzid != UserInfoManager.getInstance().getQzId()){
                                BaseProviderHandler.getInstance().getBaseProvider().switchSpace(qzid, new ProviderCallBack() {
                                    @Override
                                    public void onSucess(Object o) {
                                        openGroupChat(qrCodeInfo.getId(), "groupchat");
                                    }

                                    @Override
                                    public void onError(int errorNo, final String errMsg) {
                                        // On a failed switch, an error message is toasted only if
                                        // it is non-empty, and the router closes either way.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (StringUtil.isNotEmptyOrNull(errMsg)) {
                                                    ToastUtil.showToast(context, errMsg);
                                                }
                                                finish();
                                            }
                                        });
                                    }
                                });
                            }else{
                                openGroupChat(qrCodeInfo.getId(), "groupchat");
                            }
                        } else {
                            // Not yet joined: the scan result screen gets the whole info object
                            // instead of a chat.
                            intent = new Intent(context, ChatGroupQRcodeActivity.class);
                            intent.putExtra("SHOW_MARK", "CHAT_GROUP_SCAN_RESULT");
                            intent.putExtra("QRCODE_INFO", qrCodeInfo);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onError(final int errorNo, String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        Intent intent = new Intent(context, ChatGroupQRcodeActivity.class);
                        intent.putExtra("SHOW_MARK", "CHAT_GROUP_ERROR_RESULT");
                        // The numeric error code, not the message text, is stored under ERROR_MSG.
                        intent.putExtra("ERROR_MSG", errorNo);
                        startActivity(intent);
                        finish();
                    }
                });

            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * CLEAR_TOP makes an existing ChatActivity in the task come forward with the activities above
     * it removed. The router then finishes.
     */
    private void openGroupChat(String groupId, String chatType) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("EXTRA_CHAT_GROUP_ID", groupId);
        intent.putExtra("EXTRA_CHAT_GROUP_TYPE", chatType);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void openRedPacket(Uri uri) {
        // A missing code becomes the string "null" through the concatenation below.
        String adCode = uri.getQueryParameter("code");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("adRedPacketCode", "" + adCode);
        NewRequestModel request = new NewRequestModel(null,
                ESNConstants.RequestInterface.RED_PACKET_CLOUD_GETREDPACKETINFOBYADCODE,
                map, 2);
        MAsyncTask.doGet(request, new CommonDataParser(RedPackageInfo.class), new MAsyncTask.NewOnTaskListener() {
            @Override
            public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {

            }

            @Override
            public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, Object t) {
                handleRedPacketResult(taskMessage, requestInterface, (Jmodel) t);
            }

            public void handleRedPacketResult(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, Jmodel model) {
                // Any error is shown by its tip level before the check, so a failed lookup can
                // show a message and then finish.
                HttpResultUtil.showErrorByTipLevel(SchemeRouter.this, model);
                // Only error code "0" counts as success; anything else closes the router.
                if (!"0".equals(model.getError_code())) {
                    finish();
                    return;
                }
                // Set back to true so that returning here from the red packet screen finishes this
                // router, even if neither callback below has fired.
                finishOnRestart = true;//finish此当前activity中onRestart 会走
                RedPackageInfo redPackageInfo = (RedPackageInfo) model.getData();
                // The close-button listener is set on the shared RedPacket instance and finishes
                // this router when the packet is closed.
                RedPacket.getInstance().setRPOnClickListener(new RPOnClickListener() {
                    @Override
                    public void onClosedButtonClick() {
                        finish();
                    }
                });
                // The fourth argument is true when the current user id, as text, equals the sender
                // id, for example user 42 and sendId "42".
                RedPackageManager.getIncetance().openRedPackage(SchemeRouter.this,
                        RedPackageManager.ChatType.CHATTYPE_GROUP,
                        redPackageInfo.getRedpacketId(),
                        ("" + UserInfoManager.getInstance().getMuserId()).equals(redPackageInfo.getSendId()),
                        new IOpenRedPackeageResult() {
                            @Override
                            public void openResult(String redPacketType, String redPacketGreetings, String amount) {
                                // Any open result, whatever its type or amount, closes the router.
                                finish();
                            }
                        });
            }
        });
    }


    /**
     * Checks up to 10 running tasks and returns true only when one has clz's resolved component as
     * its base activity. An activity that sits higher in a task's stack is not found, and a class
     * that resolves to no activity gives false.
     */
    private boolean isActivityRunning(Class clz) {
        Intent intent = new Intent(this, clz);
        ComponentName name = intent.resolveActivity(getPackageManager());
        if (name != null) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo info : taskInfoList) {
                if (info.baseActivity.equals(name)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Closes the router on return unless an incoming intent or a MainActivity launch cleared
        // the flag.
        if (finishOnRestart) {
            finish();
        }
    }

}
