/*
 * Wraps the shared `engine`, turning its NTLS calls into public methods that rethrow
 * `SecurityEngineException` as `SecEngineException` with the same status, and builds an Android
 * VPN interface whose traffic is handed to an NTLS proxy module. The expected order is
 * `doPrepareForVpn` for user consent, then `openVpnService`, which starts the service and sets
 * `vpnService`, `vpnContext` and the callback. Next comes `createToVpn`, which connects, fetches
 * the address and route text, builds the interface and attaches its descriptor. `CloseTunnel`
 * undoes this: it closes the interface, stops the service and closes the tunnel handle.
 * `connectionHandle`, `vpnInterface`, `vpnService` and `isVpnStarted` are instance state shared by
 * these steps.
 */
package com.velrolor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.velrolor.api.NtlsVpnService;
import com.velrolor.api.SecEngineException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * `getInstance` hands out a single instance. Apart from `connectionHandle` and `instance`, none of
 * the fields below is volatile or guarded by a lock.
 */
public class SecurityEngineForNTLS extends SecurityEngineParent {
    /**
     * `ConnectNTLSServerEx` writes this field, and `createToVpn` resets it to 0 before
     * reconnecting, so 0 means no current handle there. Being volatile, it lets
     * `getLastConnectionHandle` on other threads see the latest value.
     */
    private volatile long connectionHandle;

    /**
     * @Description: NTLS连接断开时的回调
     */
    public NtlsServiceCallBack serviceCallBack;

    /**
     * @Description: VPN虚拟网卡的文件描述符
     */
    private ParcelFileDescriptor vpnInterface = null;

    /**
     * @Description: VpnService.Builder，负责VPN服务的创建和配置
     */
    private VpnService.Builder vpnBuilder = null;

    /**
     * `openVpnService` sets this field. `createToVpn` throws while it is null, and both
     * `CloseTunnel` overloads tear down the interface only when it is non-null.
     */
    private NtlsVpnService vpnService = null;

    /**
     * The context openVpnService started the service with; CloseTunnel stops it through this.
     */
    private Context vpnContext = null;

    /**
     * @Description: VPN是否启动的标志
     */
    private boolean isVpnStarted = false;


    /**
     * Returns the handle last stored by `ConnectNTLSServerEx`, or 0 after a reset in
     * `createToVpn`. Handles from `ConnectNTLSServer` are not reflected here.
     */
    public long getLastConnectionHandle() {
        return connectionHandle;
    }

    /**
     * Returns null without calling the engine only when both `chap` and `engine` are null.
     * Otherwise `chap` is passed through, and an engine failure is logged and rethrown with the
     * same status.
     */
    public String LoginSystemWithChap(String chap) throws SecEngineException {
        if ((chap == null) && (engine == null))
            return null;
        try {
            return engine.LoginSystemWithChap(chap);
        } catch (SecurityEngineException e) {
            SecEngineException e2 = new SecEngineException(e.getStatus());
            Log.e(tag, "LoginSystemWithChap", e2);
            throw e2;
        }
    }

    /**
     * Volatile so that the double-checked locking in `getInstance` never publishes a partially
     * constructed object to another thread.
     */
    private static volatile SecurityEngineForNTLS instance = null;

    /**
     * @Description: 单例模式
     */
    private SecurityEngineForNTLS() {

    }

    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * lets only one of two racing threads construct it.
     */
    public static SecurityEngineForNTLS getInstance() {
        if (instance == null) {
            synchronized (SecurityEngineForNTLS.class) {
                if (instance == null) {
                    instance = new SecurityEngineForNTLS();
                }
            }
        }
        return instance;
    }

    /**
     * 创建到协议安全设备的ntls连接，返回连接句柄
     * 其他线程可通过getLastConnectionHandle()得到“最新的连接句柄”
     *
     * @param serverIP
     * @param port
     * @param localIP
     * @param localPort
     * @param sync
     * @param userName
     * @param ntlsMode
     * @return connectionHanle
     * @throws SecurityEngineException
     */
    public long ConnectNTLSServerEx(String serverIP, int port,
                                    String localIP, int localPort, boolean sync, String userName, int ntlsMode) throws SecurityEngineException {
        // The handle is stored before returning, so `getLastConnectionHandle` and the no-argument
        // `CloseTunnel` act on it. The engine's current `sessionHandle` is passed on every call.
        connectionHandle = engine.ConnectNTLSServerEx(engine.sessionHandle, serverIP, port, localIP, localPort, sync, userName, ntlsMode);
        return connectionHandle;
    }

    /**
     * 创建到协议安全设备的ntls连接，返回连接句柄
     *
     * @param serverIP
     * @param port
     * @param localIP
     * @param localPort
     * @param sync
     * @param userName
     * @return connectionHanle
     * @throws SecurityEngineException
     */
    public long ConnectNTLSServer(String serverIP, int port,
                                  String localIP, int localPort, boolean sync, String userName) throws SecurityEngineException {
        // Unlike the Ex variant, this does not store the returned handle, so the no-argument
        // `CloseTunnel` will not close it; pass it to `CloseTunnel(long)` instead.
        return engine.ConnectNTLSServer(engine.sessionHandle, serverIP, port, localIP, localPort, sync, userName);
    }

    /*
     * 与协议安全设备下载NTLS策略
     */
    public int GetPolicyFromServer(String address, int port) {
        // Returns the engine's int result unchanged, with no exception conversion here.
        return engine.GetPolicyFromServer(address, port);
    }


    /**
     * 根据NTLS应用获取NTLS的端口
     *
     * @param AppProto
     * @return
     */
    public int GetNTLSServerPortWithApp(String AppProto) {
        return engine.GetNTLSServerPortWithApp(AppProto);
    }

    /**
     * 获取NTLS连接数
     *
     * @param protoCode
     * @return
     */
    public int GetNTLSConnectedCount(int protoCode) {
        return engine.GetNTLSConnectedCount(protoCode);
    }

    /**
     * 根据connectionHandle关闭连接
     */
    public void CloseTunnel(long connectionHandle) throws SecEngineException {
        // The interface is torn down only after `createToVpn` has set `isVpnStarted` and both the
        // interface and the service exist; otherwise only the tunnel handle is closed.
        // `isVpnStarted` is left true afterwards.
        if ((isVpnStarted == true) && (vpnInterface != null) && (vpnService != null)) {
            //关闭虚拟网卡
            try {
                vpnInterface.close();
            } catch (IOException e) {
                // A failed close throws -3006 before the service is stopped and before the tunnel
                // handle is closed.
                SecEngineException e2 = new SecEngineException(-3006);
                Log.e(tag, "CloseTunnel", e2);
                throw e2;
            }

            //停止VPN服务
            vpnContext.stopService(new Intent(vpnContext, NtlsVpnService.class));
        }

        try {
            // Closes the handle given by the caller, which may differ from the stored
            // `connectionHandle`; the stored field is not cleared.
            engine.CloseTunnel(connectionHandle);
        } catch (SecurityEngineException e) {
            SecEngineException e2 = new SecEngineException(e.getStatus());
            Log.e(tag, "CloseTunnel", e2);
            throw e2;
        }
    }

    /**
     * Same teardown as `CloseTunnel(long)`, but it closes the handle last stored by
     * `ConnectNTLSServerEx`.
     */
    public void CloseTunnel() throws SecEngineException {
        if ((isVpnStarted == true) && (vpnInterface != null) && (vpnService != null)) {
            //关闭虚拟网卡
            try {
                vpnInterface.close();
            } catch (IOException e) {
                SecEngineException e2 = new SecEngineException(-3006);
                Log.e(tag, "CloseTunnel", e2);
                throw e2;
            }

            //停止VPN服务
            vpnContext.stopService(new Intent(vpnContext, NtlsVpnService.class));
        }

        try {
            engine.CloseTunnel(connectionHandle);
        } catch (SecurityEngineException e) {
            SecEngineException e2 = new SecEngineException(e.getStatus());
            Log.e(tag, "CloseTunnel", e2);
            throw e2;
        }
    }

    /**
     *
     * 准备开启VPN服务
     * 参数：Activity activity ,调用的Activity类；
     *      int requestVPN，启动的VPN服务请求码
     * 返回值：boolean
     */
    public boolean doPrepareForVpn(Activity activity, int requestVPN) {
        boolean startService = false;
        // `VpnService.prepare` returns an intent while user consent is still needed and null once
        // it has been granted. So true tells the caller to wait for the activity result carrying
        // `requestVPN` before calling `openVpnService`, and false means it can go ahead at once.
        Intent vpnPrepareIntent = NtlsVpnService.prepare(activity);
        if (vpnPrepareIntent != null) {
            //先关闭，再开启
            activity.stopService(new Intent(activity, NtlsVpnService.class));
            activity.startActivityForResult(vpnPrepareIntent, requestVPN);
            startService = true;
        }
        return startService;
    }

    /**
     * 开启VPN服务
     * 参数：Context context,调用的Context对象
     *      NtlsServiceCallBack callBack ，调用该函数类的实例对象，即 this
     * 返回值：boolean
     */
    public boolean openVpnService(Context context, NtlsServiceCallBack callBack) {
        boolean openVpnService = false;
        context.startService(new Intent(context, NtlsVpnService.class));
        // The application context is kept so that `CloseTunnel` can stop the service later without
        // holding on to the caller's context.
        vpnContext = context.getApplicationContext();

        // `vpnService` holds a newly constructed object. `createToVpn` uses it as the outer
        // instance for its `VpnService.Builder`.
        vpnService = new NtlsVpnService();
        if (vpnService != null) {
            //保存回调
            serviceCallBack = callBack;
            // Returns true whenever the object above exists, and the callback is kept in the
            // public `serviceCallBack` field.
            openVpnService = true;
        }
        return openVpnService;
    }

    /**
     * 建立NTLS连接并创建本地VPN虚拟网卡，配置地址和路由后由NTLS代理模块接管虚拟网卡流量
     *
     * 参数：String userCert ，连接时传入的用户参数
     *      String ip，网关地址
     *      int port，网关端口
     */
    public void createToVpn(String userCert, String ip, int port) throws SecEngineException {

        //判断服务是否开启
        if (vpnService == null) {
            // With status -3001 the method stops before any state has changed, including
            // `isVpnStarted`.
            SecEngineException e2 = new SecEngineException(-3001);
            Log.e(tag, "createToVpn", e2);
            throw e2;
        }
        Boolean isValidConnect = false;
        // Allows up to 3 connection rounds. Each round has up to `getRuleCount` attribute fetches
        // and `proxyCount` proxy attach attempts.
        int connectCount = 3;
        // Stays -1 until `AddNTLSProxyModuleEx2` succeeds and then becomes 1; it is never reset
        // between rounds.
        int ConnectionHandleIsValid = -1;
        int proxyCount = 6;
        int getRuleCount = 6;
        // Set before connecting so that a retry round's `CloseTunnel` also tears down the
        // interface built in the previous round.
        isVpnStarted = true;
        ArrayList<RouterObj> routerArray = new ArrayList<RouterObj>();
        String ipSegment[];
        String vpnRule = null;
        String vpnips = null;

        // 1：建立NTLS连接，最多尝试3次
        for (; connectCount > 0; connectCount--) {
            //发起NTLS连接
            try {
                // Any previous handle is closed first. Since isVpnStarted is already true,
                // CloseTunnel also closes the old interface and stops the service if both exist.
                if (connectionHandle != 0) {
                    CloseTunnel(connectionHandle);
                    connectionHandle = 0;
                }

                // Goes through `ConnectNTLSServerEx` so the new handle lands in
                // `connectionHandle`, with no local IP, sync false, `userCert` as the user name
                // and mode 0.
                ConnectNTLSServerEx(ip, port, null, -536733551, false, userCert, 0);

            } catch (SecurityEngineException e) {
                // An engine exception here aborts the whole method at once with status 1215; there
                // is no retry for it.
                SecEngineException e2 = new SecEngineException(1215);
                Log.e(tag, "createToVpn", e2);
                throw e2;
            }

            //判断连接是否建立成功
            if ((connectionHandle > 0) || (connectionHandle <= -30000)) {
                // A handle is accepted when it is positive or at most -30000. For example, -30001
                // passes, while 0 or -5 throws 1215.
                isValidConnect = true;
            } else {
                SecEngineException e2 = new SecEngineException(1215);
                Log.e(tag, "createToVpn", e2);
                throw e2;
            }

            // 2.使NTLS连接获取开启虚拟网关的必要的参数
            try {
                // Waits a fixed 2 s before the first attribute fetch. An interrupt is only
                // printed, and the method carries on.
                Thread.sleep(2000); //这里需要延迟
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // Both getters are retried together, 300 ms apart. Success breaks out of the loop, and
            // the sixth failure throws with the engine's status.
            for (int i = 0; i < getRuleCount; i++) {
                try {
                    // The long handle is cast to int, so only its low 32 bits reach the getters.
                    vpnRule = GetGlobalRouteAttribute((int) connectionHandle);   //得到vpn路由信息
                    vpnips = GetGlobalAddressAttribute((int) connectionHandle); //得到vpn的IP和掩码

                } catch (SecurityEngineException e) {

                    SecEngineException e2 = new SecEngineException(e.getStatus());
                    if ((i + 1) >= getRuleCount) {
                        Log.e(tag, "openVpn", e2);
                        throw e2;
                    }
                    try {
                        Thread.sleep(300); //这里需要延迟
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    continue;
                }
                break;
            }

            /*
             *3：配置虚拟网卡的地址和路由，得到虚拟网卡的文件描述符
             */
            if (vpnInterface != null) {
                // Closes the interface from an earlier round. If the close fails, this is only
                // printed and `vpnInterface` keeps the old object.
                try {
                    vpnInterface.close();
                    vpnInterface = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // `Builder` is an inner class of `VpnService`, so it needs an outer instance;
            // `vpnService` supplies it.
            vpnBuilder = vpnService.new Builder();
            //配置VPN连接名称(方便自己管理)
            vpnBuilder.setSession("NtlsVpnService");
            //设置vpn的虚拟ip(192.168.0.3/24)，注意：此虚拟ip不能与虚拟机自身的ip冲突，这里使用的是虚拟ip
            if (vpnips != null) {
                try {
                    ipSegment = vpnips.split("/");
                    String strIP = ipSegment[0];
                    int strIP2 = Integer.valueOf(ipSegment[1]);
                    vpnBuilder.addAddress(InetAddress.getByName(strIP), strIP2);

                } catch (UnknownHostException e) {

                    SecEngineException e2 = new SecEngineException(-3003);
                    Log.e(tag, "createToVpn", e2);
                    throw e2;
                }
            }

            //本地虚拟网卡配置vpn路由配置信息 全局模式 或者 分流模式，根据安全网关的配置确定

            if (vpnRule == null) {
                // Missing route text and text that `parseRouterList` rejects both lead to -3004.
                SecEngineException e2 = new SecEngineException(-3004);
                Log.e(tag, "createToVpn", e2);
                throw e2;
            } else {
                routerArray = parseRouterList(vpnRule);
                if (routerArray == null) {
                    SecEngineException e2 = new SecEngineException(-3004);
                    Log.e(tag, "createToVpn", e2);
                    throw e2;
                }
            }

            //处理全局路由
            ArrayList<RouterObj> routerArrayP = new ArrayList<RouterObj>();
            for (int i = 0; i < routerArray.size(); i++) {
                if (routerArray.get(i).getIp().equals("0.0.0.0")) {
                    routerArrayP = getRouterArray();
                    routerArray.remove(i);
                    i--;

                }
            }

            //展开全局
            for (int i = 0; i < routerArray.size(); i++) {
                RouterObj R = routerArray.get(i);
                String ss[] = R.getIp().split("\\.");
                String val = ss[0];
                if (R.getType() == 2) {
                    for (int j = 0; j < routerArrayP.size(); j++) {
                        String ss2 = routerArrayP.get(j).getIp();
                        String ss3[] = ss2.split("\\.");
                        String OnetoOther = ss3[0];
                        if (val.equals(OnetoOther)) {
                            routerArrayP.remove(j);

                        }
                    }
                }
            }

            //排除物理网卡的路由
            String[] IPSegment = ip.split("\\.");

            for (int i = 0; i < routerArrayP.size(); i++) {
                String ss2 = routerArrayP.get(i).getIp();
                String ss3[] = ss2.split("\\.");
                String valP = ss3[0];
                if (IPSegment[0].equals(valP)) {

                    routerArrayP.remove(i);
                }
            }

            //添加路由到本地
            for (int i = 0; i < routerArray.size(); i++) {
                RouterObj RR = routerArray.get(i);
                // Routes whose address string equals the gateway address are skipped.
                if (!RR.getIp().equals(ip)) {
                    int vpnRouPrefixLen = Long.toBinaryString(ipToLong(RR.getMask())).replace("0", "").length();
                    vpnBuilder.addRoute(routerArray.get(i).getIp(), vpnRouPrefixLen);
                }
            }

            //处理排除路由表
            for (int i = 0; i < routerArrayP.size(); i++) {
                RouterObj RRR = routerArrayP.get(i);
                int vpnRouPrefixLen = Long.toBinaryString(ipToLong(RRR.getMask())).replace("0", "").length();
                vpnBuilder.addRoute(routerArrayP.get(i).getIp(), vpnRouPrefixLen);
            }

            //建立虚拟VPN网络，返回ParcelFileDescriptor
            //ParcelFileDescriptor是JavaVPN API的入口（后续需要通过ParcelFileDescriptor对象操作文件描述符）
            vpnInterface = vpnBuilder.establish();
            if (vpnInterface == null) {

                // A null result from `establish` throws -3005, leaving `vpnInterface` null.
                SecEngineException e2 = new SecEngineException(-3005);
                Log.e(tag, "createToVpn", e2);
                throw e2;
            }
            //获取虚拟网卡文件描述符
            int setFd = vpnInterface.getFd();
            int i = 0;
            // Up to 6 attach attempts, 300 ms apart. If all of them fail, ConnectionHandleIsValid
            // stays -1 and the outer loop reconnects from the start; in the last round the
            // failure is thrown.
            while (i < proxyCount) {
                try {
                    // Hands the interface's file descriptor to the engine under the current
                    // session handle; the other arguments are fixed.
                    engine.AddNTLSProxyModuleEx2(engine.sessionHandle, 0, 5, "", 0, 0, 0, setFd, "");  // 接管虚拟网卡流量
                    ConnectionHandleIsValid = 1;    //接管成功
                } catch (SecurityEngineException e) {

                    SecEngineException e2 = new SecEngineException(e.getStatus());

                    try {
                        Thread.sleep(300); //这里需要延迟
                        i++;
                        // Throws only in the last connection round. In earlier rounds, the loop
                        // ends after the sixth failure and the next round starts over.
                        if ((i >= proxyCount) && (connectCount <= 1)) {
                            Log.e(tag, "createToVpn", e2);
                            throw e2;
                        }
                        continue;
                    } catch (InterruptedException e1) {
                        // An interrupted sleep skips `i++`, so that attempt is retried without
                        // being counted.
                        e1.printStackTrace();
                        if (i >= proxyCount) {
                            Log.e(tag, "createToVpn", e2);
                            throw e2;
                        }
                        continue;
                    }
                }
                break;
            }

            //判断是否添加代理模块成功
            if (isValidConnect && (ConnectionHandleIsValid == 1)) {
                // Success ends the rounds. Otherwise the next round closes the current handle and
                // interface before reconnecting.
                break;
            }
        }
    }

    //解析NTLS返回的路由信息
    private ArrayList<RouterObj> parseRouterList(String vpnRule) {
        ArrayList<RouterObj> routerArray = null;
        if ((vpnRule != null) && vpnRule.contains("\r\n")) {

            routerArray = new ArrayList<RouterObj>();
            String[] data = vpnRule.split("\r\n");
            String[] data2;
            for (int i = 0; i < data.length; i++) {
                data2 = data[i].split(" ");
                int j = 0;
                if (j < data2.length) {
                    RouterObj routerInfo = new RouterObj();
                    routerInfo.setIp(data2[j + 1]);
                    routerInfo.setMask(data2[j + 2]);
                    routerInfo.setType(Integer.valueOf(data2[j + 6]));
                    routerArray.add(routerInfo);
                }
            }
        }
        return routerArray;
    }

    //将点分格式的IP转换为长整型
    public long ipToLong(String strIp) {
        long[] ip = new long[4];
        int position1 = strIp.indexOf(".");
        int position2 = strIp.indexOf(".", position1 + 1);
        int position3 = strIp.indexOf(".", position2 + 1);
        //将每个.之间的字符串转换成整型
        ip[0] = Long.parseLong(strIp.substring(0, position1));
        ip[1] = Long.parseLong(strIp.substring(position1 + 1, position2));
        ip[2] = Long.parseLong(strIp.substring(position2 + 1, position3));
        ip[3] = Long.parseLong(strIp.substring(position3 + 1));
        return (ip[0] << 24) + (ip[1] << 16) + (ip[2] << 8) + ip[3];
    }

    //得到全局IP所表示的路由表
    public ArrayList<RouterObj> getRouterArray() {
        ArrayList<RouterObj> routerArrayAll = new ArrayList<RouterObj>();
        // Builds one /8 entry for each first octet from 1 to 223 except 127, which is 222 entries,
        // each with type left at 0.
        for (int i = 1; i < 224; i++) {
            if (i == 127)
                continue;
            String ip = i + ".0.0.0";
            RouterObj RO = new RouterObj();
            RO.setIp(ip);
            RO.setMask("255.0.0.0");
            routerArrayAll.add(RO);
        }
        return routerArrayAll;
    }

    //路由表
    public class RouterObj {
        public String ip;
        public String mask;
        /**
         * Read from the seventh field of a route line. `createToVpn` gives type 2 special handling
         * when pruning the expanded /8 list.
         */
        public int type;

        public RouterObj() {

        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getMask() {
            return mask;
        }

        public void setMask(String mask) {
            this.mask = mask;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }


    //NTLS服务接口
    public interface NtlsServiceCallBack {
        //连接断开的消息
        void ntlsBrokenCallBack();
    }


}
