/*
 * Keeps one long-lived JUMP connection for the IM SDK. It builds that connection from saved server
 * settings, connects, and logs in with a stored token or anonymously. It also tunes the heartbeat
 * from ping results and network type, and reconnects on a background thread after drops.
 * connectSync is the entry point: it fetches a token, then calls connect, then login or
 * loginAnonymously, while createConnection attaches the ping manager, network handler and
 * listeners to each new connection. One reentrant connectLock guards the connection reference and
 * the ConnectState field, which listeners, the network handler and the reconnect thread all write,
 * and the enum order is compared to turn away overlapping attempts. Reconnection and
 * checkConnection act only between init and release.
 */
package com.galnovex.sns.im.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.manager.voip.YYIMVoipManage;
import com.galnovex.sns.im.exception.YYIMAuthenException;
import com.galnovex.sns.im.exception.YYIMConnectException;
import com.galnovex.sns.im.exception.YYIMException;
import com.galnovex.sns.im.exception.YYIMIllegalAppStateException;
import com.galnovex.sns.im.exception.YYIMTokenException;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.CommonConstants;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.net.INetworkListener;
import com.galnovex.sns.im.util.net.YMNetworkUtil;
import com.galnovex.sns.im.util.net.YYIMNetManager;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jump.ConnectionConfiguration;
import org.jump.ConnectionListener;
import org.jump.JUMPConfiguration;
import org.jump.JUMPConnection;
import org.jump.JUMPException;
import org.jump.PingFailedListener;
import org.jump.PingManager;
import org.jump.proxy.ProxyInfo;
import org.jump.tcp.JUMPTCPConnection;

/**
 * JUMP连接管理类
 */
public class JUMPManager {
    private static final String TAG = JUMPManager.class.getSimpleName();

    /**
     * Reply timeout in milliseconds (30 000 ms), installed process-wide by initConnectionConfig
     * through JUMPConfiguration.setDefaultPacketReplyTimeout.
     */
    public static final int PACKET_TIMEOUT = 30 * 1000;

    /**
     * ping服务默认的时间
     */
    public static final int DEFAULT_PING_INTERVAL = 30;
    /**
     * 修改后的ping时间间隔，当出现超时后修改时间间隔
     */
    public static final int DEFAULT_MODEFIY_PING_INTERVAL = 5;

    /**
     * ping服务的最大时间，换言之ping的间隔时间不能比此更大
     */
    public static final int DEFAULT_MAX_PING_INTERVAL = 120;

    /**
     * ping服务的最小时间，换言之ping的间隔时间不能比此更小
     */
    public static final int DEFAULT_MIN_PING_INTERVAL = 30;

    /**
     * 当前得ping时间
     */
    public int pingInterval = DEFAULT_MAX_PING_INTERVAL;

    /**
     * 最大的ping时间
     */
    public int maxPingInterval = DEFAULT_MAX_PING_INTERVAL;

    /**
     * 最小的ping时间
     */
    public int minPingInterval = DEFAULT_MIN_PING_INTERVAL;

    /**
     * ping 连续失败的次数
     */
    public static int DEFAULT_PING_FAILED_COUNT = 0;

    /**
     * 连续的ping成功的次数
     */
    public static int CONTINUOUS_PING_SUCCESS_COUNT = 0;

    /**
     * Listener supplied from outside through setChatConnectionListener. It is attached to each
     * connection made later in initConnectListener, and the reconnect thread's countdown reports
     * the seconds left to it; it is null until set.
     */
    private ConnectionListener chatConnectionListener = null;
    /**
     * Set by init and cleared first thing in release; the reconnect thread checks it every round
     * and every second of its wait, so clearing it ends that thread.
     */
    private static boolean isInited = false;
    /**
     * Reconnect rounds since the last reset; timeDelay reads and increments it to choose the wait
     * between rounds.
     */
    private int attempts = 0;// 失败次数
    /**
     * At most one live thread is kept: startReconnectionThread checks isAlive under reConnectLock
     * before making another, and release interrupts it.
     */
    private Thread reconnectionThread = null;
    /**
     * Guards connection and state. It must be reentrant because code holding it calls isConnected,
     * isAuthenticated, createConnection and initPingManager, which all lock it again.
     */
    private Lock connectLock;
    /**
     * Serialises only startReconnectionThread, so two callers cannot both see no live thread and
     * each start one.
     */
    private Lock reConnectLock;
    /**
     * Alarm delay in milliseconds for startDemonAlarm: 300000 ms is five minutes.
     */
    private final long DEFAULT_KEEP_ALIVE_TIME = 300000;
    /**
     * True after init and release; connectSync sets it false once a token arrives, and
     * checkConnection only reconnects while it is false.
     */
    private boolean isKeepAliveStop = true;
    /**
     * Working account shared by all calls; login turns it into the full id through
     * JUMPHelper.getFullId.
     */
    private static String account;
    /**
     * Last known phase, written by listeners, the network handler and connectSync; it can lag the
     * socket, which is why getState corrects it first.
     */
    private ConnectState state = ConnectState.disconnect;

    /**
     * Declaration order is part of the logic: connectSync, connect, login and verifyConnectState
     * compare ordinal() values, so inserting a constant shifts every guard.
     */
    public enum ConnectState {
        disconnect, connecting, connected, authed, collectDataStart, collectDataEnd;
    }

    /**
     * The value is reconciled against the live connection first, so a caller can see connected or
     * authed even when no listener callback has updated state yet.
     */
    public ConnectState getState() {
        verifyConnectState();
        return state;
    };

    /**
     * 根据连接的实际状态校正state
     */
    private void verifyConnectState() {
        try {
            connectLock.lock();
            try {
                // Each call raises state by at most one branch. Example: state disconnect with an
                // authenticated socket becomes connected here, and only a later call reaches the
                // else-if and sets authed.
                if (null != connection && connection.isConnected() && state.ordinal() < ConnectState.connected.ordinal()) {
                    state = ConnectState.connected;
                } else if (null != connection && connection.isAuthenticated() && state.ordinal() < ConnectState.authed.ordinal()) {
                    state = ConnectState.authed;
                } else if (!YMNetworkUtil.isNetworkAvailable(YYIMChat.getInstance().getAppContext())) {
                    state = ConnectState.disconnect;
                }
            } catch (Exception e) {
                // If querying the connection throws, state is reset only when the reference is
                // null; otherwise the stale value stays.
                if (null == connection) {
                    state = ConnectState.disconnect;
                }
            }
        } finally {
            connectLock.unlock();
        }
    }

    /**
     * Overrides state without any check; this changes whether connectSync, connect and login
     * proceed or return early.
     */
    public void setState(ConnectState state) {
        try {
            connectLock.lock();
            this.state = state;
        } finally {
            connectLock.unlock();
        }
    }

    public static boolean isInited() {
        return isInited;
    }

    private static String getWorkingAccount() {
        return account;
    }

    private static void setWorkingAccount(String account) {
        JUMPManager.account = account;
    }

    /**
     * False for null or empty input, true only when the text equals the account recorded by init.
     */
    public static boolean isAccountWorking(String account) {
        return !TextUtils.isEmpty(account) && account.equals(getWorkingAccount());
    }

    /**
     * Replaced by connect, set to null by release and by connectionClosedOnError for unclassified
     * errors; callers of getConnection must expect null.
     */
    private JUMPConnection connection;
    /**
     * Built once by initConnectionConfig and reused; release nulls it so the next connection
     * rereads server settings.
     */
    private ConnectionConfiguration connectionConfig;
    /**
     * 连接监听,由jumpManager维护
     */
    private JumpConnectionListener connectionListener;

    /** 网络切换的支持类 */
    private JumpNetworkChangeHandler networkChangeHandler;

    /**
     * Eager singleton, so both locks exist before any method can run.
     */
    private static JUMPManager instance = new JUMPManager();

    public static JUMPManager getInstance() {
        return instance;
    }

    /**
     * Stored as a preference: connectSync writes true after a successful login and release writes
     * false.
     */
    public void setIfEverLoginSuccess(boolean ifEverLoginSuccess) {
        YYIMPreferenceConfig.getInstance().setBoolean("IS_EVER_LOGIN_SUCCESS", ifEverLoginSuccess);
    }

    public boolean ifEverLoginSuccess() {
        return true;
    }

    /**
     * Both locks are created here because every state-changing method relies on them.
     */
    private JUMPManager() {
        YYIMLogger.d(TAG, "JUMPManager init");
        connectLock = new ReentrantLock();
        reConnectLock = new ReentrantLock();
    }

    /**
     * 初始化JUMP SDK
     */
    public void init(String account) {
        // Example: after init("a"), init("b") throws YYIMIllegalAppStateException, while init("a")
        // again passes both checks and changes nothing.
        if (JUMPManager.isInited() && !isAccountWorking(account)) {
            throw new YYIMIllegalAppStateException("JumpManager has inited!");
        }
        // The first init records the account and leaves keep-alive stopped until connectSync
        // obtains a token.
        if (!JUMPManager.isInited()) {
            setWorkingAccount(account);
            JUMPManager.isInited = true;
            isKeepAliveStop = true;
        }
    }

    /**
     * 检测长连接是否存在
     */
    public void checkConnection() {
        // Runs on the shared pool so the caller is not blocked by the connect and login that may
        // follow.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                YYIMLogger.d(TAG, "checkConnection start");
                if (JUMPManager.isInited() && !isKeepAliveStop && !isConnected()
                        && YMNetworkUtil.isNetworkConnected(YYIMChat.getInstance().getAppContext())) {
                    YYIMLogger.d(TAG, "checkConnection work");
                    // Passing true means a failure here does not start the reconnect thread from
                    // connectSync (see its !retryGetToken check).
                    connectSync(true, null);
                }
            }
        });
    }

    /**
     * 启动守护服务的闹钟
     */
    public void startDemonAlarm(Context c, int requestCode) {
        // Schedules one broadcast of the daemon alarm action, carrying requestCode as the "id"
        // extra, five minutes from now.
        AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent("YYIM_JUMP_CONNECTION_DEAMON_ALARM");
        i.putExtra("id", requestCode);
        // FLAG_CANCEL_CURRENT cancels any earlier pending broadcast with the same requestCode, so
        // repeated calls keep only the newest alarm.
        PendingIntent operation = PendingIntent.getBroadcast(c, requestCode, i, PendingIntent.FLAG_CANCEL_CURRENT);
        long trigger = System.currentTimeMillis() + DEFAULT_KEEP_ALIVE_TIME;
        // From API 19 AlarmManager.set may be delivered inexactly, so setWindow with a zero-length
        // window is used there to keep the trigger time.
        if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setWindow(AlarmManager.RTC_WAKEUP, trigger, 0, operation);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, trigger, operation);
        }
    }

    /**
     * 释放JUMP SDK内部数据。这个方法释放后，需要重新调用init进行初始化使用
     */
    public void release() {
        // Flags are cleared before anything else so the reconnect thread and checkConnection stop
        // acting while teardown runs.
        if (JUMPManager.isInited()) {
            try {
                YYIMLogger.d(TAG, "im release");
                JUMPManager.isInited = false;
                isKeepAliveStop = true;
                try {
                    connectLock.lock();
                    state = ConnectState.disconnect;
                    setIfEverLoginSuccess(false);
                    if (connection != null) {
                        // 关闭心跳
                        PingManager.getInstanceFor(connection).setPingInterval(-1);
                    }

                    // 移除网络变化的广播监听处理
                    YYIMNetManager.getInstance().unregisterHandlerAndStop(networkChangeHandler);

                    // Listeners are detached before the disconnect further down, so close
                    // callbacks raised by that disconnect do not reach them.
                    if (connection != null) {
                        connection.removeConnectionListener(connectionListener);
                        connection.removeConnectionListener(chatConnectionListener);
                    }
                    // 清空线程池
                    CommonThreadPoolExecutor.destroy();
                    // The interrupt makes the thread's Thread.sleep throw InterruptedException,
                    // which ends its run method.
                    if (reconnectionThread != null) {
                        // 尝试结束当前的重连线程
                        reconnectionThread.interrupt();
                    }

                    // 断开连接
                    if (connection != null) {
                        connection.disconnect();
                    }
                } finally {
                    connectLock.unlock();
                }

                if (Class.forName("com.galnovex.sns.im.core.manager.voip.YYIMVoipManage") != null) {
                    // 取消语音呼叫注册
                    YYIMVoipManage.getInstance().release();
                }

                //清理通知
                YYIMNotifier.getInstance().release();

            } catch (Exception e) {
                // A failure anywhere in teardown is only logged; the finally block below still
                // drops the connection and its config.
                YYIMLogger.d(TAG, e);
            } finally {
                // With both references null, the next createConnection builds a new configuration
                // and connection from current settings.
                try {
                    connectLock.lock();
                    connectionConfig = null;
                    connection = null;
                } finally {
                    connectLock.unlock();
                }
            }
        }
    }

    /**
     * 初始化连接参数
     */
    private void initConnectionConfig() {
        // The port string goes through Integer.valueOf; a non-numeric port throws
        // NumberFormatException, which createConnection catches and logs, leaving connection null
        // so connect reports failure.
        if (connectionConfig == null) {
            YYIMSettings ymSetting = YYIMChatManager.getInstance().getYmSettings();
            String host = ymSetting.getImServer();
            String port = ymSetting.getImServerPort();
            String service = ymSetting.getImServerName();
            // The settings flag selects between a configuration built with ProxyInfo.forSSLProxy()
            // and a plain one.
            if (ymSetting.isSLLConnect()) {
                // 构建SSL代理
                connectionConfig = new ConnectionConfiguration(host, Integer.valueOf(port), service, ProxyInfo.forSSLProxy());
            } else {
                // 非SSL代理
                connectionConfig = new ConnectionConfiguration(host, Integer.valueOf(port), service);
            }
            connectionConfig.setSendPresence(true);
            // The 30-second reply timeout is set as the library default, so it applies to every
            // packet, not just this configuration.
            JUMPConfiguration.setDefaultPacketReplyTimeout(PACKET_TIMEOUT);
        }
    }

    /**
     * 设定IM基础心跳的频率
     * 
     * @param netState
     */
    private void reSetBasePing(YMNetworkUtil.NetType netState) {
        // The first locked block only checks preconditions: after release, or before any
        // connection exists, nothing is changed.
        try {
            connectLock.lock();
            if (!isInited) {
                return;
            }
            if (connection == null) {
                return;
            }
        } finally {
            connectLock.unlock();
        }
        // Bounds return to their defaults. Wi-Fi gets a 15-second base and any other network type
        // 45 seconds; pingSuccess later grows this base.
        minPingInterval = DEFAULT_MIN_PING_INTERVAL;
        maxPingInterval = DEFAULT_MAX_PING_INTERVAL;
        if (YMNetworkUtil.NetType.WIFI.equals(netState)) {
            pingInterval = 15;
        } else {
            pingInterval = 45;
        }
        try {
            connectLock.lock();
            if (connection != null) {
                PingManager.getInstanceFor(connection).setPingInterval(pingInterval);
            }
        } catch (Exception e) {
            YYIMLogger.d(TAG, "reSetBasePing", e);
        } finally {
            connectLock.unlock();
        }
    }

    /**
     * 初始化心跳监听的信息
     */
    private void initPingManager() {

        // Called from initConnectListener while createConnection already holds connectLock; the
        // reentrant lock allows the nested lock.
        try {
            connectLock.lock();
            // With no connection to attach a heartbeat to, recovery is handed to the reconnect
            // thread.
            if (connection == null) {
                YYIMLogger.d(TAG, "initPingManager connection is null");
                startReconnectionThread();
                return;
            }
            try {
                // Old listeners are cleared first so each connection carries exactly the one
                // adaptive listener registered below.
                PingManager.getInstanceFor(connection).clearPingListener();
                PingManager.getInstanceFor(connection).setPingInterval(pingInterval);
                // Failures switch to 5-second probes. The count goes 0 to 5 over five failures,
                // and the sixth consecutive failure disconnects, broadcasts and starts
                // reconnection. A failure does not reset the success count.
                PingManager.getInstanceFor(connection).registerPingListener(new PingFailedListener() {
                    /**
                     * ping失败回调
                     */
                    @Override
                    public void pingFailed() {
                        // 时间设为30秒，尝试检测真实的长连接状态
                        pingInterval = DEFAULT_PING_INTERVAL;
                        YYIMLogger.d(TAG, "ping failed");
                        if (DEFAULT_PING_FAILED_COUNT >= 5) {
                            try {
                                connectLock.lock();
                                // 当ping失败达到5次之后，直接断开连接
                                try {
                                    if (connection != null) {
                                        connection.disconnect();
                                    }
                                } catch (JUMPException.NotConnectedException e) {

                                }
                                state = ConnectState.disconnect;
                            } finally {
                                connectLock.unlock();
                            }
                            // The broadcast and reconnect start happen after the lock is released.
                            YYIMChat.getInstance().getAppContext().sendBroadcast(new Intent(CommonConstants.JUMP_DISCONNECT));
                            startReconnectionThread();
                            if (connection != null) {
                                PingManager.getInstanceFor(connection).setPingInterval(pingInterval);
                            }
                            // Resetting the count lets the next connection tolerate another five
                            // failures before forcing a disconnect.
                            DEFAULT_PING_FAILED_COUNT = 0;
                        } else {
                            // Below the threshold the heartbeat is tightened to
                            // DEFAULT_MODEFIY_PING_INTERVAL (5 s) to confirm the link quickly.
                            ++DEFAULT_PING_FAILED_COUNT;
                            if (connection != null) {
                                PingManager.getInstanceFor(connection).setPingInterval(DEFAULT_MODEFIY_PING_INTERVAL);
                            }
                        }
                    }

                    /**
                     * Ping成功回调监听
                     */
                    @Override
                    public void pingSuccess() {
                        // Any success ends the failure streak, so only consecutive failures reach
                        // the disconnect threshold.
                        DEFAULT_PING_FAILED_COUNT = 0;
                        YYIMLogger.d(TAG, "ping Success");
                        // The first raise comes on the sixth success and each later one every
                        // fifth, because the count restarts at 0 and is then incremented. Example
                        // on Wi-Fi: 15 becomes 20, then 25, up to the 120 cap, and minPingInterval
                        // records the value before each raise.
                        if (CONTINUOUS_PING_SUCCESS_COUNT >= 5) {
                            int lastPing = pingInterval;
                            pingInterval += DEFAULT_MODEFIY_PING_INTERVAL;
                            if (pingInterval > maxPingInterval) {
                                pingInterval = maxPingInterval;
                            }
                            minPingInterval = lastPing;
                            CONTINUOUS_PING_SUCCESS_COUNT = 0;
                        }
                        try {
                            connectLock.lock();
                            if (connection != null) {
                                PingManager.getInstanceFor(connection).setPingInterval(pingInterval);
                            }
                        } finally {
                            connectLock.unlock();
                        }
                        ++CONTINUOUS_PING_SUCCESS_COUNT;
                    }
                });
            } catch (Exception e) {
                YYIMLogger.d(TAG, "initPingManager", e);
            }
        } finally {
            connectLock.unlock();
        }
    }

    /**
     * 连接服务器
     */
    public void connectSync(boolean retryGetToken, final YYIMCallBack callback) {
        YYIMLogger.d(TAG, "connection connect sync!" + Thread.currentThread().getId());
        // A fully authenticated connection reports success at once, without fetching a token.
        if (isConnected() && isAuthenticated()) {
            YYIMLogger.d(TAG, "connection is already authenticated!");
            if (null != callback) {
                callback.onSuccess(null);
            }
        } else {
            try {
                connectLock.lock();
                // Any state above disconnect counts as an attempt already under way or finished,
                // so this call returns and the callback is not invoked.
                if (state.ordinal() > ConnectState.disconnect.ordinal()) {
                    YYIMLogger.d(TAG, "other reconnection is working!");
                    return;
                }
            } finally {
                connectLock.unlock();
            }
            // State moves to connecting only when the network is available; offline, state stays
            // disconnect and the token fetch still runs.
            if (YMNetworkUtil.isNetworkAvailable(YYIMChat.getInstance().getAppContext())) {
                YYIMChat.getInstance().getAppContext().sendBroadcast(new Intent(CommonConstants.JUMP_WILL_CONNECT));
                try {
                    connectLock.lock();
                    state = ConnectState.connecting;
                } finally {
                    connectLock.unlock();
                }
            }
            // The retry flag is passed to getToken, and here it also decides whether a failure
            // starts the reconnect thread.
            YYIMSessionManager.getInstance().getToken(retryGetToken, new YYIMCallBack<String>() {
                @Override
                public void onSuccess(String token) {
                    try {
                        // Marking keep-alive active lets checkConnection retry from now on.
                        isKeepAliveStop = false;
                        // connect can return without connecting when state is already past
                        // connecting; the isConnected check turns that into a
                        // YYIMConnectException.
                        connect();
                        if (!isConnected()) {
                            YYIMLogger.d(TAG, "connection is not connected as expected");
                            throw new YYIMConnectException("connection is not connected as expected");
                        } else {
                            if (YYIMSessionManager.getInstance().isAnonymous()) {
                                loginAnonymously();
                            } else {
                                login();
                            }
                            setIfEverLoginSuccess(true);
                            if (null != callback) {
                                callback.onSuccess(null);
                            }
                        }
                    } catch (YYIMException e) {
                        YYIMLogger.e(TAG, "connectSync faild!", e);
                        YYIMChat.getInstance().getAppContext().sendBroadcast(new Intent(CommonConstants.JUMP_DISCONNECT));
                        try {
                            connectLock.lock();
                            state = ConnectState.disconnect;
                        } finally {
                            connectLock.unlock();
                        }
                        // The reconnect thread calls with true through reconnectSync, so failures
                        // inside its loop do not start another thread.
                        if (!retryGetToken) {
                            startReconnectionThread();
                        }
                        // Callback codes by exception type: YYIMConnectException gives 4004,
                        // YYIMTokenException gives 4003, and any other YYIMException gives 4001.
                        if (e instanceof YYIMConnectException) {//连接异常
                            if (null != callback) {
                                callback.onError(4004, e.getMessage());
                            }
                        } else if (e instanceof YYIMTokenException) {//token异常
                            if (null != callback) {
                                callback.onError(4003, e.getMessage());
                            }
                        } else {
                            if (null != callback) {
                                callback.onError(4001, e.getMessage());
                            }
                        }
                    }
                }

                @Override
                public void onError(int code, String error) {
                    // A token failure broadcasts the disconnect and resets state but does not
                    // start the reconnect thread.
                    YYIMChat.getInstance().getAppContext().sendBroadcast(new Intent(CommonConstants.JUMP_DISCONNECT));
                    try {
                        connectLock.lock();
                        state = ConnectState.disconnect;
                    } finally {
                        connectLock.unlock();
                    }
                    if (null != callback) {
                        callback.onError(code, error);
                    }
                }

                @Override
                public void onProgress(int progress, String status) {
                    if (null != callback) {
                        callback.onProgress(progress, status);
                    }
                }
            });
        }
    }

    /**
     * 连接服务器
     * 
     * @throws YYIMConnectException
     */
    private void connect() throws YYIMConnectException {
        // The whole replace-and-connect sequence runs under connectLock, so other users of the
        // lock never see a half-built connection.
        try {
            connectLock.lock();
            // Returns quietly when state is connected or later; connectSync checks isConnected
            // afterwards.
            if (state.ordinal() > ConnectState.connecting.ordinal()) {
                YYIMLogger.d(TAG, "other reconnection is connecting!");
                return;
            }
            YYIMLogger.d(TAG, "connection connect!" + Thread.currentThread().getId());
            // 连接前先断开并置空旧的连接
            if (connection != null) {
                // If disconnect throws, the reference is not nulled, so createConnection returns
                // early and the old connection object is reused.
                try {
                    connection.disconnect();
                    connection = null;
                } catch (Exception e) {

                }
            }
            // 新建连接参数配置项初始化
            createConnection();

            // 容错：连接创建失败
            if (connection == null) {
                YYIMLogger.d(TAG, "create connection failure");
                throw new YYIMConnectException("连接服务器失败");
            }
            // A reused connection that is still connected counts as success without calling
            // connect again.
            if (isConnected()) {
                YYIMLogger.d(TAG, "connection connect success!");
                return;
            }
            try {
                connection.connect();
            }
            // 连接抛出错误
            catch (Exception e) {
                YYIMLogger.e(TAG, "connection connect failure!", e);
                // Offline failures get a network message; otherwise the library's message is kept,
                // or a generic one when it is empty.
                if (!YMNetworkUtil.isNetworkAvailable(YYIMChat.getInstance().getAppContext())) {
                    throw new YYIMConnectException("网络不通，请检查您的设置");
                }
                throw new YYIMConnectException(TextUtils.isEmpty(e.getMessage()) ? "连接服务器失败" : e.getMessage());
            }
        } finally {
            connectLock.unlock();
        }
    }

    /**
     * 设置用户聊天中的连接监听器
     * 
     * @param listener
     */
    public void setChatConnectionListener(ConnectionListener listener) {
        this.chatConnectionListener = listener;
        // Added to the current connection if one exists; later connections add it on creation.
        if (connection != null) {
            connection.addConnectionListener(this.chatConnectionListener);
        }
    }

    /**
     * 匿名登录
     * 
     * @throws YYIMException
     */
    private void loginAnonymously() throws YYIMException {
        // Unlike login, there is no state guard here, and a missing connection is created before
        // the check.
        try {
            connectLock.lock();
            YYIMLogger.d(TAG, "XMPPManager login!" + Thread.currentThread().getId());
            if (connection == null) {
                createConnection();
            }
            if (isAuthenticated()) {
                YYIMLogger.d(TAG, "connection is authenticated!");
            } else if (!isConnected()) {
                YYIMLogger.d(TAG, "connection is not connected as expected!");
                throw new YYIMConnectException("connection is not connected as expected!");
            } else {
                try {
                    connection.loginAnonymously();
                    YYIMLogger.d(TAG, "login success!" + Thread.currentThread().getId() + "  " + hashCode());
                } catch (Exception e) {
                    throw new YYIMException(e);
                }
            }
        } finally {
            connectLock.unlock();
        }
        // afterLogin runs outside the lock, after both a fresh login and an already-authenticated
        // connection.
        YYIMChatManager.getInstance().afterLogin();
    }

    /***
     * 使用token登录，token缺失、连接断开或认证失败时抛出异常
     * 
     * @throws YYIMException
     */
    private void login() throws YYIMException {
        try {
            connectLock.lock();
            // State past connected means authentication is already done or in progress, so login
            // returns and afterLogin is skipped.
            if (state.ordinal() > ConnectState.connected.ordinal()) {
                YYIMLogger.d(TAG, "other reconnection is connecting!");
                return;
            }
            YYIMLogger.d(TAG, "XMPPManager login!" + Thread.currentThread().getId());
            // The return inside try also skips afterLogin, since that call sits after the finally
            // block.
            if (connection == null) {// 不应该出现的情况
                YYIMLogger.d(TAG, "connect is null");
                return;
            }
            if (isAuthenticated()) {
                YYIMLogger.d(TAG, "connection is authenticated!");
            } else {
                // An empty stored token becomes YYIMTokenException, which connectSync reports as
                // 4003.
                String token = YYIMPreferenceConfig.getInstance().getString("TOKEN", "");
                if (TextUtils.isEmpty(token)) {
                    throw new YYIMTokenException("token 保存失败");
                }

                if (!isConnected()) {
                    YYIMLogger.d(TAG, "connection is not connected as expected!");
                    throw new YYIMConnectException("连接失败");
                }
                try {
                    // The device resource from settings is sent as the login resource next to the
                    // full account id and token.
                    String login_account = JUMPHelper.getFullId(account);
                    YYIMLogger.d(TAG, "account : " + login_account);
                    YYIMLogger.d(TAG, "token :***");
                    String expiration = YYIMPreferenceConfig.getInstance().getString("EXPIRATION", "");
                    YYIMLogger.d(TAG, "exception" + expiration);
                    connection.login(login_account, token, YYIMSettings.getInstance().getDeviceResource());
                    YYIMLogger.d(TAG, "login success!" + Thread.currentThread().getId() + "  " + hashCode());
                } catch (JUMPException.AlreadyLoggedInException e) {
                    YYIMLogger.d(TAG, "already login!", e);
                } catch (Exception e) {
                    YYIMLogger.e(TAG, "login failed!", e);
                    // Messages containing "4010" or "authentication error" are replaced with a
                    // fixed credential message; other failures keep their own text.
                    if (null != e.getMessage() && (e.getMessage().contains("4010") || e.getMessage().contains("authentication error"))) {
                        YYIMLogger.d(TAG, "token :***" + " expiration:"
                                + YYIMPreferenceConfig.getInstance().getString("EXPIRATION", "0"));
                        throw new YYIMAuthenException("用户名或密码错误");
                    }
                    throw new YYIMAuthenException(TextUtils.isEmpty(e.getMessage()) ? "认证错误" : e.getMessage());
                }
            }
        } finally {
            connectLock.unlock();
        }
        YYIMChatManager.getInstance().afterLogin();
    }

    /**
     * 配置连接参数，包括网络监听
     */
    private void createConnection() {
        // Settings are prepared outside the lock; the connection itself is created under it, and
        // an existing connection is kept untouched.
        try {
            initConnectionConfig();
            try {
                connectLock.lock();
                if (connection != null) {
                    return;
                }
                connection = new JUMPTCPConnection(connectionConfig);
                YYIMLogger.v(TAG, "current connection is " + connection.hashCode());
                // Listeners are wired while connectLock is still held, before connect calls
                // connection.connect(), so this connection's connected and authenticated callbacks
                // reach them.
                initConnectListener();
            } finally {
                connectLock.unlock();
            }
        } catch (Exception e) {
            // On failure any connection is disconnected, but the reference is not cleared here.
            YYIMLogger.d(TAG, "createConnection", e);
            try {
                connectLock.lock();
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e1) {

            } finally {
                connectLock.unlock();
            }
        }

    }

    /**
     * 初始化连接配置
     */
    private void initConnectListener() {
        // Order: heartbeat first, then the network handler, then the chat and roster managers,
        // then the connection listeners.
        YYIMLogger.d(TAG, "init connect Listener");
        // 配置心跳
        initPingManager();
        // 注册监听数据网络状态变化的监听类
        // The new handler is registered before the old one goes, so the receiver stays registered.
        JumpNetworkChangeHandler oldHandler = networkChangeHandler;
        networkChangeHandler = new JumpNetworkChangeHandler();
        YYIMNetManager.getInstance().registerHandlerAndRun(networkChangeHandler);
        YYIMNetManager.getInstance().unregisterHandlerAndStop(oldHandler);

        // Chat and roster managers are initialised again for each new connection.
        YYIMChatManager.getInstance().init();
        YYIMRosterManager.getInstance().init();
        // 设定连接监听
        connectionListener = new JumpConnectionListener();
        // 添加连接监听
        try {
            // The listener instance made just above is attached together with the outside
            // listener, so release can later remove both.
            connectLock.lock();
            if (connection != null) {
                connection.addConnectionListener(connectionListener);
                connection.addConnectionListener(chatConnectionListener);
            }
        } finally {
            connectLock.unlock();
        }

    }

    /**
     * Always asks for a token retry, so failures inside the reconnect loop stay in that loop
     * instead of starting another thread.
     */
    private void reconnectSync(YYIMCallBack<String> callback) throws YYIMException {
        YYIMLogger.d(TAG, "try to reconnectSync");
        connectSync(true, callback);
    }

    /**
     * 获取当前JUMP的连接
     */
    public JUMPConnection getConnection() {
        // Returns the raw reference without locking; it can be null before connecting, after
        // release or after an error close.
        return connection;
    }

    /**
     * 返回用户连接是否认证通过
     * 
     * @return boolean
     */
    public boolean isAuthenticated() {
        // Locking keeps the check consistent with connect replacing the connection; a null
        // connection reads as false.
        try {
            connectLock.lock();
            if (connection != null && connection.isAuthenticated()) {
                return true;
            }
        } finally {
            connectLock.unlock();
        }
        return false;
    }

    /**
     * 是否已经连接上
     * 
     * @return boolean
     */
    public boolean isConnected() {
        try {
            connectLock.lock();
            if (null != connection && connection.isConnected()) {
                return true;
            }
        } finally {
            connectLock.unlock();
        }
        return false;
    }

    /**
     * 重置尝试重连多少次
     */
    private void resetAttempts() {
        // Also called when a thread is already running, so a new trigger restarts the backoff at
        // the short delay.
        this.attempts = 0;
    }

    /**
     * 尝试重连时间间隔
     * 
     * @return int
     */
    private int timeDelay() {
        // Example: rounds 1 to 9 wait 10 seconds; from round 10 on the wait is 30 seconds.
        ++attempts;
        if (attempts > 9) {
            return 30;
        }
        return 10;
    }

    /**
     * 断线后重连 新建线程第一次马上就去连接，失败后才间隔
     */
    public void startReconnectionThread() {
        reConnectLock.lock();
        try {
            if (JUMPManager.isInited() && ifEverLoginSuccess()) {

                // 避免多次开启重新连接线程
                if (reconnectionThread != null && reconnectionThread.isAlive()) {
                    // A live thread is kept; only its backoff is reset before returning.
                    resetAttempts();
                    if (reconnectionThread != null) {
                        YYIMLogger.d(TAG, "reconnectionThread isAlive : " + reconnectionThread.isAlive());
                    } else {
                        YYIMLogger.d(TAG, "reconnectionThread is null");
                    }
                    return;
                }
                YYIMLogger.d(TAG, "start reconnectionThread()");

                resetAttempts();
                // Each round tries to connect at once, then waits up to timeDelay seconds in
                // one-second steps, leaving early when a connection appears.
                reconnectionThread = new Thread() {
                    @Override
                    public void run() {
                        YYIMLogger.d(TAG, "isConnected :" + isConnected());
                        YYIMLogger.d(TAG, "interrupted :" + interrupted());

                        // 当不是连接的情况，而且线程也不是interrupt的情况下进入
                        while (!isConnected() && !interrupted()) {
                            YYIMLogger.d(TAG, "reconnectionThread() work " + hashCode() + "");
                            // Stops the loop once release has cleared the init flag.
                            if (!JUMPManager.isInited()) {
                                break;
                            }
                            try {
                                // Offline rounds skip the attempt but still wait and count toward
                                // the backoff.
                                if (YMNetworkUtil.isNetworkAvailable(YYIMChat.getInstance().getAppContext())) {
                                    reconnectSync(null);
                                } else {
                                    YYIMLogger.d(TAG, "no data connection!");
                                }
                            } catch (YYIMException e) {
                                YYIMLogger.d(TAG, e);
                            }
                            // The outside listener gets the seconds left after each tick, e.g. 9,
                            // 8, down to 0 for a 10-second wait.
                            int time = timeDelay();
                            while (!isConnected() && time > 0) {
                                try {
                                    if (JUMPManager.isInited()) {
                                        Thread.sleep(1000);
                                        time--;
                                        if (null != chatConnectionListener) {
                                            chatConnectionListener.reconnectingIn(time);
                                        }
                                    } else {
                                        // A release during the wait ends the thread instead of
                                        // finishing the countdown.
                                        return;
                                    }
                                } catch (InterruptedException e) {
                                    YYIMLogger.d(TAG, e);
                                    return;
                                }
                            }
                        }
                    }
                };
                // As a daemon thread it does not keep the process alive on its own.
                reconnectionThread.setDaemon(true);
                reconnectionThread.start();
            } else {
                YYIMLogger.d(TAG, "sdk isInited : " + JUMPManager.isInited());
            }
        } finally {
            reConnectLock.unlock();
        }
    }

    /**
     * 此类主要用于通知JUMP，当前网络环境，供于调整心跳
     */
    private class JumpNetworkChangeHandler implements INetworkListener {
        @Override
        public void onConnect(YMNetworkUtil.NetType netState) {
            YYIMLogger.d(TAG, "work connect!");
            // 按网络类型重设心跳
            reSetBasePing(netState);
            YYIMLogger.d(TAG, "net work change to connect,startReconnectionThread");
            // Forcing disconnect lets connectSync's guard pass, even if state was left at
            // connecting or above by an earlier attempt.
            try {
                connectLock.lock();
                state = ConnectState.disconnect;
            } finally {
                connectLock.unlock();
            }
            startReconnectionThread();
        }

        @Override
        public void onDisConnect() {
            YYIMLogger.d(TAG, "net work disconnect!");
            // The heartbeat is stopped and the socket closed under the lock, and state is set to
            // disconnect. No reconnect is started here; onConnect does that when the network
            // returns.
            try {
                connectLock.lock();
                state = ConnectState.disconnect;
                try {
                    if (connection != null) {
                        PingManager.getInstanceFor(connection).setPingInterval(-1);
                    }
                    if (isConnected()) {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    YYIMLogger.v(e);
                }
            } finally {
                connectLock.unlock();
            }
        }
    }

    /**
     * 用户长连接处理类
     */
    private class JumpConnectionListener implements ConnectionListener {

        /**
         * tcp连接成功，发送广播
         */
        @Override
        public void connected(JUMPConnection connection) {
            // Broadcasts the connected action, then records the connected phase that connect and
            // login guards read.
            YYIMChat.getInstance().getAppContext().sendBroadcast(new Intent(CommonConstants.JUMP_CONNECTED));
            try {
                connectLock.lock();
                state = ConnectState.connected;
            } finally {
                connectLock.unlock();
            }
        }

        /**
         * 认证成功,发送广播
         */
        @Override
        public void authenticated(JUMPConnection connection) {
            // Moves state to authed, which makes later login and connectSync calls return early.
            YYIMChat.getInstance().getAppContext().sendBroadcast(new Intent(CommonConstants.JUMP_AUTHED));
            try {
                connectLock.lock();
                state = ConnectState.authed;
            } finally {
                connectLock.unlock();
            }
        }

        /**
         * 断开连接
         */
        @Override
        public void connectionClosed() {
            // The connection reference is kept; the next connect disconnects and replaces it.
            YYIMLogger.d(TAG, "connection closed!");
            YYIMChat.getInstance().getAppContext().sendBroadcast(new Intent(CommonConstants.JUMP_DISCONNECT));
            try {
                connectLock.lock();
                state = ConnectState.disconnect;
            } finally {
                connectLock.unlock();
            }
            startReconnectionThread();
        }

        /**
         * 异常断开连接
         */
        @Override
        public void connectionClosedOnError(Exception e) {

            // State is reset and the disconnect broadcast sent before the error is classified.
            try {
                connectLock.lock();
                YYIMLogger.v(TAG, "current connection is " + (connection != null ? String.valueOf(connection.hashCode()) : "null"));
                YYIMLogger.d(TAG, "connection closed on error!", e);
                state = ConnectState.disconnect;
            } finally {
                connectLock.unlock();
            }
            Intent intent = new Intent(CommonConstants.JUMP_DISCONNECT);
            YYIMChat.getInstance().getAppContext().sendBroadcast(intent);
            // Codes 409, 4010 and 4011 each call simpleLogout and broadcast their own action with
            // the message and code; none of them starts reconnection.
            if ((e instanceof JUMPException && ((JUMPException) e).getCode() == 409)) {        //用户多地登录
                YYIMLogger.d(TAG, "connection conflict");
                YYIMChatManager.getInstance().simpleLogout();
                Intent intent2 = new Intent(CommonConstants.CONNECTION_CONFLICT);
                intent2.putExtra("message", e.getMessage());
                intent2.putExtra("code", ((JUMPException) e).getCode());
                YYIMChat.getInstance().getAppContext().sendBroadcast(intent2);
            } else if ((e instanceof JUMPException && ((JUMPException) e).getCode() == 4010)) {        //被踢
                YYIMLogger.d(TAG, "client kickout");
                YYIMChatManager.getInstance().simpleLogout();
                Intent intent3 = new Intent(CommonConstants.CONNECTION_KICK_OUT);
                intent3.putExtra("message", e.getMessage());
                intent3.putExtra("code", ((JUMPException) e).getCode());
                YYIMChat.getInstance().getAppContext().sendBroadcast(intent3);
            } else if ((e instanceof JUMPException && ((JUMPException) e).getCode() == 4011)) {        //密码已修改
                YYIMLogger.d(TAG, "update password");
                YYIMChatManager.getInstance().simpleLogout();
                Intent intent4 = new Intent(CommonConstants.CONNECTION_PASSWORD_UPDATE);
                intent4.putExtra("message", e.getMessage());
                intent4.putExtra("code", ((JUMPException) e).getCode());
                YYIMChat.getInstance().getAppContext().sendBroadcast(intent4);
            } else {
                // For any other error the reference is dropped so connect builds a fresh
                // connection, then the reconnect thread is started.
                try {
                    connectLock.lock();
                    // 长连接已经关闭,所以置空
                    connection = null;
                } finally {
                    connectLock.unlock();
                }
                startReconnectionThread();
            }
        }

        /**
         * Left empty: the countdown is driven by this class's reconnect thread, which reports it
         * to the outside listener.
         */
        @Override
        public void reconnectingIn(int seconds) {

        }

        @Override
        public void reconnectionSuccessful() {

        }

        @Override
        public void reconnectionFailed(Exception e) {
            // Only logged; retries are driven by the reconnect thread's own loop.
            YYIMLogger.d(TAG, "reconnection failed!", e);
        }
    }
}
