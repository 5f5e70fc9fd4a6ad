// Stand-in for the company mail server (SMTP and POP3 on loopback) and the app server's mail configuration.
package esnserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * emailConfigure/emailConfigure (BindMailActivity) answers the mail servers of the company: this
 * SMTP/POP3 stand-in on loopback, domain example.com. Each seeded account with an e-mail address
 * has a mailbox; its password is the account's password. Mail sent over SMTP by a signed-in
 * mailbox is delivered to the mailboxes of its recipients and read back over POP3. cryptography/save keeps
 * the user's mail sign-in as the app sent it, and emailConfigure/emailConfigure gives it back.
 */
final class MailApi {

    static final String DOMAIN = "example.com";

    /** One listener for the process; each EsnServer resets the mailboxes from its store. */
    private static MailApi instance;

    private final ServerSocket smtp;
    private final ServerSocket pop3;
    private volatile Map<String, String> passwords = new LinkedHashMap<String, String>();
    private volatile Map<String, List<String>> mailboxes = new LinkedHashMap<String, List<String>>();

    private MailApi() throws IOException {
        smtp = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        pop3 = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        accept(smtp, true);
        accept(pop3, false);
    }

    static void register(EsnServer server) {
        final MailApi mail;
        synchronized (MailApi.class) {
            if (instance == null) {
                try {
                    instance = new MailApi();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            mail = instance;
        }
        Map<String, String> pw = new LinkedHashMap<String, String>();
        Map<String, List<String>> boxes = new LinkedHashMap<String, List<String>>();
        for (Store.Account a : server.getStore().accounts.values()) {
            if (a.email != null && a.email.endsWith("@" + DOMAIN)) {
                pw.put(a.email.toLowerCase(), a.password);
                boxes.put(a.email.toLowerCase(), new ArrayList<String>());
            }
        }
        mail.passwords = pw;
        mail.mailboxes = boxes;

        // BindMailActivity keeps a bound mailbox's sign-in with cryptography/save (cryptography: encrypted by the
        // app, kept as sent; type 1, the mail); the configuration gives the user's back, and the bind screen
        // signs in with it by itself.
        final Map<Integer, String> saved = new LinkedHashMap<Integer, String>();
        server.route("cryptography/save", new EsnServer.Handler() {
            @Override
            public JsonElement handle(EsnServer.Request r) {
                saved.put(r.session.userId, r.get("cryptography", ""));
                return EsnServer.Replies.ok(null);
            }
        });

        server.route("emailConfigure/emailConfigure", new EsnServer.Handler() {
            @Override
            public JsonElement handle(EsnServer.Request r) {
                JsonObject data = new JsonObject();
                data.addProperty("domain_name", DOMAIN);
                data.addProperty("receive_address", "127.0.0.1");
                data.addProperty("receive_port", String.valueOf(mail.pop3.getLocalPort()));
                data.addProperty("send_address", "127.0.0.1");
                data.addProperty("send_port", String.valueOf(mail.smtp.getLocalPort()));
                data.addProperty("mail_type", "1"); // 1: POP3 (2 would be IMAP)
                data.addProperty("send_is_ssl", "0");
                data.addProperty("receive_is_ssl", "0");
                data.addProperty("cryptography", saved.containsKey(r.session.userId) ? saved.get(r.session.userId) : "");
                JsonObject o = EsnServer.Replies.ok(data);
                o.addProperty("error", "false");
                return o;
            }
        });
    }

    private void accept(final ServerSocket socket, final boolean isSmtp) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket s = socket.accept();
                        Thread c = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (isSmtp) {
                                        smtp(s);
                                    } else {
                                        pop3(s);
                                    }
                                } catch (IOException e) {
                                    // the client went away
                                } finally {
                                    try {
                                        s.close();
                                    } catch (IOException e) {
                                        // closed already
                                    }
                                }
                            }
                        });
                        c.setDaemon(true);
                        c.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, isSmtp ? "mail-smtp" : "mail-pop3");
        t.setDaemon(true);
        t.start();
    }

    private static void send(OutputStream out, String line) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
    }

    private boolean login(String user, String password) {
        String expected = user == null ? null : passwords.get(user.toLowerCase());
        return expected != null && expected.equals(password);
    }

    private static String address(String arg) {
        int lt = arg.indexOf('<');
        int gt = arg.indexOf('>');
        return (lt >= 0 && gt > lt ? arg.substring(lt + 1, gt) : arg.substring(arg.indexOf(':') + 1)).trim().toLowerCase();
    }

    private void smtp(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
        OutputStream out = s.getOutputStream();
        send(out, "220 mail." + DOMAIN + " ESMTP stand-in");
        String user = null;
        String from = null;
        List<String> to = new ArrayList<String>();
        String line;
        while ((line = in.readLine()) != null) {
            String cmd = line.length() >= 4 ? line.substring(0, 4).toUpperCase() : line.toUpperCase();
            if (cmd.equals("EHLO")) {
                send(out, "250-mail." + DOMAIN);
                send(out, "250-AUTH LOGIN PLAIN");
                send(out, "250 8BITMIME");
            } else if (cmd.equals("HELO")) {
                send(out, "250 mail." + DOMAIN);
            } else if (line.toUpperCase().startsWith("AUTH PLAIN")) {
                String arg = line.length() > 11 ? line.substring(11).trim() : "";
                if (arg.length() == 0) {
                    send(out, "334 ");
                    arg = in.readLine();
                }
                String[] parts = decode(arg).split("\u0000");
                user = parts.length == 3 && login(parts[1], parts[2]) ? parts[1] : null;
                send(out, user != null ? "235 2.7.0 Authentication successful" : "535 5.7.8 Authentication failed");
            } else if (line.toUpperCase().startsWith("AUTH LOGIN")) {
                send(out, "334 VXNlcm5hbWU6");
                String name = decode(in.readLine());
                send(out, "334 UGFzc3dvcmQ6");
                String password = decode(in.readLine());
                user = login(name, password) ? name : null;
                send(out, user != null ? "235 2.7.0 Authentication successful" : "535 5.7.8 Authentication failed");
            } else if (cmd.equals("MAIL")) {
                if (user == null) {
                    send(out, "530 5.7.0 Authentication required");
                } else {
                    from = address(line);
                    to.clear();
                    send(out, "250 OK");
                }
            } else if (cmd.equals("RCPT")) {
                if (from == null) {
                    send(out, "503 MAIL first");
                } else {
                    to.add(address(line));
                    send(out, "250 OK");
                }
            } else if (cmd.equals("DATA")) {
                if (to.isEmpty()) {
                    send(out, "503 RCPT first");
                    continue;
                }
                send(out, "354 End data with <CR><LF>.<CR><LF>");
                StringBuilder message = new StringBuilder();
                while ((line = in.readLine()) != null && !line.equals(".")) {
                    message.append(line.startsWith("..") ? line.substring(1) : line).append("\r\n");
                }
                for (String rcpt : to) {
                    List<String> box = mailboxes.get(rcpt);
                    if (box != null) {
                        synchronized (box) {
                            box.add(message.toString());
                        }
                    }
                }
                from = null;
                to.clear();
                send(out, "250 OK queued");
            } else if (cmd.equals("RSET")) {
                from = null;
                to.clear();
                send(out, "250 OK");
            } else if (cmd.equals("NOOP")) {
                send(out, "250 OK");
            } else if (cmd.equals("QUIT")) {
                send(out, "221 Bye");
                return;
            } else {
                send(out, "502 Command not implemented");
            }
        }
    }

    private void pop3(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
        OutputStream out = s.getOutputStream();
        send(out, "+OK POP3 stand-in ready");
        String user = null;
        List<String> box = null;
        List<Integer> deleted = new ArrayList<Integer>();
        String line;
        while ((line = in.readLine()) != null) {
            String[] args = line.trim().split(" ");
            String cmd = args[0].toUpperCase();
            if (cmd.equals("USER")) {
                user = line.substring(5).trim();
                send(out, "+OK");
            } else if (cmd.equals("PASS")) {
                if (login(user, line.substring(5))) {
                    box = mailboxes.get(user.toLowerCase());
                    send(out, "+OK mailbox open");
                } else {
                    user = null;
                    send(out, "-ERR authentication failed");
                }
            } else if (cmd.equals("QUIT")) {
                if (box != null) {
                    synchronized (box) {
                        for (int i = box.size() - 1; i >= 0; i--) {
                            if (deleted.contains(i + 1)) {
                                box.remove(i);
                            }
                        }
                    }
                }
                send(out, "+OK bye");
                return;
            } else if (box == null) {
                send(out, "-ERR not signed in");
            } else if (cmd.equals("STAT")) {
                long size = 0;
                int count = 0;
                synchronized (box) {
                    for (int i = 0; i < box.size(); i++) {
                        if (!deleted.contains(i + 1)) {
                            count++;
                            size += box.get(i).length();
                        }
                    }
                }
                send(out, "+OK " + count + " " + size);
            } else if (cmd.equals("LIST") || cmd.equals("UIDL")) {
                boolean uidl = cmd.equals("UIDL");
                synchronized (box) {
                    if (args.length > 1) {
                        int n = Integer.parseInt(args[1]);
                        send(out, n >= 1 && n <= box.size() ? "+OK " + n + " " + (uidl ? uid(box.get(n - 1)) : box.get(n - 1).length()) : "-ERR no such message");
                        continue;
                    }
                    send(out, "+OK");
                    for (int i = 0; i < box.size(); i++) {
                        if (!deleted.contains(i + 1)) {
                            send(out, (i + 1) + " " + (uidl ? uid(box.get(i)) : String.valueOf(box.get(i).length())));
                        }
                    }
                }
                send(out, ".");
            } else if (cmd.equals("RETR") || cmd.equals("TOP")) {
                int n = Integer.parseInt(args[1]);
                String message;
                synchronized (box) {
                    message = n >= 1 && n <= box.size() ? box.get(n - 1) : null;
                }
                if (message == null) {
                    send(out, "-ERR no such message");
                    continue;
                }
                if (cmd.equals("TOP")) {
                    int lines = Integer.parseInt(args[2]);
                    int body = message.indexOf("\r\n\r\n");
                    String head = body < 0 ? message : message.substring(0, body + 4);
                    StringBuilder b = new StringBuilder(head);
                    String[] rest = body < 0 ? new String[0] : message.substring(body + 4).split("\r\n");
                    for (int i = 0; i < lines && i < rest.length; i++) {
                        b.append(rest[i]).append("\r\n");
                    }
                    message = b.toString();
                }
                send(out, "+OK " + message.length() + " octets");
                String text = message.endsWith("\r\n") ? message.substring(0, message.length() - 2) : message;
                for (String l : text.split("\r\n", -1)) {
                    send(out, l.startsWith(".") ? "." + l : l);
                }
                send(out, ".");
            } else if (cmd.equals("DELE")) {
                deleted.add(Integer.parseInt(args[1]));
                send(out, "+OK deleted");
            } else if (cmd.equals("RSET")) {
                deleted.clear();
                send(out, "+OK");
            } else if (cmd.equals("NOOP")) {
                send(out, "+OK");
            } else {
                send(out, "-ERR unknown command");
            }
        }
    }

    private static String uid(String message) {
        return UUID.nameUUIDFromBytes(message.getBytes(StandardCharsets.ISO_8859_1)).toString();
    }
}
