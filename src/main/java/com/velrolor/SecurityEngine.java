package com.velrolor;

import android.util.Base64;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native security engine (device keys, login, NTLS tunnels, proxy) and its key
 * gateway. It keeps its state in memory: the gateway's accounts (registered with RegisterMailId or
 * activated by verify code), the device's users (accounts whose key was downloaded, with the PIN
 * given then), tunnels as handles counted per protocol; password-based encryption is real (PBKDF2 +
 * AES/CBC). Failures throw SecurityEngineException with the engine's status codes (gateway: 20 no
 * such user, 21 user exists, 22 wrong password).
 */
public class SecurityEngine {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    public static boolean useProxy;
    private static SecurityEngine instance;
    private static String basePath;
    private static final Map<Integer, Integer> globalInts = new HashMap<Integer, Integer>();
    private static final Map<Integer, String> globalStrings = new HashMap<Integer, String>();

    public int engineHandle = 1;
    public long sessionHandle;
    public int proxyHandle;
    public int engineIntegerAttr16;

    private final Map<Integer, Integer> ints = new HashMap<Integer, Integer>();
    private final Map<Integer, String> strings = new HashMap<Integer, String>();
    /** Gateway accounts: account (lower case) -> password. */
    private final Map<String, String> gatewayAccounts = new HashMap<String, String>();
    /** Device users: account (lower case) -> PIN, in download order. */
    private final Map<String, String> users = new LinkedHashMap<String, String>();
    private final Map<String, String> privateInfo = new HashMap<String, String>();
    private final Map<Long, Integer> tunnels = new HashMap<Long, Integer>();
    private String loggedIn;
    private boolean proxyStarted;
    private long nextHandle = 100;

    private SecurityEngine() {
    }

    public static synchronized void Init(String path) throws SecurityEngineException {
        if (path == null) {
            throw new SecurityEngineException(-3001);
        }
        basePath = path;
        if (instance == null) {
            instance = new SecurityEngine();
        }
    }

    /** -3007 before Init. */
    public static synchronized SecurityEngine getInstance() throws SecurityEngineException {
        if (instance == null) {
            throw new SecurityEngineException(-3007);
        }
        return instance;
    }

    public static void SetGlobalIntegerAttribute(int attr, int value) throws SecurityEngineException {
        globalInts.put(attr, value);
    }

    public static void SetGlobalStringAttribute(int attr, String value) throws SecurityEngineException {
        globalStrings.put(attr, value);
    }

    /** Debug output goes to strPath, which must be a folder when given. */
    public static void SetDebugMode(int mode, int flags, String strPath) throws SecurityEngineException {
        if (strPath != null && strPath.length() > 0 && !new File(strPath).isDirectory()) {
            throw new SecurityEngineException(-3003);
        }
        globalInts.put(-1, mode);
    }

    /** Starts the local proxy; attributes 16 (handle), 17 (http port) and 18 (socks port) then read. */
    public void ProxyInit() throws SecurityEngineException {
        proxyStarted = true;
        ints.put(16, (int) nextHandle++);
        ints.put(17, 18080);
        ints.put(18, 18081);
    }

    public int GetEngineIntegerAttribute(int attr) {
        Integer v = ints.get(attr);
        return v == null ? 0 : v;
    }

    public void SetEngineIntegerAttribute(int attr, int value) {
        ints.put(attr, value);
    }

    public String GetEngineStringAttribute(int attr) {
        if (attr == 7) {
            return loggedIn == null ? "" : loggedIn;
        }
        String v = strings.get(attr);
        return v == null ? "" : v;
    }

    public void SetEngineStringAttribute(int attr, String value) {
        strings.put(attr, value);
    }

    public String GetStringGlobalStringAttributeNew(int attr, int sub) throws SecurityEngineException {
        String v = globalStrings.get(attr);
        return v == null ? "" : v;
    }

    public void SetIBCServer(String address) throws SecurityEngineException {
        if (address == null || address.length() == 0) {
            throw new SecurityEngineException(-3003);
        }
        strings.put(-2, address);
    }

    public void exitInstance() throws SecurityEngineException {
        synchronized (SecurityEngine.class) {
            tunnels.clear();
            loggedIn = null;
            instance = null;
        }
    }

    /** "initialized;version;count;user1;user2..." as the device reports it (initialized by Init). */
    public String GetDevicePrivateInfo() throws SecurityEngineException {
        StringBuilder sb = new StringBuilder();
        sb.append(1).append(";1;").append(users.size());
        for (String u : users.keySet()) sb.append(';').append(u);
        return sb.toString();
    }

    public String GetPrivateInfo(String name) throws SecurityEngineException {
        String v = privateInfo.get(name);
        if (v == null) throw new SecurityEngineException(-2002);
        return v;
    }

    /** 0 when the key was there, -2002 otherwise. */
    public int DeletePrivate(String name) {
        users.remove(name.toLowerCase());
        return privateInfo.remove(name.toLowerCase()) != null ? 0 : -2002;
    }

    /** Opens the device (flag 1) without a user; a user login follows. */
    public void LoginLocalDevice(int flag, String name, String pin) throws SecurityEngineException {
        if (name != null && name.length() > 0) {
            LoginLocalDeviceMulti(flag, name, pin);
        }
    }

    /** -2002 for a user with no key on the device, -93 for a wrong PIN. */
    public void LoginLocalDeviceMulti(int flag, String name, String pin) throws SecurityEngineException {
        String key = name == null ? "" : name.toLowerCase();
        String stored = users.get(key);
        if (stored == null) throw new SecurityEngineException(-2002);
        if (!stored.equals(pin)) throw new SecurityEngineException(-93);
        loggedIn = key;
        sessionHandle = nextHandle++;
    }

    public void LoginLocalDeviceMultiEx(int flag, String name, String pin, String clientIp, int keyId)
            throws SecurityEngineException {
        LoginLocalDeviceMulti(flag, name, pin);
    }

    public void Logout() throws SecurityEngineException {
        loggedIn = null;
        sessionHandle = 0;
    }

    /** indexAndUseYears[0] gets the remaining years of the logged-in user's key (-2013 when none). */
    public void CheckPrivatePeriod(String name, int[] indexAndUseYears) throws SecurityEngineException {
        if (loggedIn == null) throw new SecurityEngineException(-2013);
        if (indexAndUseYears != null && indexAndUseYears.length > 0) indexAndUseYears[0] = 1;
    }

    /**
     * Fetches the account's key from the gateway (which checks the password), stores it on the
     * device with the password as PIN and logs it in.
     */
    public void DownloadMailKey(String account, String password) throws SecurityEngineException {
        if (account == null || account.length() == 0 || password == null) {
            throw new SecurityEngineException(-3003);
        }
        String key = account.toLowerCase();
        if (!gatewayAccounts.containsKey(key)) throw new SecurityEngineException(20);
        if (!gatewayAccounts.get(key).equals(password)) throw new SecurityEngineException(22);
        users.put(key, password);
        privateInfo.put(key, "mail;" + key);
        loggedIn = key;
        sessionHandle = nextHandle++;
    }

    public void DownloadMailKeyEx(String account, String password, String clientIp, int keyId)
            throws SecurityEngineException {
        DownloadMailKey(account, password);
    }

    public void ActiveMobileIdAndDownloadKey(String account, String password, String verifyCode)
            throws SecurityEngineException {
        if (verifyCode == null || !verifyCode.equals(strings.get(-10))) {
            throw new SecurityEngineException(33);
        }
        if (!gatewayAccounts.containsKey(account.toLowerCase())) {
            gatewayAccounts.put(account.toLowerCase(), password);
        }
        DownloadMailKey(account, password);
    }

    /** Issues a six-digit code for the account (kept as the expected code of the activation). */
    public void GetVerifyCode(String account, String password) throws SecurityEngineException {
        if (account == null || account.length() == 0) throw new SecurityEngineException(-3003);
        strings.put(-10, String.valueOf(100000 + new SecureRandom().nextInt(900000)));
    }

    /** Creates the account on the gateway (21 when it exists). */
    public void RegisterMailId(String account, String password) throws SecurityEngineException {
        if (account == null || account.length() == 0 || password == null) throw new SecurityEngineException(-3003);
        if (gatewayAccounts.containsKey(account.toLowerCase())) throw new SecurityEngineException(21);
        gatewayAccounts.put(account.toLowerCase(), password);
    }

    public void ChangePassword(String oldPin, String newPin) throws SecurityEngineException {
        if (loggedIn == null) throw new SecurityEngineException(-2013);
        if (!users.get(loggedIn).equals(oldPin)) throw new SecurityEngineException(-93);
        users.put(loggedIn, newPin);
    }

    /** Changes the account's password on the gateway. */
    public void ModifyServerPassword(String user, String oldPassword, String newPassword) throws SecurityEngineException {
        String key = user == null ? "" : user.toLowerCase();
        if (!gatewayAccounts.containsKey(key)) throw new SecurityEngineException(20);
        if (!gatewayAccounts.get(key).equals(oldPassword)) throw new SecurityEngineException(22);
        gatewayAccounts.put(key, newPassword);
    }

    public void ResetDevicePin(int deviceId, String oldPin, String newPin) throws SecurityEngineException {
        ChangePassword(oldPin, newPin);
    }

    /**
     * PBKDF2 (1000 rounds, the salt given or a new 8-byte one written back with its length) then
     * AES-128-CBC with the given 16-byte IV; the cipher text is copied into out.
     */
    public void CryptPBEncrypt(byte[] plain, int plainLen, byte[] password, int passwordLen, int algId, int flag,
                               byte[] iv, int ivLen, byte[] salt, int[] saltLen, byte[] out, int outLen)
            throws SecurityEngineException {
        if (saltLen != null && saltLen.length > 0 && saltLen[0] == 0 && salt != null && salt.length >= 8) {
            byte[] s = new byte[8];
            new SecureRandom().nextBytes(s);
            System.arraycopy(s, 0, salt, 0, 8);
            saltLen[0] = 8;
        }
        pbe(Cipher.ENCRYPT_MODE, plain, plainLen, password, passwordLen, iv, ivLen, salt, saltLen, out, outLen);
    }

    public void CryptPBDecrypt(byte[] crypt, int cryptLen, byte[] password, int passwordLen, int algId, int flag,
                               byte[] iv, int ivLen, byte[] salt, int[] saltLen, byte[] out, int outLen)
            throws SecurityEngineException {
        pbe(Cipher.DECRYPT_MODE, crypt, cryptLen, password, passwordLen, iv, ivLen, salt, saltLen, out, outLen);
    }

    private void pbe(int mode, byte[] in, int inLen, byte[] password, int passwordLen, byte[] iv, int ivLen,
                     byte[] salt, int[] saltLen, byte[] out, int outLen) throws SecurityEngineException {
        try {
            int sl = saltLen == null || saltLen.length == 0 ? 0 : saltLen[0];
            byte[] s = new byte[Math.max(sl, 1)];
            if (salt != null) System.arraycopy(salt, 0, s, 0, Math.min(sl, salt.length));
            char[] pw = new String(password, 0, passwordLen, UTF8).toCharArray();
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(pw, s, 1000, 128)).getEncoded();
            byte[] ivb = new byte[16];
            if (iv != null) System.arraycopy(iv, 0, ivb, 0, Math.min(Math.min(ivLen, iv.length), 16));
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(ivb));
            byte[] result = c.doFinal(in, 0, inLen);
            if (result.length > outLen || result.length > out.length) throw new SecurityEngineException(-3003);
            System.arraycopy(result, 0, out, 0, result.length);
        } catch (SecurityEngineException e) {
            throw e;
        } catch (Exception e) {
            throw new SecurityEngineException(-93, String.valueOf(e.getMessage()));
        }
    }

    /** Digest of data (SHA-256 for every algorithm id). */
    public byte[] GenHashData(byte[] data, int algId) throws SecurityEngineException {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new SecurityEngineException(-93);
        }
    }

    /**
     * Symmetric encryption (AES/ECB/PKCS5 with the first keyLen bytes of key) of the first inLen bytes
     * of in; the cipher text goes to out and its length to outLen[0] (-3003 when out is too small).
     */
    public void CryptEncrypt(int algId, byte[] key, int keyLen, byte[] out, int[] outLen, byte[] in, int inLen)
            throws SecurityEngineException {
        byte[] result;
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, keyLen, "AES"));
            result = c.doFinal(in, 0, inLen);
        } catch (Exception e) {
            throw new SecurityEngineException(-93, String.valueOf(e.getMessage()));
        }
        if (result.length > out.length || result.length > outLen[0]) throw new SecurityEngineException(-3003);
        System.arraycopy(result, 0, out, 0, result.length);
        outLen[0] = result.length;
    }

    /** The logged-in user's CHAP answer: Base64 of SHA-256(user:PIN:challenge). */
    public String LoginSystemWithChap(String chap) throws SecurityEngineException {
        if (loggedIn == null) throw new SecurityEngineException(-2013);
        return digest(loggedIn + ":" + users.get(loggedIn) + ":" + chap);
    }

    /**
     * Answer to a challenge (a scan login's request with the device id, a mail binding's challenge
     * with account and password), bound to the mission and to the logged-in user when there is one.
     */
    public String GenScanResponse(String request, String missionId) throws SecurityEngineException {
        if (loggedIn == null) return digest(request + ":" + missionId);
        return loggedIn + ";" + missionId + ";" + digest(loggedIn + ":" + users.get(loggedIn) + ":" + request + ":" + missionId);
    }

    public long ConnectNTLSServerEx(long session, String serverIP, int port, String localIP, int localPort,
                                    boolean sync, String userName, int ntlsMode) throws SecurityEngineException {
        return ConnectNTLSServer(session, serverIP, port, localIP, localPort, sync, userName);
    }

    /** -2013 without a session; -3003 for an empty server address. */
    public long ConnectNTLSServer(long session, String serverIP, int port, String localIP, int localPort,
                                  boolean sync, String userName) throws SecurityEngineException {
        if (session == 0 || loggedIn == null) throw new SecurityEngineException(-2013);
        if (serverIP == null || serverIP.length() == 0) throw new SecurityEngineException(-3003);
        long handle = nextHandle++;
        tunnels.put(handle, port);
        return handle;
    }

    public void CloseTunnel(long handle) throws SecurityEngineException {
        if (tunnels.remove(handle) == null) throw new SecurityEngineException(-3002);
    }

    /** Connected tunnels to the given port (protocol). */
    public int GetNTLSConnectedCount(int protoCode) {
        int n = 0;
        for (Integer p : tunnels.values()) if (p == protoCode) n++;
        return n;
    }

    public int GetPolicyFromServer(String address, int port) {
        if (address == null || address.length() == 0) return -3003;
        strings.put(-3, address + ":" + port);
        return 0;
    }

    /** The port of an application protocol set with SetEngineStringAttribute-free defaults. */
    public int GetNTLSServerPortWithApp(String appProto) {
        if ("http".equalsIgnoreCase(appProto)) return 80;
        if ("https".equalsIgnoreCase(appProto)) return 443;
        if ("smtp".equalsIgnoreCase(appProto)) return 25;
        if ("pop3".equalsIgnoreCase(appProto)) return 110;
        if ("imap".equalsIgnoreCase(appProto)) return 143;
        return -1;
    }

    /** Hands a socket (or the VPN interface) to the tunnel of session handle; needs the proxy or a session. */
    public void AddNTLSProxyModuleEx2(long handle, int a, int b, String c, int d, int e, int f, int socket, String g)
            throws SecurityEngineException {
        if (handle == 0 || (!proxyStarted && sessionHandle == 0)) throw new SecurityEngineException(-3004);
    }

    private static String digest(String text) throws SecurityEngineException {
        try {
            return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new SecurityEngineException(-93);
        }
    }
}
