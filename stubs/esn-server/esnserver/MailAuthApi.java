// Stand-in for the mail sign-in server of the QR mail login (mailbox binding and the web mail's QR login), https on loopback.
package esnserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The server that LoginFragment and QrcodeMailLoginActivity reach over https (EmailAuthManager takes
 * https only), found through the setting "mailauth.server.url" ({@link #url()}):
 * <ul>
 * <li>"index.php?RestApi/getRestChallenge": a new challenge (the body is its text), good for one
 * binding;</li>
 * <li>"index.php?RestApi/addApplyUser": binds the mailbox "sid". Its "data" is
 * {"username","password"} in AES (ECB, PKCS5) under the first 16 bytes of SHA-256(challenge + the
 * app's key), the hash that the security engine stand-in makes for GenHashData; it is taken when the
 * username is the mailbox and the password the mailbox's (the password of the seeded account with
 * that address, as in MailApi);</li>
 * <li>"index.php?RestApi/scanLogin": the login address that the web mail's QR code carries
 * ({@link #qrcode()}): a bound mailbox with a response to the code's "rand" signs that web login
 * in, once.</li>
 * </ul>
 * Answers are {"code":1,"msg":"success"}, or code 0 with the reason. There is one listener for the
 * process, started when its address is first asked for; each EsnServer gives it its store and new
 * state. Its certificate (for 127.0.0.1) is made then with the JDK's keytool into a temporary
 * PKCS12 file, which a run trusts through the JSSE settings javax.net.ssl.trustStore
 * ({@link #trustStore()}), javax.net.ssl.trustStorePassword ({@link #trustStorePassword()}) and
 * javax.net.ssl.trustStoreType (PKCS12).
 */
public final class MailAuthApi {

    /** The key that the app sends its bindings under (LoginFragment.appKey). */
    static final String APP_KEY = "YOUR_APP_KEY";
    static final String CHALLENGE = "RestApi/getRestChallenge";
    static final String APPLY = "RestApi/addApplyUser";
    static final String LOGIN = "RestApi/scanLogin";

    private static HttpsServer server;
    private static File keyStore;
    private static String keyStorePassword;

    private static Store store;
    private static final Set<String> challenges = new HashSet<String>();
    private static final Set<String> bound = new HashSet<String>();
    /** The QR codes' rand values: null until a mailbox signs that web login in. */
    private static final Map<String, String> logins = new HashMap<String, String>();
    private static final SecureRandom random = new SecureRandom();

    private MailAuthApi() {
    }

    static synchronized void register(EsnServer esn) {
        store = esn.getStore();
        challenges.clear();
        bound.clear();
        logins.clear();
    }

    /** The value for the setting "mailauth.server.url". */
    public static synchronized String url() {
        if (server == null) {
            start();
        }
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    public static synchronized String trustStore() {
        url();
        return keyStore.getPath();
    }

    public static synchronized String trustStorePassword() {
        url();
        return keyStorePassword;
    }

    /** The text of a QR code that the web mail shows for a login: its rand, hash type and login address. */
    public static synchronized String qrcode() {
        String rand = newToken();
        logins.put(rand, null);
        JsonObject code = new JsonObject();
        code.addProperty("upesntype", "alQrcodeMail");
        code.addProperty("ver", 1);
        code.addProperty("rand", rand);
        code.addProperty("hashtype", "SHA256");
        code.addProperty("url", url() + "/index.php?" + LOGIN);
        return code.toString();
    }

    private static String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static void start() {
        try {
            File dir = Files.createTempDirectory("mailauth").toFile();
            dir.deleteOnExit();
            keyStore = new File(dir, "mailauth.p12");
            keyStore.deleteOnExit();
            keyStorePassword = UUID.randomUUID().toString();
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "mailauth", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", keyStore.getPath(), "-storepass", keyStorePassword, "-keypass", keyStorePassword)
                    .redirectErrorStream(true).start();
            String output = new String(EsnServer.readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool: " + output);
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(keyStore);
            try {
                ks.load(in, keyStorePassword.toCharArray());
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, keyStorePassword.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "mailauth");
                    t.setDaemon(true);
                    return t;
                }
            }));
            server.createContext("/index.php", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException("mail sign-in stand-in could not start", e);
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(EsnServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        int status = 200;
        String reply;
        try {
            synchronized (MailAuthApi.class) {
                if (CHALLENGE.equals(query)) {
                    reply = newToken();
                    challenges.add(reply);
                } else if (APPLY.equals(query)) {
                    reply = apply(JsonParser.parseString(body).getAsJsonObject());
                } else if (LOGIN.equals(query)) {
                    reply = login(JsonParser.parseString(body).getAsJsonObject());
                } else {
                    status = 404;
                    reply = answer(0, "not served by the stand-in: " + query);
                    System.err.println("esn-server: no mail sign-in route for " + exchange.getRequestMethod() + " " + query);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 400;
            reply = answer(0, String.valueOf(e));
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String answer(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o.toString();
    }

    private static String get(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static String apply(JsonObject request) {
        String challenge = get(request, "challenge");
        String sid = get(request, "sid");
        if (!challenges.remove(challenge)) {
            return answer(0, "unknown challenge");
        }
        JsonObject user;
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((challenge + APP_KEY).getBytes(StandardCharsets.UTF_8));
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hash, 0, 16, "AES"));
            byte[] plain = c.doFinal(Base64.getDecoder().decode(get(request, "data")));
            user = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return answer(0, "data not readable");
        }
        String mail = get(user, "username");
        if (!mail.equalsIgnoreCase(sid)) {
            return answer(0, "account is not the mailbox");
        }
        String password = null;
        synchronized (store) {
            for (Store.Account a : store.accounts.values()) {
                if (a.email != null && a.email.equalsIgnoreCase(mail)) {
                    password = a.password;
                }
            }
        }
        if (password == null) {
            return answer(0, "no such mailbox");
        }
        if (!password.equals(get(user, "password"))) {
            return answer(0, "wrong password");
        }
        bound.add(mail.toLowerCase());
        return answer(1, "success");
    }

    private static String login(JsonObject request) {
        String rand = get(request, "rand");
        String sid = get(request, "sid").toLowerCase();
        String resp = get(request, "resp");
        if (!logins.containsKey(rand) || logins.get(rand) != null) {
            return answer(0, "QR code unknown or used");
        }
        if (!bound.contains(sid)) {
            return answer(0, "mailbox not bound");
        }
        if (resp.length() == 0 || "null".equals(resp)) {
            return answer(0, "no response");
        }
        logins.put(rand, sid);
        return answer(1, "success");
    }
}
