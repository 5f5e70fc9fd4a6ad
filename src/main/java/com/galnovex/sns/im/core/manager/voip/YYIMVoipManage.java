/*
 * Runs one real-time audio/video meeting at a time for the signed-in user, pairing a signalling
 * connection with an Agora RtcEngine. Most public operations first pass through checkVendorKey,
 * which builds the engine lazily. Most of them then queue a blocking request/reply round trip on a
 * five-thread pool and report through a YYIMCallBack, giving a numeric error code on failure.
 * Replies that admit the user to a meeting go to joinChannel, which joins the RTC channel, records
 * currentChannelId and starts per-minute billing reports; release undoes those steps. Incoming
 * notify packets arrive through NetMettingListener, are filtered against currentChannelId and are
 * fanned out to every registered YYVoipListener.
 */
package com.galnovex.sns.im.core.manager.voip;

import android.text.TextUtils;
import android.view.SurfaceView;

import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.manager.PacketHandler;
import com.galnovex.sns.im.entity.voip.YYVoipMember;
import com.galnovex.sns.im.entity.voip.YYVoipRecoredDetail;
import com.galnovex.sns.im.entity.voip.YYVoipRecoreds;
import com.galnovex.sns.im.entity.voip.YYVoipResult;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.NETMeetingMemberItem;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.conference.AbstractNETMeetingPacket;
import com.galnovex.uap.sns.protocol.packet.conference.NETMeetingBillPacket;
import com.galnovex.uap.sns.protocol.packet.conference.NETMeetingCreatePacket;
import com.galnovex.uap.sns.protocol.packet.conference.NETMeetingManagePacket;
import com.galnovex.uap.sns.protocol.packet.conference.NETMeetingNotifyPacket;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jump.JUMPException;
import org.jump.PacketListener;
import org.jump.filter.JumpReplyFilter;

/**
 * Eager singleton built on PacketHandler: monitor and cancelMonitor attach and detach the notify
 * listener on the inherited connection, and every request goes out through getConnect(). State is
 * shared between caller threads, pool threads, timer threads and the packet-delivery thread. It
 * lives in plain instance fields, chiefly rtcEngine, currentChannelId and timer.
 */
public class YYIMVoipManage extends PacketHandler {

    /**
     * 日志标记
     */
    private static final String TAG = YYIMVoipManage.class.getSimpleName();

    /**
     * Numeric profile codes handed straight to RtcEngine.setVideoProfile. initEngine applies
     * VIDEO_PROFILE_240P once, when the engine is first built. The public setVideoProfile accepts
     * any int, so callers can pass one of these or another code later.
     */
    private static final int VIDEO_PROFILE_120P = 1;
    private static final int VIDEO_PROFILE_180P = 11;
    private static final int VIDEO_PROFILE_240P = 21;
    private static final int VIDEO_PROFILE_360P = 34;
    private static final int VIDEO_PROFILE_720P = 53;

    /**
     * AGORA 实例对象
     */
    private RtcEngine rtcEngine;
    /**
     * 网络会议消息监听
     */
    private NetMettingListener netMettingListener = new NetMettingListener();

    /**
     * 监听器数组
     */
    private List<YYVoipListener> voipContainer = new CopyOnWriteArrayList<YYVoipListener>();
    /**
     * Engine event handler, created together with rtcEngine in initEngine and given the same
     * voipContainer list, so engine callbacks reach the listeners registered here. Both stay null
     * until the first successful checkVendorKey.
     */
    private RtcHandle rtcHandle;
    /**
     * Runs the blocking request/reply round trips so caller threads return at once, and callbacks
     * fire on these pool threads. The currentChannelId field these tasks read and write holds the
     * empty string when no meeting is recorded. joinChannel, processCreate and processInvite set
     * it, and release clears it.
     */
    ExecutorService pool = Executors.newFixedThreadPool(5);
    /**
     * 当前会议的房间号
     */
    private String currentChannelId = "";
    /**
     * 用于计费上报的定时器
     */
    private Timer timer;

    /**
     * Built when the class loads, so getInstance needs no lazy creation; the private constructor
     * keeps this the only instance.
     */
    private static YYIMVoipManage instance = new YYIMVoipManage();

    private YYIMVoipManage() {
    }

    /**
     * Subscribes netMettingListener to packets that JumpReplyFilter matches for
     * NETMeetingNotifyPacket. Until this runs, no notify reaches the process handlers further
     * down.
     */
    @Override
    public void monitor() {
        JumpReplyFilter jumpReplyFilter = new JumpReplyFilter(NETMeetingNotifyPacket.class);
        getConnect().addPacketListener(netMettingListener, jumpReplyFilter);
    }

    /**
     * Handles the HTTP-side work: fetching the RTC vendor key for checkVendorKey, and every record
     * and reservation call at the end of the class.
     */
    private VoipRestHandler voipRestHandler = new VoipRestHandler();

    /**
     * Gate in front of most operations. It looks up the stored vendor key for the current user; if
     * none is stored, it fetches one through voipRestHandler before building the engine. On
     * success the wrapped callback gets onSuccess(null) after initEngine has run. On failure it
     * gets the REST error, which each caller remaps to its own code. The stored key is read on
     * every call, so while nothing is stored each call fetches again, even once the engine exists.
     */
    private void checkVendorKey(final YYIMCallBack yyimCallBack) {
        String vendorKey = YYIMChatManager.getInstance().getYmSettings().getRtcVendorKey(YYIMSessionManager.getInstance().getUserId());
        if (TextUtils.isEmpty(vendorKey)) {
            voipRestHandler.getRtcVendorKey(new YYIMCallBack<String>() {
                @Override
                public void onSuccess(String vendorKey) {
                    // Runs on whichever thread voipRestHandler delivers its callback on, so in
                    // this branch the engine may be built there rather than on the caller's
                    // thread.
                    initEngine(vendorKey);
                    if (yyimCallBack != null) {
                        yyimCallBack.onSuccess(null);
                    }
                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(int errCode, String errMessage) {
                    YYIMLogger.d(TAG, errMessage);
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(errCode, errMessage);
                    }
                }
            });
        } else {
            // Key already stored: the engine is built or reused, and the callback fires
            // synchronously on the calling thread before checkVendorKey returns.
            initEngine(vendorKey);
            if (yyimCallBack != null) {
                yyimCallBack.onSuccess(null);
            }
        }
    }

    /**
     * Creates the engine only once. Later calls, even with a different vendorKey, leave the
     * existing engine untouched.
     */
    private void initEngine(String vendorKey) {
        if (rtcEngine == null) {
            /**
             * 创建 RtcEngine 对象
             */
            rtcHandle = new RtcHandle(voipContainer);
            // The handler is built first because RtcEngine.create takes it as the event sink. It
            // shares voipContainer, so engine events and notify packets reach the same listeners.
            rtcEngine = RtcEngine.create(YYIMChat.getInstance().getAppContext(), vendorKey, rtcHandle);
            // Applied right after creation, before any channel is joined; joinChannel does not set
            // a profile again, so a value set later through setVideoProfile stays in force.
            rtcEngine.setVideoProfile(VIDEO_PROFILE_240P);
        }
    }

    /**
     * Returns the single instance created at class load.
     */
    public synchronized static YYIMVoipManage getInstance() {
        return instance;
    }

    /**
     * Detaches the listener object added by monitor. Notifies that arrive afterwards are no longer
     * dispatched to the YYVoipListener list.
     */
    @Override
    public void cancelMonitor() {
        getConnect().removePacketListener(netMettingListener);
    }

    /**
     * Duplicates are kept, and a listener is called once per registration. The list is iterated on
     * the packet, pool and timer threads. Adding or removing during a dispatch does not affect the
     * loop already running.
     */
    public void registerListener(YYVoipListener listener) {
        voipContainer.add(listener);
    }

    /**
     * CopyOnWriteArrayList.remove drops only the first equal entry, so a listener registered twice
     * keeps receiving events until it is removed twice. Removing a listener that was never added
     * does nothing.
     */
    public void unRegisterListener(YYVoipListener listener) {
        voipContainer.remove(listener);
    }

    /**
     * 设置视频属性
     *
     * @param resolution 视频属性
     */
    public void setVideoProfile(int resolution) {
        // Passes the code straight to the engine. This only works once some checkVendorKey-based
        // call has created rtcEngine.
        rtcEngine.setVideoProfile(resolution);
    }

    /**
     * 进行中的会议计费上报
     *
     * @param channelId
     * @param type      pay/begin/end
     */
    private void sendPay(String channelId, NETMeetingBillPacket.Type type) {
        // Fire-and-forget bill report: sendPacket is used instead of a packet collector, so no
        // reply is awaited. A send failure is logged and dropped, so billing does not interrupt
        // joining, the per-minute ticks or release.
        NETMeetingBillPacket netMeetingBillPacket = new NETMeetingBillPacket();
        netMeetingBillPacket.setChannelId(channelId);
        netMeetingBillPacket.setType(type);
        try {
            getConnect().sendPacket(netMeetingBillPacket);
        } catch (Exception e) {
            // 忽略
            YYIMLogger.d(TAG, e);
        }
    }

    private void startPayTask() {
        // A fresh Timer for each meeting. stopPayTask cancels it, and release calls stopPayTask
        // when the meeting ends.
        timer = new Timer();
        // Delay 0 and period 1 * 60 * 1000 = 60000 ms. The first pay report goes out at once,
        // right after the begin report sent by joinChannel, then one follows every minute until
        // the timer is cancelled.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each tick hands the send to a new thread, so a slow sendPacket does not hold up
                // the timer's own thread or delay later ticks.
                new Thread() {
                    @Override
                    public void run() {
                        // Read when the tick's thread runs, so once release has cleared the id, a
                        // tick that fires afterwards sends nothing.
                        if (!TextUtils.isEmpty(currentChannelId)) {
                            sendPay(currentChannelId, NETMeetingBillPacket.Type.pay);
                        }
                    }
                }.start();
            }
        }, 0, 1 * 60 * 1000);// 每一分钟发送一次
    }

    /**
     * Cancels the billing timer and drops the reference. With no timer it does nothing, which lets
     * release run more than once.
     */
    private void stopPayTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 创建网络会议
     *
     * @param invites    邀请列表
     * @param type       会议类型
     * @param mode       呼叫模式 voice/video
     * @param yyimCallBack
     */
    public void createNetMeeting(final String topic, final Set<String> invites, final YYVoipMember.Type type, final YYVoipMember.Mode mode, final YYIMCallBack<List<YYVoipMember>> yyimCallBack) {
        // The round trip runs on the pool after the vendor key check, so this method returns
        // before the meeting exists, and results arrive only through yyimCallBack. A vendor key
        // failure is reported as 3001, the same code as a failed create.
        checkVendorKey(new YYIMCallBack() {
            @Override
            public void onSuccess(Object result) {
                pool.execute(new Runnable() {
                    @Override
                    public void run() {

                        // One meeting at a time: a non-empty currentChannelId rejects the call
                        // with 3031 before any packet is sent. The id may come from an earlier
                        // join or from an incoming notify recorded by processCreate or
                        // processInvite.
                        if (!TextUtils.isEmpty(currentChannelId)) {
                            if (yyimCallBack != null) {
                                yyimCallBack.onError(3031, "当前已存在一个进行中的会议");
                            }
                            return;
                        }

                        // The invitee set is passed to the packet as given, together with the
                        // topic. The type and mode chosen below complete the request.
                        NETMeetingCreatePacket netMeetingCreatePacket = new NETMeetingCreatePacket();
                        netMeetingCreatePacket.setTopic(topic);
                        netMeetingCreatePacket.setInvitees(invites);

                        NETMeetingCreatePacket.ConferenceType conferenceType;
                        // Maps the SDK type onto the wire enum one to one, with conference as the
                        // default branch. Example: Type.live becomes ConferenceType.live, and
                        // later in the reply it sets the channel profile to 1.
                        switch (type) {
                            case singleChat:
                                conferenceType = NETMeetingCreatePacket.ConferenceType.singleChat;
                                break;
                            case groupChat:
                                conferenceType = NETMeetingCreatePacket.ConferenceType.groupChat;
                                break;
                            case conference:
                                conferenceType = NETMeetingCreatePacket.ConferenceType.conference;
                                break;
                            case live:
                                conferenceType = NETMeetingCreatePacket.ConferenceType.live;
                                break;
                            default:
                                conferenceType = NETMeetingCreatePacket.ConferenceType.conference;
                                break;
                        }
                        NETMeetingCreatePacket.ConferenceMode conferenceMode;
                        // Mode.audio is sent as ConferenceMode.voice and video as video. getMode
                        // performs the reverse mapping when reply entries are turned into members.
                        switch (mode) {
                            case video:
                                conferenceMode = NETMeetingCreatePacket.ConferenceMode.video;
                                break;
                            case audio:
                                conferenceMode = NETMeetingCreatePacket.ConferenceMode.voice;
                                break;
                            default:
                                conferenceMode = NETMeetingCreatePacket.ConferenceMode.video;
                                break;
                        }

                        netMeetingCreatePacket.setConferenceType(conferenceType);
                        netMeetingCreatePacket.setConferenceMode(conferenceMode);

                        try {
                            // Blocks this pool thread until the server's reply arrives or
                            // nextResultOrThrow throws. The reply is the NETMeetingNotifyPacket
                            // carrying the channel id, token, type and member list used below.
                            NETMeetingNotifyPacket notifyPacket = (NETMeetingNotifyPacket) getConnect().createPacketCollectorAndSend(netMeetingCreatePacket).nextResultOrThrow();

                            // The channel profile is set before joinChannel runs. For its own new
                            // meeting the creator gets 1 when the reply says live and 0 otherwise;
                            // the join paths further down also use 2.
                            if (notifyPacket.getConferenceType().equals(NETMeetingCreatePacket.ConferenceType.live)) {
                                rtcEngine.setChannelProfile(1);
                            } else {
                                rtcEngine.setChannelProfile(0);
                            }
                            // Joins the RTC channel, records currentChannelId and starts billing.
                            // The member list is built afterwards from the same reply, so an
                            // exception inside joinChannel skips the success callback and is
                            // handled by the catch block below.
                            joinChannel(notifyPacket);
                            // One YYVoipMember per reply entry, in reply order, all sharing the
                            // packet's channel id, token and meeting flags through initMember.
                            List<YYVoipMember> members = new ArrayList<YYVoipMember>();
                            for (NETMeetingMemberItem item : notifyPacket.getMembers()) {
                                members.add(initMember(notifyPacket, item));
                            }
                            if (yyimCallBack != null) {
                                yyimCallBack.onSuccess(members);
                            }
                        } catch (Exception e) {
                            // Server errors are told apart by substrings of the exception message.
                            // A message containing 40303 yields 3021, one containing 40304 yields
                            // 3022, and anything else yields 3001, including a null or empty
                            // message. Example: a message holding 40304 fails the first test,
                            // reaches the second branch and is passed on unchanged as the error
                            // text.
                            if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("40303")) {
                                if (yyimCallBack != null) {
                                    yyimCallBack.onError(3021, TextUtils.isEmpty(e.getMessage()) ? "无通信权限" : e.getMessage());
                                }
                            } else if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("40304")) {
                                if (yyimCallBack != null) {
                                    yyimCallBack.onError(3022, TextUtils.isEmpty(e.getMessage()) ? "无通信权限" : e.getMessage());
                                }
                            } else {
                                if (yyimCallBack != null) {
                                    yyimCallBack.onError(3001, TextUtils.isEmpty(e.getMessage()) ? "创建会议失败" : e.getMessage());
                                }
                            }

                            // Logged after the callback, at error level, while the other
                            // operations log failures at debug level.
                            YYIMLogger.e(TAG, e);
                        }
                    }
                });

            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errCode, String errMessage) {
                // Vendor key failures keep the REST error text but are reported under the create
                // code 3001.
                if (yyimCallBack != null) {
                    yyimCallBack.onError(3001, errMessage);
                }
            }
        });

    }

    /**
     * 初始化并进入会议
     */
    public void startReversionNetMeeting(final String channelId, final YYIMCallBack<List<YYVoipMember>> yyimCallBack) {
        // Enters a meeting by channel id with an init operation instead of join. It uses the same
        // 3031 guard, profile choice, joinChannel step and member-list building as joinNetMeeting.
        // A vendor key failure reports 3030.
        checkVendorKey(new YYIMCallBack() {
            @Override
            public void onSuccess(Object result) {
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(currentChannelId)) {
                            if (yyimCallBack != null) {
                                yyimCallBack.onError(3031, "当前已存在一个进行中的会议");
                            }
                            return;
                        }

                        NETMeetingManagePacket netMeetingManagePacket = new NETMeetingManagePacket();
                        netMeetingManagePacket.setChannelId(channelId);
                        netMeetingManagePacket.setOperationType(AbstractNETMeetingPacket.OperationType.init);
                        netMeetingManagePacket.setOperator(YYIMSessionManager.getInstance().getUserId());

                        try {
                            final NETMeetingNotifyPacket notifyPacket = (NETMeetingNotifyPacket) getConnect().createPacketCollectorAndSend(netMeetingManagePacket).nextResultOrThrow();

                            // In a live meeting the profile depends on who created it. If the bare
                            // id of the creator equals the current user id, the engine gets 1;
                            // otherwise it gets 2. Non-live meetings get 0. Example: creator bare
                            // id u1 and current user u2 gives 2.
                            if (notifyPacket.getConferenceType().equals(NETMeetingCreatePacket.ConferenceType.live)) {
                                if (JUMPHelper.getBareId(notifyPacket.getCreator()).equals(YYIMSessionManager.getInstance().getUserId())) {
                                    rtcEngine.setChannelProfile(1);
                                } else {
                                    rtcEngine.setChannelProfile(2);
                                }
                            } else {
                                rtcEngine.setChannelProfile(0);
                            }
                            joinChannel(notifyPacket);
                            List<YYVoipMember> members = new ArrayList<YYVoipMember>();
                            for (NETMeetingMemberItem item : notifyPacket.getMembers()) {
                                YYVoipMember member = initMember(notifyPacket, item);
                                members.add(member);
                            }
                            if (yyimCallBack != null) {
                                yyimCallBack.onSuccess(members);
                            }
                        } catch (Exception e) {
                            YYIMLogger.d(TAG, e);

                            // Tested in order: 40303 gives 3021, 40302 gives 3023, 40305 gives
                            // 3032, and anything else gives 3002. Each branch supplies its own
                            // fallback text.
                            if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("40303")) {
                                if (yyimCallBack != null) {
                                    yyimCallBack.onError(3021, TextUtils.isEmpty(e.getMessage()) ? "无通信权限" : e.getMessage());
                                }
                            } else if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("40302")) {
                                if (yyimCallBack != null) {
                                    yyimCallBack.onError(3023, TextUtils.isEmpty(e.getMessage()) ? "会议已锁定" : e.getMessage());
                                }
                            } else if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("40305")) {
                                if (yyimCallBack != null) {
                                    yyimCallBack.onError(3032, TextUtils.isEmpty(e.getMessage()) ? "会议已结束" : e.getMessage());
                                }
                            } else {
                                if (yyimCallBack != null) {
                                    yyimCallBack.onError(3002, TextUtils.isEmpty(e.getMessage()) ? "加入会议失败" : e.getMessage());
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errCode, String errMessage) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(3030, errMessage);
                }
            }
        });
    }

    /**
     * 加入网络会议
     *
     * @param channelId
     * @param yyimCallBack
     */
    public void joinNetMeeting(final String channelId, final YYIMCallBack<List<YYVoipMember>> yyimCallBack) {
        // Joins an existing meeting with a join operation. On top of the errors handled by
        // startReversionNetMeeting, it maps 40308 to 3033. Unmatched failures and vendor key
        // failures both report 3002.
        checkVendorKey(new YYIMCallBack() {
            @Override
            public void onSuccess(Object result) {
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(currentChannelId)) {
                            if (yyimCallBack != null) {
                                yyimCallBack.onError(3031, "当前已存在一个进行中的会议");
                            }
                            return;
                        }

                        NETMeetingManagePacket netMeetingManagePacket = new NETMeetingManagePacket();
                        netMeetingManagePacket.setChannelId(channelId);
                        netMeetingManagePacket.setOperationType(AbstractNETMeetingPacket.OperationType.join);
                        netMeetingManagePacket.setOperator(YYIMSessionManager.getInstance().getUserId());

                        try {
                            final NETMeetingNotifyPacket notifyPacket = (NETMeetingNotifyPacket) getConnect().createPacketCollectorAndSend(netMeetingManagePacket).nextResultOrThrow();

                            if (notifyPacket.getConferenceType().equals(NETMeetingCreatePacket.ConferenceType.live)) {
                                if (JUMPHelper.getBareId(notifyPacket.getCreator()).equals(YYIMSessionManager.getInstance().getUserId())) {
                                    rtcEngine.setChannelProfile(1);
                                } else {
                                    rtcEngine.setChannelProfile(2);
                                }
                            } else {
                                rtcEngine.setChannelProfile(0);
                            }
                            // Same order as creation: profile first, then joinChannel, then the
                            // member list for the callback.
                            joinChannel(notifyPacket);
                            List<YYVoipMember> members = new ArrayList<YYVoipMember>();
                            for (NETMeetingMemberItem item : notifyPacket.getMembers()) {
                                YYVoipMember member = initMember(notifyPacket, item);
                                members.add(member);
                            }
                            if (yyimCallBack != null) {
                                yyimCallBack.onSuccess(members);
                            }
                        } catch (Exception e) {
                            YYIMLogger.d(TAG, e);
                            // Branches are tested in sequence, so a message containing both 40303
                            // and 40302 reports 3021, because the first match wins.
                            if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("40303")) {
                                if (yyimCallBack != null) {
                                    yyimCallBack.onError(3021, TextUtils.isEmpty(e.getMessage()) ? "无通信权限" : e.getMessage());
                                }
                            } else if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("40302")) {
                                if (yyimCallBack != null) {
                                    yyimCallBack.onError(3023, TextUtils.isEmpty(e.getMessage()) ? "会议已锁定" : e.getMessage());
                                }
                            } else if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("40305")) {
                                if (yyimCallBack != null) {
                                    yyimCallBack.onError(3032, TextUtils.isEmpty(e.getMessage()) ? "会议已结束" : e.getMessage());
                                }
                            } else if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("40308")) {
                                if (yyimCallBack != null) {
                                    yyimCallBack.onError(3033, TextUtils.isEmpty(e.getMessage()) ? "会议已达最大人数限制" : e.getMessage());
                                }
                            } else {
                                if (yyimCallBack != null) {
                                    yyimCallBack.onError(3002, TextUtils.isEmpty(e.getMessage()) ? "加入会议失败" : e.getMessage());
                                }
                            }

                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errCode, String errMessage) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(3002, errMessage);
                }
            }
        });
    }

    /**
     * 修改会议主题
     *
     * @param callBack
     */
    public void modifyNetMeetingTopic(final String topic, final YYIMCallBack<String> callBack) {
        // Edits the topic of whichever meeting currentChannelId names at the moment the pool task
        // runs. The success value is the topic as echoed in the server reply, not the argument
        // that was passed in. Request and key failures both report 3020.
        checkVendorKey(new YYIMCallBack() {
            @Override
            public void onSuccess(Object result) {
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        NETMeetingManagePacket netMeetingManagePacket = new NETMeetingManagePacket();
                        netMeetingManagePacket.setChannelId(currentChannelId);
                        netMeetingManagePacket.setTopic(topic);
                        netMeetingManagePacket.setOperationType(AbstractNETMeetingPacket.OperationType.editTopic);
                        try {
                            NETMeetingNotifyPacket notifyPacket = (NETMeetingNotifyPacket) getConnect().createPacketCollectorAndSend(netMeetingManagePacket).nextResultOrThrow();
                            if (callBack != null) {
                                callBack.onSuccess(notifyPacket.getTopic());
                            }
                        } catch (Exception e) {
                            if (callBack != null) {
                                callBack.onError(3020, TextUtils.isEmpty(e.getMessage()) ? "修改会议主题失败" : e.getMessage());
                            }
                            YYIMLogger.d(TAG, e);
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errCode, String errMessage) {
                if (callBack != null) {
                    callBack.onError(3020, errMessage);
                }
            }
        });
    }

    /**
     * Precondition: rtcEngine exists and its channel profile is already set. The loop keeps the
     * sound channel id of the last member whose bare jid equals the current user id, or 0 when
     * none matches, and narrows the long to int for the RTC uid. Example: members a (7) and self
     * (12) give rtcId 12.
     */
    private void joinChannel(NETMeetingNotifyPacket notifyPacket) {
        int rtcId = 0;
        for (NETMeetingMemberItem item : notifyPacket.getMembers()) {
            rtcId = JUMPHelper.getBareId(item.getJid()).equals(YYIMSessionManager.getInstance().getUserId()) ? (int) item.getSoundChannelId() : rtcId;
        }
        // Token and channel id come from the server reply. The empty string fills the optional
        // info argument, and rtcId becomes the local uid that other members see.
        rtcEngine.joinChannel(notifyPacket.getToken(), notifyPacket.getChannelId(), "", rtcId);
        // Video is enabled on every join, whether the meeting mode is voice or video.
        rtcEngine.enableVideo();
        // Set only after the engine join call returns, so an exception thrown from joinChannel
        // leaves the id empty and does not block the next create or join.
        currentChannelId = notifyPacket.getChannelId();

        // 开始发送计费上报
        sendPay(notifyPacket.getChannelId(), NETMeetingBillPacket.Type.begin);
        // The begin report is sent first, then the timer starts, and its first tick fires
        // immediately. A fresh meeting therefore emits a begin report followed at once by a pay
        // report.
        startPayTask();
    }

    /**
     * Tears down the local side of a meeting in a fixed order: leave the RTC channel, send the end
     * bill report, stop the timer, then clear currentChannelId. Clearing comes last because both
     * steps before it need the id. With no meeting recorded, only stopPayTask runs, so once the
     * first call has cleared the id and the timer, a repeat call changes nothing.
     */
    public void release() {
        if (!TextUtils.isEmpty(currentChannelId)) {
            // rtcEngine can still be null here when the channel id was recorded from an incoming
            // notify before any engine was built.
            if (rtcEngine != null) {
                rtcEngine.leaveChannel();
            }
        }
        if (!TextUtils.isEmpty(currentChannelId)) {
            sendPay(currentChannelId, NETMeetingBillPacket.Type.end);
        }
        stopPayTask();
        currentChannelId = "";
    }

    /**
     * 离开网络会议
     *
     * @param yyimCallBack
     */
    public void leaveNetMeeting(final YYIMCallBack yyimCallBack) {
        // Leaving happens on a pool thread. The RTC channel is left first; then, only if a meeting
        // is recorded, an exit request is sent, and release runs whatever the reply. When no
        // meeting is recorded, neither callback method fires. rtcEngine is set by then, because
        // checkVendorKey has just run initEngine.
        checkVendorKey(new YYIMCallBack() {
            @Override
            public void onSuccess(Object result) {
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        rtcEngine.leaveChannel();
                        if (!TextUtils.isEmpty(currentChannelId)) {
                            NETMeetingManagePacket netMeetingManagePacket = new NETMeetingManagePacket();
                            netMeetingManagePacket.setOperator(YYIMSessionManager.getInstance().getUserId());
                            netMeetingManagePacket.setChannelId(currentChannelId);
                            netMeetingManagePacket.setOperationType(AbstractNETMeetingPacket.OperationType.exit);

                            try {
                                // The reply content is not used; only success or failure matters
                                // for the callback.
                                getConnect().createPacketCollectorAndSend(netMeetingManagePacket).nextResultOrThrow();
                                if (yyimCallBack != null) {
                                    yyimCallBack.onSuccess(null);
                                }
                            } catch (Exception e) {
                                if (yyimCallBack != null) {
                                    yyimCallBack.onError(3003, TextUtils.isEmpty(e.getMessage()) ? "离开网络会议失败" : e.getMessage());
                                }
                                YYIMLogger.d(TAG, e);
                            } finally {
                                // Runs even when the exit request fails, so the local side still
                                // ends: channel left, end bill sent, timer stopped, id cleared.
                                release();
                            }
                        }
                    }
                });

            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errCode, String errMessage) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(3003, errMessage);
                }
            }
        });

    }

    /**
     * 结束网络会议
     *
     * @param yyimCallBack
     */
    public void endNetMeeting(final YYIMCallBack yyimCallBack) {
        // Ends the meeting with an end operation on currentChannelId. Unlike leaveNetMeeting, it
        // sends the request even when no meeting is recorded, carrying an empty channel id.
        // release in the finally block clears local state whether or not the server accepted.
        // Failures report 3016.
        checkVendorKey(new YYIMCallBack() {
            @Override
            public void onSuccess(Object result) {
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        rtcEngine.leaveChannel();

                        NETMeetingManagePacket netMeetingManagePacket = new NETMeetingManagePacket();
                        netMeetingManagePacket.setChannelId(currentChannelId);
                        netMeetingManagePacket.setOperationType(AbstractNETMeetingPacket.OperationType.end);
                        try {
                            getConnect().createPacketCollectorAndSend(netMeetingManagePacket).nextResultOrThrow();
                            if (yyimCallBack != null) {
                                yyimCallBack.onSuccess(null);
                            }
                        } catch (Exception e) {
                            if (yyimCallBack != null) {
                                yyimCallBack.onError(3016, TextUtils.isEmpty(e.getMessage()) ? "结束网络会议失败" : e.getMessage());
                            }
                            YYIMLogger.d(TAG, e);
                        } finally {
                            release();
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errCode, String errMessage) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(3016, errMessage);
                }
            }
        });
    }

    /**
     * 邀请与会人员
     *
     * @param members
     * @param yyimCallBack
     */
    public void inviteUsers(final List<String> members, final YYIMCallBack yyimCallBack) {
        // Invites more people into the current meeting. The list is copied into a HashSet, so
        // duplicates collapse: [a, b, a] is sent as the two operhands a and b, in no fixed order.
        // Failures report 3004.
        checkVendorKey(new YYIMCallBack() {
            @Override
            public void onSuccess(Object result) {
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        NETMeetingManagePacket netMeetingManagePacket = new NETMeetingManagePacket();
                        netMeetingManagePacket.setOperator(YYIMSessionManager.getInstance().getUserId());
                        netMeetingManagePacket.setChannelId(currentChannelId);
                        netMeetingManagePacket.setOperationType(AbstractNETMeetingPacket.OperationType.invite);
                        Set<String> operhands = new HashSet<String>();

                        for (String userId : members) {
                            operhands.add(userId);
                        }

                        netMeetingManagePacket.setOperhand(operhands);

                        try {
                            getConnect().createPacketCollectorAndSend(netMeetingManagePacket).nextResultOrThrow();
                            if (yyimCallBack != null) {
                                yyimCallBack.onSuccess(null);
                            }
                        } catch (Exception e) {
                            if (yyimCallBack != null) {
                                yyimCallBack.onError(3004, TextUtils.isEmpty(e.getMessage()) ? "邀请成员失败" : e.getMessage());
                            }
                            YYIMLogger.d(TAG, e);
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errCode, String errMessage) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(3004, errMessage);
                }
            }
        });
    }

    /**
     * 设置本地视图
     *
     * @param view
     * @return 0 成功，-1 引擎未初始化
     */

    public int setupLocalVideo(final SurfaceView view) {
        // Returns -1 instead of creating the engine, so some checkVendorKey-based call must have
        // run first. A return of 0 means the canvas was handed to the engine, not that frames are
        // already showing.
        if (rtcEngine == null) {
            return -1;
        }
        rtcEngine.setupLocalVideo(new VideoCanvas(view));
        return 0;
    }

    /**
     * 创建视图容器
     */
    public SurfaceView createSurfaceView() {
        // Needs only the app context, so the view can exist before the engine does. It is bound
        // later through setupLocalVideo or setupRemoteVideo.
        return RtcEngine.CreateRendererView(YYIMChat.getInstance().getAppContext());
    }

    /**
     * 远端用户视图
     *
     * @param view
     * @param rtcId
     * @return 0 成功，-1 引擎未初始化
     */

    public int setupRemoteVideo(final SurfaceView view, int rtcId) {
        final int uid = rtcId;
        // The uid matches the rtcId that initMember takes from each member's sound channel id,
        // which is the value joinChannel uses as that member's uid. The constant 1 is passed to
        // VideoCanvas as given.
        if (rtcEngine == null) {
            return -1;
        }
        rtcEngine.setupRemoteVideo(new VideoCanvas(view, 1, uid));
        return 0;
    }

    /**
     * 接受邀请
     *
     * @param channelId
     * @param yyimCallBack 成功时返回自己的成员信息
     */
    public void acceptInvite(final String channelId, final YYIMCallBack<YYVoipMember> yyimCallBack) {
        // Agreeing to an invite also joins the RTC channel. The callback receives the first member
        // whose bare jid is the current user, or null if the reply lists none. Unlike the create
        // and join paths, this method does not check currentChannelId before sending.
        checkVendorKey(new YYIMCallBack() {
            @Override
            public void onSuccess(Object result) {
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        NETMeetingManagePacket netMeetingManagePacket = new NETMeetingManagePacket();
                        netMeetingManagePacket.setOperator(YYIMSessionManager.getInstance().getUserId());
                        netMeetingManagePacket.setChannelId(channelId);
                        netMeetingManagePacket.setOperationType(AbstractNETMeetingPacket.OperationType.agree);
                        try {
                            NETMeetingNotifyPacket notifyPacket = (NETMeetingNotifyPacket) getConnect().createPacketCollectorAndSend(netMeetingManagePacket).nextResultOrThrow();
                            YYVoipMember selfMember = null;
                            for (NETMeetingMemberItem item : notifyPacket.getMembers()) {
                                if (JUMPHelper.getBareId(item.getJid()).equals(YYIMSessionManager.getInstance().getUserId())) {
                                    selfMember = initMember(notifyPacket, item);
                                    break;
                                }
                            }

                            // A live meeting is joined with profile 2 whoever accepts, with no
                            // creator comparison; other types use 0.
                            if (notifyPacket.getConferenceType().equals(NETMeetingCreatePacket.ConferenceType.live)) {
                                rtcEngine.setChannelProfile(2);
                            } else {
                                rtcEngine.setChannelProfile(0);
                            }
                            joinChannel(notifyPacket);
                            if (yyimCallBack != null) {
                                yyimCallBack.onSuccess(selfMember);
                            }
                        } catch (Exception e) {
                            YYIMLogger.d(TAG, e);
                            // Same order of substring tests as joinNetMeeting: 40303, 40302,
                            // 40305, 40308. Unmatched failures and vendor key failures both report
                            // 3005.
                            if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("40303")) {
                                if (yyimCallBack != null) {
                                    yyimCallBack.onError(3021, TextUtils.isEmpty(e.getMessage()) ? "无通信权限" : e.getMessage());
                                }
                            } else if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("40302")) {
                                if (yyimCallBack != null) {
                                    yyimCallBack.onError(3023, TextUtils.isEmpty(e.getMessage()) ? "会议已锁定" : e.getMessage());
                                }
                            } else if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("40305")) {
                                if (yyimCallBack != null) {
                                    yyimCallBack.onError(3032, TextUtils.isEmpty(e.getMessage()) ? "会议已结束" : e.getMessage());
                                }
                            } else if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("40308")) {
                                if (yyimCallBack != null) {
                                    yyimCallBack.onError(3033, TextUtils.isEmpty(e.getMessage()) ? "会议已达最大人数限制" : e.getMessage());
                                }
                            } else {
                                if (yyimCallBack != null) {
                                    yyimCallBack.onError(3005, TextUtils.isEmpty(e.getMessage()) ? "接受邀请失败" : e.getMessage());
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errCode, String errMessage) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(3005, errMessage);
                }
            }
        });
    }

    /**
     * 拒绝邀请
     *
     * @param channelId
     * @param yyimCallBack
     */
    public void refuseInivte(final String channelId, final YYIMCallBack yyimCallBack) {
        // Declines an invite. release in the finally block clears the currentChannelId recorded
        // when the invite arrived, so later create or join calls pass the 3031 guard. Since that
        // id is still set at that point, release also leaves the RTC channel if an engine exists
        // and sends an end bill report for it. Failures report 3005, the same code as
        // acceptInvite.
        checkVendorKey(new YYIMCallBack() {
            @Override
            public void onSuccess(Object result) {
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        NETMeetingManagePacket netMeetingManagePacket = new NETMeetingManagePacket();
                        netMeetingManagePacket.setOperator(YYIMSessionManager.getInstance().getUserId());
                        netMeetingManagePacket.setChannelId(channelId);
                        netMeetingManagePacket.setOperationType(AbstractNETMeetingPacket.OperationType.refuse);
                        try {
                            getConnect().createPacketCollectorAndSend(netMeetingManagePacket).nextResultOrThrow();
                            if (yyimCallBack != null) {
                                yyimCallBack.onSuccess(null);
                            }
                        } catch (Exception e) {
                            if (yyimCallBack != null) {
                                yyimCallBack.onError(3005, TextUtils.isEmpty(e.getMessage()) ? "拒绝邀请失败" : e.getMessage());
                            }
                            YYIMLogger.d(TAG, e);
                        } finally {
                            release();
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errCode, String errMessage) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(3005, errMessage);
                }
            }
        });
    }

    /**
     * Exact string equality against currentChannelId; equals is called on the argument, so it must
     * not be null. An empty current id matches only an empty channel id.
     */
    private boolean isCurrentChannel(String channelId) {
        return channelId.equals(currentChannelId);
    }

    /**
     * Reverse of the mode mapping in createNetMeeting: voice becomes Mode.audio, video stays
     * video, and any other constant falls back to video.
     */
    private YYVoipMember.Mode getMode(NETMeetingCreatePacket.ConferenceMode mode) {
        YYVoipMember.Mode nativeMode;
        switch (mode) {
            case video:
                nativeMode = YYVoipMember.Mode.video;
                break;
            case voice:
                nativeMode = YYVoipMember.Mode.audio;
                break;
            default:
                nativeMode = YYVoipMember.Mode.video;
                break;
        }
        return nativeMode;
    }

    /**
     * One-to-one mapping from the wire type, with conference for any constant not listed.
     * processBusy uses it to tell listeners which kind of call was refused.
     */
    private YYVoipMember.Type getType(final NETMeetingCreatePacket.ConferenceType type) {
        YYVoipMember.Type nativeType;
        switch (type) {
            case singleChat:
                nativeType = YYVoipMember.Type.singleChat;
                break;
            case groupChat:
                nativeType = YYVoipMember.Type.groupChat;
                break;
            case conference:
                nativeType = YYVoipMember.Type.conference;
                break;
            case live:
                nativeType = YYVoipMember.Type.live;
                break;
            default:
                nativeType = YYVoipMember.Type.conference;
                break;
        }
        return nativeType;
    }

    /**
     * Builds an SDK member from one reply entry plus meeting-wide packet fields, so every member
     * built from one packet shares channel id, token, topic, mode, type, lock and mute-all flags.
     * The entry's muzzled, mute and videoClosed states set isMuzzled, isMuteAudio and isMuteVideo.
     * createTime is epoch milliseconds, or 0 when absent. setUser's lookup uses member.getUserId()
     * after the earlier setters in the chain have run. Enum.valueOf throws
     * IllegalArgumentException unless the participant state's toString names a YYVoipMember.State
     * constant.
     */
    private YYVoipMember initMember(final NETMeetingNotifyPacket notifyPacket,
                                    final NETMeetingMemberItem item) {
        YYVoipMember member = new YYVoipMember();
        member.setModerator(item.getRole().equals(NETMeetingMemberItem.Role.moderator))
                .setMemberId(JUMPHelper.getBareId(item.getJid())).setRtcId((int) item.getSoundChannelId())
                .setName(item.getName()).setMode(getMode(notifyPacket.getConferenceMode())).setType(getType(notifyPacket.getConferenceType()))
                .setChannelId(notifyPacket.getChannelId()).setKey(notifyPacket.getToken())
                .setIsMuzzled(item.getMemberState().contains(NETMeetingMemberItem.MemberState.muzzled))
                .setIsMuteAudio(item.getMemberState().contains(NETMeetingMemberItem.MemberState.mute))
                .setIsMuteVideo(item.getMemberState().contains(NETMeetingMemberItem.MemberState.videoClosed))
                .setIsLock(notifyPacket.getConferenceState().contains(NETMeetingCreatePacket.ConferenceState.lock))
                .setIsAllmute(
                        notifyPacket.getConferenceState().contains(NETMeetingCreatePacket.ConferenceState.muteAll))
                .setUser(YYIMChatManager.getInstance().queryUser(member.getUserId()))
                .setTopic(notifyPacket.getTopic())
                .setCreateTime(notifyPacket.getCreateTime() != null ? notifyPacket.getCreateTime().getTime() : 0)
                .setState(Enum.valueOf(YYVoipMember.State.class, item.getParticipansState().toString()));
        return member;
    }


    /**
     * Entry point for every matching notify packet, running on the thread the connection delivers
     * packets on. The operation type picks one handler; types not listed are ignored. Handlers run
     * synchronously, so the blocking round trip in sendBusy happens on this delivery thread.
     */
    private class NetMettingListener implements PacketListener {

        @Override
        public void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
            if (packet instanceof NETMeetingNotifyPacket) {
                NETMeetingNotifyPacket netMeetingNotifyPacket = (NETMeetingNotifyPacket) packet;
                // A packet is handled when no meeting is recorded, or when its non-empty channel
                // id equals the current one. Example: with c1 current, a notify for c2 is dropped
                // before any busy check; with nothing current, it is dispatched.
                if (TextUtils.isEmpty(currentChannelId) || (!TextUtils.isEmpty(netMeetingNotifyPacket.getChannelId()) && netMeetingNotifyPacket.getChannelId().equals(currentChannelId))) {
                    switch (netMeetingNotifyPacket.getOperationType()) {
                        case create:
                        case init:
                            processCreate(netMeetingNotifyPacket);
                            break;
                        case invite:
                            processInvite(netMeetingNotifyPacket);
                            break;
                        case offline:
                            processOffline(netMeetingNotifyPacket);
                            break;
                        case join:
                            processJoin(netMeetingNotifyPacket);
                            break;
                        case exit:
                            processExit(netMeetingNotifyPacket);
                            break;
                        case hand:
                            processHand(netMeetingNotifyPacket);
                            break;
                        // Paired operations share one handler with a flag: mute and cancelMute,
                        // muteAll and cancelMuteAll, closeMicrophone and openMicrophone, openVideo
                        // and closeVideo, lock and unlock.
                        case mute:
                            processMute(netMeetingNotifyPacket, true);
                            break;
                        case muteAll:
                            processMuteAll(netMeetingNotifyPacket, true);
                            break;
                        case cancelMute:
                            processMute(netMeetingNotifyPacket, false);
                            break;
                        case cancelMuteAll:
                            processMuteAll(netMeetingNotifyPacket, false);
                            break;
                        case refuse:
                            processRefuse(netMeetingNotifyPacket);
                            break;
                        case agree:
                            processAgree(netMeetingNotifyPacket);
                            break;
                        case kick:
                            processKick(netMeetingNotifyPacket);
                            break;
                        case roleConversion:
                            processRoleConversion(netMeetingNotifyPacket);
                            break;
                        case end:
                            processEnd(netMeetingNotifyPacket);
                            break;
                        case closeMicrophone:
                            processMicrophone(netMeetingNotifyPacket, false);
                            break;
                        case openMicrophone:
                            processMicrophone(netMeetingNotifyPacket, true);
                            break;
                        case openVideo:
                            processVideo(netMeetingNotifyPacket, true);
                            break;
                        case closeVideo:
                            processVideo(netMeetingNotifyPacket, false);
                            break;
                        case lock:
                            processLock(netMeetingNotifyPacket, true);
                            break;
                        case unlock:
                            processLock(netMeetingNotifyPacket, false);
                            break;
                        case busy:
                            processBusy(netMeetingNotifyPacket);
                            break;
                        case editTopic:
                            processEditTopic(netMeetingNotifyPacket);
                            break;
                        case timeout:
                            processTimeOut(netMeetingNotifyPacket);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Handles a newly created or initialised meeting. When JUMPHelper reports a call in progress,
     * the server is told busy and nothing else happens; the channel is not even recorded.
     * Otherwise listeners are notified and the channel is recorded. From then on, create and join
     * calls fail with 3031 until release clears it.
     */
    private void processCreate(final NETMeetingNotifyPacket notifyPacket) {
        if (JUMPHelper.isCallBusy()) {
            // 在繁忙中
            sendBusy(notifyPacket.getChannelId());
            return;
        }

        // Members are built before the listener loop, so every listener receives the same list
        // objects.
        List<YYVoipMember> members = new ArrayList<YYVoipMember>();
        for (NETMeetingMemberItem item : notifyPacket.getMembers()) {
            members.add(initMember(notifyPacket, item));
        }
        Set<String> invites = new HashSet<String>();
        // Operhand may be missing on a create notify; a null list simply leaves the invitee set
        // empty.
        if (notifyPacket.getOperhand() != null) {
            for (String operhand : notifyPacket.getOperhand()) {
                invites.add(JUMPHelper.getBareId(operhand));
            }
        }

        Set<String> noCommSwitchUserIdList = new HashSet<>();
        if (notifyPacket.getNetaccountMismatchMember() != null) {
            for (String operhand : notifyPacket.getNetaccountMismatchMember()) {
                noCommSwitchUserIdList.add(JUMPHelper.getBareId(operhand));
            }
        }

        for (YYVoipListener listener : voipContainer) {

            // A create by someone else reaches listeners as an invite carrying the creator's bare
            // id. For the user's own create, the only callback reports members whose permissions
            // do not match, and only when at least one such member exists.
            if (!JUMPHelper.getBareId(notifyPacket.getOperator())
                    .equals(YYIMSessionManager.getInstance().getUserId())) {
                listener.invite(JUMPHelper.getBareId(notifyPacket.getOperator()), invites, members);
            } else {
                if (noCommSwitchUserIdList != null && noCommSwitchUserIdList.size() > 0) {
                    listener.onUserNoCommPermissions(noCommSwitchUserIdList);
                }
            }
        }
        // Set after the listeners run. For the creator's own meeting, joinChannel also sets the
        // same id from the create reply, whichever arrives first.
        currentChannelId = notifyPacket.getChannelId();
    }

    /**
     * Like processCreate, including the busy check, but every listener gets the invite callback,
     * even for invites the current user sent. The no-permission set is added only when the
     * operator is the current user and the set is non-empty.
     */
    private void processInvite(final NETMeetingNotifyPacket notifyPacket) {
        if (JUMPHelper.isCallBusy()) {
            // 在繁忙中
            sendBusy(notifyPacket.getChannelId());
            return;
        }

        List<YYVoipMember> members = new ArrayList<YYVoipMember>();
        for (NETMeetingMemberItem item : notifyPacket.getMembers()) {
            members.add(initMember(notifyPacket, item));
        }
        Set<String> invites = new HashSet<String>();
        // Operhand is iterated without a null check here, so invite notifies must carry it.
        for (String operhand : notifyPacket.getOperhand()) {
            invites.add(JUMPHelper.getBareId(operhand));
        }

        Set<String> noCommSwitchUserIdList = new HashSet<>();
        if (notifyPacket.getNetaccountMismatchMember() != null) {
            for (String operhand : notifyPacket.getNetaccountMismatchMember()) {
                noCommSwitchUserIdList.add(JUMPHelper.getBareId(operhand));
            }
        }

        for (YYVoipListener listener : voipContainer) {
            listener.invite(JUMPHelper.getBareId(notifyPacket.getOperator()), invites, members);
            if (JUMPHelper.getBareId(notifyPacket.getOperator()).equals(YYIMSessionManager.getInstance().getUserId())
                    && noCommSwitchUserIdList != null && noCommSwitchUserIdList.size() > 0) {
                listener.onUserNoCommPermissions(noCommSwitchUserIdList);
            }
        }
        currentChannelId = notifyPacket.getChannelId();
    }

    /**
     * Tells the server this user is busy for the given channel and waits for the reply on the
     * calling thread. When called from processCreate or processInvite, that is the packet delivery
     * thread. Failures are only logged.
     */
    public void sendBusy(String channerId) {
        NETMeetingManagePacket netMeetingManagePacket = new NETMeetingManagePacket();
        netMeetingManagePacket.setChannelId(channerId);
        netMeetingManagePacket.setOperationType(AbstractNETMeetingPacket.OperationType.busy);
        try {
            getConnect().createPacketCollectorAndSend(netMeetingManagePacket).nextResultOrThrow();
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        }
    }

    /**
     * Ignores the echo of the user's own join; the caller already received its member list through
     * the join call's callback. Other joins pass the full member list from the notify to
     * onUserJoin.
     */
    private void processJoin(final NETMeetingNotifyPacket notifyPacket) {
        if (isCurrentChannel(notifyPacket.getChannelId())) {
            if (!JUMPHelper.getBareId(notifyPacket.getOperator())
                    .equals(YYIMSessionManager.getInstance().getUserId())) {
                List<YYVoipMember> members = new ArrayList<YYVoipMember>();
                for (NETMeetingMemberItem item : notifyPacket.getMembers()) {
                    members.add(initMember(notifyPacket, item));
                }

                for (YYVoipListener listener : voipContainer) {
                    listener.onUserJoin(members);
                }
            }
        }
    }

    /**
     * Reports the operator's bare id as the member who left. The user's own exit is passed on as
     * well, since there is no operator comparison here.
     */
    private void processExit(final NETMeetingNotifyPacket notifyPacket) {
        if (isCurrentChannel(notifyPacket.getChannelId())) {
            for (YYVoipListener listener : voipContainer) {
                listener.onUserExit(JUMPHelper.getBareId(notifyPacket.getOperator()));
            }
        }
    }

    /**
     * Forwards the operator's bare id to onUserHand on each listener, only for the current
     * meeting.
     */
    private void processHand(final NETMeetingNotifyPacket notifyPacket) {
        if (isCurrentChannel(notifyPacket.getChannelId())) {
            for (YYVoipListener listener : voipContainer) {
                listener.onUserHand(JUMPHelper.getBareId(notifyPacket.getOperator()));
            }
        }
    }

    /**
     * Outer loop over targets, inner loop over listeners: two muzzled users and two listeners give
     * four onUserMuzzle calls, grouped by user.
     */
    private void processMute(final NETMeetingNotifyPacket notifyPacket, boolean isMute) {
        if (isCurrentChannel(notifyPacket.getChannelId())) {
            for (String operhand : notifyPacket.getOperhand()) {
                for (YYVoipListener listener : voipContainer) {
                    listener.onUserMuzzle(JUMPHelper.getBareId(operhand), isMute);
                }
            }
        }
    }

    /**
     * A meeting-wide flag only; no user ids go with it.
     */
    private void processMuteAll(final NETMeetingNotifyPacket notifyPacket, boolean isMuteAll) {
        if (isCurrentChannel(notifyPacket.getChannelId())) {
            for (YYVoipListener listener : voipContainer) {
                listener.onNetMeetingMuzzle(isMuteAll);
            }
        }
    }

    /**
     * Reports the bare id of the operator who declined the invite.
     */
    private void processRefuse(final NETMeetingNotifyPacket notifyPacket) {
        if (isCurrentChannel(notifyPacket.getChannelId())) {
            for (YYVoipListener listener : voipContainer) {
                listener.onUserRefuse(JUMPHelper.getBareId(notifyPacket.getOperator()));
            }
        }
    }

    /**
     * Unlike processJoin, this fires for the user's own agree as well, passing the full member
     * list from the notify.
     */
    private void processAgree(final NETMeetingNotifyPacket notifyPacket) {
        if (isCurrentChannel(notifyPacket.getChannelId())) {
            List<YYVoipMember> members = new ArrayList<YYVoipMember>();
            for (NETMeetingMemberItem item : notifyPacket.getMembers()) {
                members.add(initMember(notifyPacket, item));
            }
            for (YYVoipListener listener : voipContainer) {
                listener.onUserAgree(members);
            }
        }
    }

    /**
     * For each listener, the kicked ids are rebuilt; if the current user is among them, release
     * runs before that listener is told. The channel check happened once up front, so later
     * listeners are still notified after the id has been cleared. Their repeated release calls
     * find no meeting and change nothing.
     */
    private void processKick(final NETMeetingNotifyPacket notifyPacket) {
        if (isCurrentChannel(notifyPacket.getChannelId())) {
            for (YYVoipListener listener : voipContainer) {
                Set<String> kickOperhands = new HashSet<String>();

                for (String rand : notifyPacket.getOperhand()) {
                    String kickUserId = JUMPHelper.getBareId(rand);
                    kickOperhands.add(kickUserId);
                    // 自己被踢出时释放会议资源
                    if (kickUserId.equals(YYIMSessionManager.getInstance().getUserId())) {
                        release();
                    }
                }

                // The operator's bare id identifies who did the kicking; the set holds the bare
                // ids of everyone removed by this notify.
                listener.onUserKick(JUMPHelper.getBareId(notifyPacket.getOperator()), kickOperhands);
            }
        }
    }

    private void processRoleConversion(final NETMeetingNotifyPacket notifyPacket) {
        if (isCurrentChannel(notifyPacket.getChannelId())) {
            for (YYVoipListener listener : voipContainer) {
                // Only the last operhand survives the loop, or the empty string when there are
                // none. Example: operhands [a, b] give b as the target.
                String opionsUserId = "";
                for (String userId : notifyPacket.getOperhand()) {
                    opionsUserId = JUMPHelper.getBareId(userId);
                }
                listener.onRoleConversion(JUMPHelper.getBareId(notifyPacket.getOperator()), opionsUserId);
            }
        }
    }

    /**
     * The finally block runs release even if a listener throws, so local meeting state is cleared
     * either way. Listeners still see the channel id set while they run.
     */
    private void processEnd(final NETMeetingNotifyPacket notifyPacket) {
        if (isCurrentChannel(notifyPacket.getChannelId())) {
            try {
                for (YYVoipListener listener : voipContainer) {
                    listener.onNetMeetingEnd(notifyPacket.getChannelId());
                }
            } finally {
                release();
            }
        }
    }

    /**
     * Offline is reported through the same onUserExit callback as a normal exit, so listeners
     * cannot tell the two apart.
     */
    private void processOffline(final NETMeetingNotifyPacket notifyPacket) {
        if (isCurrentChannel(notifyPacket.getChannelId())) {
            for (YYVoipListener listener : voipContainer) {
                listener.onUserExit(JUMPHelper.getBareId(notifyPacket.getOperator()));
            }

        }
    }

    /**
     * Delays the busy report by 2000 ms on a new Timer, so listeners are called on that timer's
     * thread two seconds later. There is no current-channel check beyond the dispatcher's filter.
     */
    private void processBusy(final NETMeetingNotifyPacket notifyPacket) {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                for (YYVoipListener listener : voipContainer) {
                    // The conference type is mapped with getType, so listeners learn which kind of
                    // call the busy member refused.
                    listener.onUserBusy(JUMPHelper.getBareId(notifyPacket.getOperator()), getType(notifyPacket.getConferenceType()));
                }
            }
        }, 2000);
    }

    /**
     * Passes the topic carried by the notify, which is the new value after the edit.
     */
    private void processEditTopic(final NETMeetingNotifyPacket notifyPacket) {
        if (isCurrentChannel(notifyPacket.getChannelId())) {
            for (YYVoipListener listener : voipContainer) {
                listener.onNetMeetingTopicChange(notifyPacket.getTopic());
            }
        }
    }

    /**
     * Reports the operator's bare id through onUserTimeOut, only for the current meeting.
     */
    private void processTimeOut(final NETMeetingNotifyPacket notifyPacket) {
        if (isCurrentChannel(notifyPacket.getChannelId())) {
            for (YYVoipListener listener : voipContainer) {
                listener.onUserTimeOut(JUMPHelper.getBareId(notifyPacket.getOperator()));
            }
        }
    }

    /**
     * A meeting-wide flag: true for a lock notify, false for unlock.
     */
    private void processLock(final NETMeetingNotifyPacket notifyPacket, boolean isLock) {
        if (isCurrentChannel(notifyPacket.getChannelId())) {
            for (YYVoipListener listener : voipContainer) {
                listener.onNetMeetingLock(isLock);
            }

        }
    }

    /**
     * The packet says whether video was opened; listeners get the inverse as a mute flag, so
     * openVideo yields onUserMuteVideo(id, false).
     */
    private void processVideo(final NETMeetingNotifyPacket notifyPacket, boolean isOpenVideo) {
        if (isCurrentChannel(notifyPacket.getChannelId())) {
            for (YYVoipListener listener : voipContainer) {
                listener.onUserMuteVideo(JUMPHelper.getBareId(notifyPacket.getOperator()), !isOpenVideo);
            }

        }
    }

    /**
     * Same inversion for audio: closeMicrophone arrives as false and is reported as
     * onUserMuteAudio(id, true).
     */
    private void processMicrophone(final NETMeetingNotifyPacket notifyPacket, boolean isOpenMicrophone) {
        if (isCurrentChannel(notifyPacket.getChannelId())) {
            for (YYVoipListener listener : voipContainer) {
                listener.onUserMuteAudio(JUMPHelper.getBareId(notifyPacket.getOperator()), !isOpenMicrophone);
            }
        }
    }

    /**
     * 禁言/解禁某人发言
     *
     * @param userId
     * @param isMuzzled
     * @param back
     */
    public void muzzled(String userId, boolean isMuzzled, YYIMCallBack back) {
        // Wraps a single user id in a set for the private overload. isMuzzled true sends mute;
        // false sends cancelMute.
        Set<String> memebr = new HashSet<>();
        memebr.add(userId);
        muzzled(memebr, isMuzzled, back);
    }

    /**
     * 禁言/解禁某人发言
     *
     * @param memebrs    会议成员
     * @param yyimCallBack
     */
    private void muzzled(final Set<String> memebrs, final boolean isMuzzled, final YYIMCallBack yyimCallBack) {
        // Targets the meeting in currentChannelId as read when the pool task runs; the member set
        // is passed as the operhand list unchanged. Request and key failures report 3007.
        checkVendorKey(new YYIMCallBack() {
            @Override
            public void onSuccess(Object result) {
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        NETMeetingManagePacket netMeetingManagePacket = new NETMeetingManagePacket();
                        netMeetingManagePacket.setOperator(YYIMSessionManager.getInstance().getUserId());
                        netMeetingManagePacket.setChannelId(currentChannelId);
                        if (isMuzzled) {
                            netMeetingManagePacket.setOperationType(AbstractNETMeetingPacket.OperationType.mute);
                        } else {
                            netMeetingManagePacket.setOperationType(AbstractNETMeetingPacket.OperationType.cancelMute);
                        }
                        netMeetingManagePacket.setOperhand(memebrs);
                        try {
                            getConnect().createPacketCollectorAndSend(netMeetingManagePacket).nextResultOrThrow();
                            if (yyimCallBack != null) {
                                yyimCallBack.onSuccess(null);
                            }
                        } catch (Exception e) {
                            if (yyimCallBack != null) {
                                yyimCallBack.onError(3007, TextUtils.isEmpty(e.getMessage()) ? "禁言失败" : e.getMessage());
                            }
                            YYIMLogger.d(TAG, e);
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errCode, String errMessage) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(3007, errMessage);
                }
            }
        });
    }

    /**
     * 全员禁言/解禁
     *
     * @param isMuzzeld
     * @param yyimCallBack
     */
    public void muzzledAll(final boolean isMuzzeld, final YYIMCallBack yyimCallBack) {
        // No operhand is set; the operation alone covers the whole meeting. Request and key
        // failures report 3008.
        checkVendorKey(new YYIMCallBack() {
            @Override
            public void onSuccess(Object result) {
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        NETMeetingManagePacket netMeetingManagePacket = new NETMeetingManagePacket();
                        netMeetingManagePacket.setOperator(YYIMSessionManager.getInstance().getUserId());
                        netMeetingManagePacket.setChannelId(currentChannelId);
                        if (isMuzzeld) {
                            netMeetingManagePacket.setOperationType(AbstractNETMeetingPacket.OperationType.muteAll);
                        } else {
                            netMeetingManagePacket.setOperationType(AbstractNETMeetingPacket.OperationType.cancelMuteAll);
                        }

                        try {
                            getConnect().createPacketCollectorAndSend(netMeetingManagePacket).nextResultOrThrow();
                            if (yyimCallBack != null) {
                                yyimCallBack.onSuccess(null);
                            }
                        } catch (Exception e) {
                            if (yyimCallBack != null) {
                                yyimCallBack.onError(3008, TextUtils.isEmpty(e.getMessage()) ? "禁言失败" : e.getMessage());
                            }
                            YYIMLogger.d(TAG, e);
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errCode, String errMessage) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(3008, errMessage);
                }
            }
        });
    }

    /**
     * Sends a role change for one member as a single-element operhand set. The resulting
     * roleConversion notify reaches listeners through processRoleConversion. Failures report 3009.
     */
    public void roleConversion(final String memberId, final YYIMCallBack yyimCallBack) {
        checkVendorKey(new YYIMCallBack() {
            @Override
            public void onSuccess(Object result) {
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        Set<String> members = new HashSet<String>();
                        members.add(memberId);
                        NETMeetingManagePacket netMeetingManagePacket = new NETMeetingManagePacket();
                        netMeetingManagePacket.setOperator(YYIMSessionManager.getInstance().getUserId());
                        netMeetingManagePacket.setChannelId(currentChannelId);
                        netMeetingManagePacket.setOperationType(AbstractNETMeetingPacket.OperationType.roleConversion);
                        netMeetingManagePacket.setOperhand(members);

                        try {
                            getConnect().createPacketCollectorAndSend(netMeetingManagePacket).nextResultOrThrow();
                            if (yyimCallBack != null) {
                                yyimCallBack.onSuccess(null);
                            }
                        } catch (Exception e) {
                            if (yyimCallBack != null) {
                                yyimCallBack.onError(3009, TextUtils.isEmpty(e.getMessage()) ? "群主转让失败" : e.getMessage());
                            }
                            YYIMLogger.d(TAG, e);
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errCode, String errMessage) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(3009, errMessage);
                }
            }
        });
    }

    /**
     * 开关本地视频
     *
     * @param isOpen
     * @param yyimCallBack
     */
    public void enableLocalVideo(final boolean isOpen, final YYIMCallBack yyimCallBack) {
        // Server first, engine second: the local stream is muted or unmuted only after the server
        // accepts the open or close request, so a rejected request leaves it untouched.
        checkVendorKey(new YYIMCallBack() {
            @Override
            public void onSuccess(Object result) {
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        NETMeetingManagePacket netMeetingManagePacket = new NETMeetingManagePacket();
                        netMeetingManagePacket.setOperator(YYIMSessionManager.getInstance().getUserId());
                        netMeetingManagePacket.setChannelId(currentChannelId);
                        if (isOpen) {
                            netMeetingManagePacket.setOperationType(AbstractNETMeetingPacket.OperationType.openVideo);
                        } else {
                            netMeetingManagePacket.setOperationType(AbstractNETMeetingPacket.OperationType.closeVideo);
                        }
                        try {
                            getConnect().createPacketCollectorAndSend(netMeetingManagePacket).nextResultOrThrow();
                            // muteLocalVideoStream(!isOpen) returning 0 means success. Any other
                            // value reports 3015, even though the server has already recorded the
                            // change.
                            if (rtcEngine.muteLocalVideoStream(!isOpen) == 0) {
                                if (yyimCallBack != null) {
                                    yyimCallBack.onSuccess(null);
                                }
                            } else {
                                if (yyimCallBack != null) {
                                    yyimCallBack.onError(3015, "开关视频失败");
                                }
                            }
                        } catch (Exception e) {
                            if (yyimCallBack != null) {
                                yyimCallBack.onError(3015, TextUtils.isEmpty(e.getMessage()) ? "开关视频失败" : e.getMessage());
                            }
                            YYIMLogger.d(TAG, e);
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errCode, String errMessage) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(3015, errMessage);
                }
            }
        });
    }

    /**
     * Same sequence for the microphone, using openMicrophone and closeMicrophone,
     * muteLocalAudioStream and error code 3014.
     */
    public void enableLocalAudio(final boolean isOpen, final YYIMCallBack yyimCallBack) {
        checkVendorKey(new YYIMCallBack() {
            @Override
            public void onSuccess(Object result) {
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        NETMeetingManagePacket netMeetingManagePacket = new NETMeetingManagePacket();
                        netMeetingManagePacket.setOperator(YYIMSessionManager.getInstance().getUserId());
                        netMeetingManagePacket.setChannelId(currentChannelId);
                        if (isOpen) {
                            netMeetingManagePacket.setOperationType(AbstractNETMeetingPacket.OperationType.openMicrophone);
                        } else {
                            netMeetingManagePacket.setOperationType(AbstractNETMeetingPacket.OperationType.closeMicrophone);
                        }
                        try {
                            getConnect().createPacketCollectorAndSend(netMeetingManagePacket).nextResultOrThrow();
                            if (rtcEngine.muteLocalAudioStream(!isOpen) == 0) {
                                if (yyimCallBack != null) {
                                    yyimCallBack.onSuccess(null);
                                }
                            } else {
                                if (yyimCallBack != null) {
                                    yyimCallBack.onError(3014, "开关音频失败");
                                }
                            }
                        } catch (Exception e) {
                            if (yyimCallBack != null) {
                                yyimCallBack.onError(3014, TextUtils.isEmpty(e.getMessage()) ? "开关音频失败" : e.getMessage());
                            }
                            YYIMLogger.d(TAG, e);
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errCode, String errMessage) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(3014, errMessage);
                }
            }
        });
    }


    /**
     * 暂停会议
     */
    public void pauseNetMeeting() {
        // Each enable call runs its own key check and queues its own pool task, while the two
        // remote mutes run right here. Remote streams are therefore muted before the queued local
        // mutes and their server requests finish. Null callbacks discard those outcomes, and a key
        // failure is ignored.
        checkVendorKey(new YYIMCallBack() {
            @Override
            public void onSuccess(Object result) {
                YYIMVoipManage.this.enableLocalVideo(false, null);
                YYIMVoipManage.this.enableLocalAudio(false, null);
                rtcEngine.muteAllRemoteAudioStreams(true);
                rtcEngine.muteAllRemoteVideoStreams(true);
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errCode, String errMessage) {
            }
        });
    }

    /**
     * 重启会议
     */
    public void resumeNetMeeting(final boolean cacheVideoEnable,final boolean cacheAudioEnable) {
        // Restores the local audio and video states the caller saved before pausing, then unmutes
        // remote streams. Audio is queued before video, the reverse of the pause order.
        checkVendorKey(new YYIMCallBack() {
            @Override
            public void onSuccess(Object result) {
                YYIMVoipManage.this.enableLocalAudio(cacheAudioEnable, null);
                YYIMVoipManage.this.enableLocalVideo(cacheVideoEnable, null);
                rtcEngine.muteAllRemoteAudioStreams(false);
                rtcEngine.muteAllRemoteVideoStreams(false);
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errCode, String errMessage) {
            }
        });
    }

    /**
     * Runs on the calling thread once the engine exists. Key failures are ignored, and the
     * engine's return value is not checked.
     */
    public void enableSpeaker(final boolean enableSpeaker) {
        checkVendorKey(new YYIMCallBack() {
            @Override
            public void onSuccess(Object result) {
                rtcEngine.setEnableSpeakerphone(enableSpeaker);
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errCode, String errMessage) {

            }
        });
    }

    /**
     * The empty string when no meeting or pending invite is recorded; otherwise the id set by
     * joinChannel, processCreate or processInvite.
     */
    public String getNetMeetingChannelId() {
        return currentChannelId;
    }

    /**
     * Runs on the calling thread once the engine exists; key failures are silently ignored.
     */
    public void switchCamera() {
        checkVendorKey(new YYIMCallBack() {
            @Override
            public void onSuccess(Object result) {
                rtcEngine.switchCamera();
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errCode, String errMessage) {

            }
        });
    }

    /**
     * 踢人
     *
     * @param memebrs
     * @param yyimCallBack
     */
    public void kickMembers(final Set<String> memebrs, final YYIMCallBack yyimCallBack) {
        // Removes the given members from the current meeting, sending the set as the operhand
        // list. The kick notify handled by processKick is what releases the local side of a member
        // who was kicked. Failures report 3013.
        checkVendorKey(new YYIMCallBack() {
            @Override
            public void onSuccess(Object result) {
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        NETMeetingManagePacket netMeetingManagePacket = new NETMeetingManagePacket();
                        netMeetingManagePacket.setChannelId(currentChannelId);
                        netMeetingManagePacket.setOperationType(AbstractNETMeetingPacket.OperationType.kick);
                        netMeetingManagePacket.setOperhand(memebrs);

                        try {
                            getConnect().createPacketCollectorAndSend(netMeetingManagePacket).nextResultOrThrow();
                            if (yyimCallBack != null) {
                                yyimCallBack.onSuccess(null);
                            }
                        } catch (Exception e) {
                            if (yyimCallBack != null) {
                                yyimCallBack.onError(3013, TextUtils.isEmpty(e.getMessage()) ? "踢人失败" : e.getMessage());
                            }
                            YYIMLogger.d(TAG, e);
                        }
                    }
                });

            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errCode, String errMessage) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(3013, errMessage);
                }
            }
        });
    }

    /**
     * 锁定、解锁 会议室
     *
     * @param isLock
     * @param yyimCallBack
     */
    public void lockNetMeeting(final boolean isLock, final YYIMCallBack yyimCallBack) {
        // Lock and unlock share code 3017 for request and key failures alike. The resulting notify
        // reaches listeners through processLock.
        checkVendorKey(new YYIMCallBack() {
            @Override
            public void onSuccess(Object result) {
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        NETMeetingManagePacket netMeetingManagePacket = new NETMeetingManagePacket();
                        netMeetingManagePacket.setChannelId(currentChannelId);

                        if (isLock) {
                            netMeetingManagePacket.setOperationType(AbstractNETMeetingPacket.OperationType.lock);
                        } else {
                            netMeetingManagePacket.setOperationType(AbstractNETMeetingPacket.OperationType.unlock);
                        }

                        try {
                            getConnect().createPacketCollectorAndSend(netMeetingManagePacket).nextResultOrThrow();
                            if (yyimCallBack != null) {
                                yyimCallBack.onSuccess(null);
                            }
                        } catch (Exception e) {
                            if (yyimCallBack != null) {
                                yyimCallBack.onError(3017, TextUtils.isEmpty(e.getMessage()) ? "锁定房间失败" : e.getMessage());
                            }
                            YYIMLogger.d(TAG, e);
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errCode, String errMessage) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(3017, errMessage);
                }
            }
        });
    }

    /**
     * 删除网络会议记录
     *
     * @param yyimCallBack
     */
    public void deleteNetMeetingRecored(final String channelId, final YYIMCallBack yyimCallBack) {
        // Vendor key check, then delegation. The check builds the RTC engine on first use even
        // though only the REST call follows. Key failures report 3019; later errors come from
        // voipRestHandler.
        checkVendorKey(new YYIMCallBack() {
            @Override
            public void onSuccess(Object result) {
                voipRestHandler.deleteNetMeetingRecored(channelId, yyimCallBack);
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errCode, String errMessage) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(3019, errMessage);
                }
            }
        });
    }

    /**
     * 获取网络会议记录
     *
     * @param start
     * @param size
     * @param yyimCallBack
     */
    public void getNetMeetingRecored(final int start, final int size, final YYIMCallBack<YYVoipRecoreds> yyimCallBack) {
        // start and size are forwarded unchanged for paging. Key failures report 3018; the records
        // arrive through the same callback.
        checkVendorKey(new YYIMCallBack() {
            @Override
            public void onSuccess(Object result) {
                voipRestHandler.getNetMeetingRecored(start, size, yyimCallBack);
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errCode, String errMessage) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(3018, errMessage);
                }
            }
        });
    }

    /**
     * 会议详情
     *
     * @param channelId
     * @param yyimCallBack
     */
    public void getNetMeetingRecoredDetail(final String channelId, final YYIMCallBack<YYVoipRecoredDetail> yyimCallBack) {
        // Delegates after the key check; key failures report 3024, and the detail object comes
        // back through the callback.
        checkVendorKey(new YYIMCallBack() {
            @Override
            public void onSuccess(Object result) {
                voipRestHandler.getNetMeetingRecoredDetail(channelId, yyimCallBack);
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errCode, String errMessage) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(3024, errMessage);
                }
            }
        });
    }

    /**
     * 取消网络会议预约
     *
     * @param channelId
     * @param yyimCallBack
     */
    public void cancelNetMeetingReservation(final String channelId, final YYIMCallBack yyimCallBack) {
        // Delegates after the key check; key failures report 3025.
        checkVendorKey(new YYIMCallBack() {
            @Override
            public void onSuccess(Object result) {
                voipRestHandler.cancelNetMeetingReservation(channelId, yyimCallBack);
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errCode, String errMessage) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(3025, errMessage);
                }
            }
        });
    }

    /**
     * 踢人
     *
     * @param channelId
     * @param users
     * @param yyimCallBack
     */
    public void kickNetMeetingReservation(final String channelId, final String[] users, final YYIMCallBack yyimCallBack) {
        // Forwards the channel id and user array unchanged. Key failures report 3026, the same
        // code used by inviteNetMeetingReservation.
        checkVendorKey(new YYIMCallBack() {
            @Override
            public void onSuccess(Object result) {
                voipRestHandler.kickNetMeetingReservation(channelId, users, yyimCallBack);
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errCode, String errMessage) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(3026, errMessage);
                }
            }
        });
    }

    /**
     * 邀请
     *
     * @param channelId
     * @param users
     * @param yyimCallBack
     */
    public void inviteNetMeetingReservation(final String channelId, final String[] users, final YYIMCallBack<YYVoipResult> yyimCallBack) {
        // Forwards the channel id and user array. Key failures report 3026, and the YYVoipResult
        // arrives through the callback.
        checkVendorKey(new YYIMCallBack() {
            @Override
            public void onSuccess(Object result) {
                voipRestHandler.inviteNetMeetingReservation(channelId, users, yyimCallBack);
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errCode, String errMessage) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(3026, errMessage);
                }
            }
        });
    }

    /**
     * 创建会议预约
     *
     * @param yyVoipRecoredDetail
     * @param yyimCallBack
     */
    public void createNetMeetingReservation(final YYVoipRecoredDetail yyVoipRecoredDetail, final YYIMCallBack<YYVoipResult> yyimCallBack) {
        // Forwards the detail object to voipRestHandler. Key failures report 3028.
        checkVendorKey(new YYIMCallBack() {
            @Override
            public void onSuccess(Object result) {
                voipRestHandler.createNetMeetingReservation(yyVoipRecoredDetail, yyimCallBack);
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errCode, String errMessage) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(3028, errMessage);
                }
            }
        });
    }

    /**
     * 编辑修改网络会议预约
     *
     * @param yyVoipRecoredDetail
     * @param yyimCallBack
     */
    public void modifyNetMeetingReservation(final YYVoipRecoredDetail yyVoipRecoredDetail, final YYIMCallBack yyimCallBack) {
        // Forwards the edited detail object to voipRestHandler. Key failures report 3029.
        checkVendorKey(new YYIMCallBack() {
            @Override
            public void onSuccess(Object result) {
                voipRestHandler.modifyNetMeetingReservation(yyVoipRecoredDetail, yyimCallBack);
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errCode, String errMessage) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(3029, errMessage);
                }
            }
        });
    }

}
