// Stand-in for the app's own server: the me tab's profile editors, account settings, feedback and wallet, the default avatars.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;
import esnserver.Store.Account;
import esnserver.Store.Company;
import esnserver.Store.Member;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * user/editCrossMember, extended (UserInfoModifyTextActivity sends "nickname", the name the profile's
 * nickname row shows; UserInfoModifyActivity uploads "avatar" as a multipart file, stored and served
 * under /files/ as the account's avatar).
 * QRCode/MyQRCode (the me tab's QR code dialog: a PNG of a QR code holding the member's card address).
 * contacts/getMemberInfoInQz (UserInfoModifyBusinessActivity: the session member's CompanyUser in the
 * company crossSpaceId; with other_member_id, a colleague's MemberInfoInQzRespBean for UserInfoActivity's
 * company pages).
 * user/modifyPassword (UserPasswordActivity: oldpwd must match), user/getAccountInfo and
 * user/openOrCloseProtection (UserAccountActivity, AccountProtectionActivity: protection_state "1"/"0",
 * type 1 turns it on, 0 off; a login from a device not verified then waits for an SMS code, State.hold),
 * suggestion/suggest (FeedbackActivity: content and device fields kept).
 * The wallet of the me tab (seed section "wallet": member_id, cny in hundredths, pay_word):
 * wallet/getremain (MyWalletActivity: data.CNY), pay/getPayToolList (WalletManageActivity: PayType 3
 * with hasBind = the account has a mobile, payWordStatus 1 once a pay word is set),
 * payword/passwordGetModifyCode (payWord must match; data: a one-time code),
 * payword/passwordGetCode (a code for a first pay word), payword/getForgetNum (WalletSMSActivity: an
 * SMS code to the account's mobile; no gateway, so it is printed on stderr and kept in
 * Store.verifyCodes under "payword:<userId>"), payword/getForgetCode (num: that SMS code; data: a
 * one-time code) and payword/passwordModify (code, payWord: sets the pay word).
 * getDefaultAvatar (MainActivity's DefaultAvatarLoader: data DefaultAvatar {avatar, group}, the pictures of
 * a user and a group that have none): the seed's "default_avatar"; else no data, as an account without a
 * picture has the avatar "" here.
 */
public final class UserApi {

    /** What this server keeps of the routes above, per store. */
    public static final class State {
        public final List<JsonObject> feedback = new ArrayList<JsonObject>();
        public final Map<Integer, String> protection = new HashMap<Integer, String>();
        /** member id -> balance in hundredths of a yuan. */
        public final Map<Integer, Integer> balances = new HashMap<Integer, Integer>();
        /** member id -> pay word. */
        public final Map<Integer, String> payWords = new HashMap<Integer, String>();
        /** member id -> the one-time code that allows a pay word change. */
        final Map<Integer, String> changeCodes = new HashMap<Integer, String>();
        /** account -> the devices its owner verified with an SMS code while protection is on. */
        final Map<Integer, java.util.Set<String>> verifiedDevices = new HashMap<Integer, java.util.Set<String>>();
        /** the token of a login held for verification -> [account, device]. */
        final Map<String, String[]> heldLogins = new HashMap<String, String[]>();

        /**
         * unifiedLogin/login of a protected account from a device it has not verified: the login is
         * held, and LoginActivity reads accountProtected {sn, mobile, access_token} (null: it goes on).
         */
        JsonObject hold(Account a, String device) {
            java.util.Set<String> verified = verifiedDevices.get(a.userId);
            if (!"1".equals(protection.get(a.userId)) || (verified != null && verified.contains(device))) {
                return null;
            }
            String token = "protect" + java.util.UUID.randomUUID().toString().replace("-", "");
            heldLogins.put(token, new String[] {String.valueOf(a.userId), device});
            JsonObject o = new JsonObject();
            o.addProperty("sn", token);
            o.addProperty("mobile", a.mobile);
            o.addProperty("access_token", token);
            return o;
        }
    }

    private static final Map<Store, State> STATES = Collections.synchronizedMap(new WeakHashMap<Store, State>());

    private UserApi() {
    }

    public static State of(Store store) {
        return STATES.get(store);
    }

    static void register(final EsnServer server) {
        final Store store = server.getStore();
        final State state = new State();
        STATES.put(store, state);
        JsonObject seed = JsonParser.parseString(Store.readSeed()).getAsJsonObject();
        if (seed.has("wallet")) {
            for (JsonElement e : seed.getAsJsonArray("wallet")) {
                JsonObject w = e.getAsJsonObject();
                int member = w.get("member_id").getAsInt();
                state.balances.put(member, w.get("cny").getAsInt());
                if (w.has("pay_word")) {
                    state.payWords.put(member, w.get("pay_word").getAsString());
                }
            }
        }

        final EsnServer.Handler edit = server.routed("user/editCrossMember");
        server.route("user/editCrossMember", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Account a = store.accounts.get(r.session.userId);
                Store.StoredFile avatar = r.files.get("avatar");
                if (avatar != null) {
                    avatar.id = store.newId();
                    avatar.ownerMemberId = r.session.memberId;
                    store.files.put(avatar.id, avatar);
                    a.avatar = server.getBaseUrl() + FeedApi.FILES + avatar.id + "/" + avatar.name;
                }
                if (r.get("nickname", "").trim().length() > 0) {
                    a.name = r.get("nickname").trim();
                }
                return edit.handle(r);
            }
        });

        // QRCode/MyQRCode (QrCodeShareDialog, the me tab's QR code: an image of the session member's card address).
        server.route("QRCode/MyQRCode", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                r.rawReply = qrPng(server.getBaseUrl() + "/rest/QRCode/card?qzid=" + r.session.qzId
                        + "&memberid=" + r.session.memberId);
                return new JsonObject();
            }
        });

        final JsonElement defaultAvatar = seed.get("default_avatar");
        server.route("getDefaultAvatar", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                return Replies.ok(defaultAvatar == null ? null : defaultAvatar.deepCopy());
            }
        });

        server.route("contacts/getMemberInfoInQz", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int qzId = r.getInt("crossSpaceId", r.session.qzId);
                if (r.get("other_member_id") != null) {
                    return memberInQz(store, r.session.userId, qzId, r.getInt("other_member_id", -1));
                }
                Member m = store.member(r.session.userId, qzId);
                if (m == null) {
                    return Replies.error(SessionApi.ERROR_NOT_MEMBER, "成员不存在");
                }
                Account a = store.accounts.get(m.userId);
                Company qz = store.companies.get(m.qzId);
                String admin = "";
                for (Member other : store.membersOf(qz.id)) {
                    if (other.admin && admin.length() == 0) {
                        admin = store.accounts.get(other.userId).name;
                    }
                }
                JsonObject base = new JsonObject();
                base.addProperty("mpName", a.name);
                base.addProperty("mpCompany", qz.name);
                base.addProperty("companyAdmin", admin);
                base.addProperty("companyName", qz.name);
                base.addProperty("companyId", qz.id);
                base.addProperty("position", m.duty);
                base.addProperty("workEmail", a.email);
                base.addProperty("workTelphone", a.mobile);
                base.addProperty("jobNumber", m.jobNumber);
                JsonArray depts = new JsonArray();
                Store.Dept dept = store.depts.get(m.deptId);
                JsonObject d = new JsonObject();
                d.addProperty("is_main", true);
                d.addProperty("company", qz.name);
                d.addProperty("deptName", dept == null ? "" : dept.name);
                d.addProperty("duty", m.duty);
                depts.add(d);
                JsonObject o = new JsonObject();
                o.add("companyBaseInfo", base);
                o.add("deptInfoList", depts);
                return Replies.ok(o);
            }
        });

        server.route("user/modifyPassword", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Account a = store.accounts.get(r.session.userId);
                if (!a.password.equals(r.get("oldpwd"))) {
                    return Replies.error(40020, "原密码错误");
                }
                a.password = r.get("newpwd");
                return Replies.ok(new JsonObject());
            }
        });

        server.route("user/getAccountInfo", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject o = new JsonObject();
                String on = state.protection.get(r.session.userId);
                o.addProperty("protection_state", on == null ? "0" : on);
                return Replies.ok(o);
            }
        });

        // TagActivity loads it on start (in its topic mode too, member_id then naming the subject): no
        // screen of the app makes personal tags (its tag mode opens from none), so nobody holds any and
        // there are none to recommend
        server.route("user/getRecommendList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                return Replies.ok(new JsonArray());
            }
        });

        server.route("user/openOrCloseProtection", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                state.protection.put(r.session.userId, "1".equals(r.get("type")) ? "1" : "0");
                return Replies.ok(new JsonObject());
            }
        });

        // VerifyProtectionMsgActivity, with the held login's token: user/reqProtectionMsg sends an SMS code of
        // code_num digits to the account's mobile (no gateway: printed on stderr, kept in Store.verifyCodes under
        // "protect:<token>"), user/verifyProtectionMsg (code) then verifies the device, and the login goes on
        server.openRoute("user/reqProtectionMsg", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String[] held = state.heldLogins.get(r.get("access_token", ""));
                if (held == null) {
                    return Replies.error(100, "登录已失效，请重新登录");
                }
                Account a = store.accounts.get(Integer.parseInt(held[0]));
                String code = "";
                for (int i = 0; i < r.getInt("code_num", 4); i++) {
                    code += new java.util.Random().nextInt(10);
                }
                store.verifyCodes.put("protect:" + r.get("access_token"), new String[] {a.mobile, code});
                System.err.println("esn-server: account protection SMS code for " + a.mobile + ": " + code);
                return Replies.ok(new JsonObject());
            }
        });
        server.openRoute("user/verifyProtectionMsg", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String token = r.get("access_token", "");
                String[] held = state.heldLogins.get(token);
                String[] sent = store.verifyCodes.get("protect:" + token);
                if (held == null || sent == null || !sent[1].equals(r.get("code"))) {
                    return Replies.error(40043, "验证码错误");
                }
                store.verifyCodes.remove("protect:" + token);
                state.heldLogins.remove(token);
                int account = Integer.parseInt(held[0]);
                if (!state.verifiedDevices.containsKey(account)) {
                    state.verifiedDevices.put(account, new java.util.HashSet<String>());
                }
                state.verifiedDevices.get(account).add(r.get("device_id", held[1]));
                return Replies.ok(new JsonObject());
            }
        });

        server.route("suggestion/suggest", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                if (r.get("content", "").trim().length() == 0) {
                    return Replies.error(40030, "内容不能为空");
                }
                JsonObject o = new JsonObject();
                o.addProperty("member_id", r.session.memberId);
                for (String key : new String[] {"content", "brand", "model", "system", "appVersion", "networkEnv"}) {
                    o.addProperty(key, r.get(key));
                }
                o.addProperty("images", r.files.size());
                synchronized (state.feedback) {
                    state.feedback.add(o);
                }
                return Replies.ok(new JsonObject());
            }
        });

        server.route("wallet/getremain", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Integer cny = state.balances.get(r.session.memberId);
                JsonObject o = new JsonObject();
                o.addProperty("CNY", String.valueOf(cny == null ? 0 : cny));
                return Replies.ok(o);
            }
        });

        server.route("pay/getPayToolList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Account a = store.accounts.get(r.session.userId);
                Integer cny = state.balances.get(r.session.memberId);
                JsonObject wallet = new JsonObject();
                wallet.addProperty("remain", cny == null ? 0 : cny);
                wallet.addProperty("hasBind", a.mobile != null && a.mobile.length() > 0);
                wallet.addProperty("payWordStatus", state.payWords.containsKey(r.session.memberId) ? 1 : 0);
                JsonObject tool = new JsonObject();
                tool.addProperty("payType", 3);
                tool.addProperty("name", "wallet");
                tool.add("data", wallet);
                JsonArray list = new JsonArray();
                list.add(tool);
                return Replies.ok(list);
            }
        });

        server.route("payword/passwordGetModifyCode", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String payWord = state.payWords.get(r.session.memberId);
                if (payWord == null || !payWord.equals(r.get("payWord"))) {
                    return Replies.error(40040, "交易密码错误");
                }
                return changeCode(state, r.session.memberId);
            }
        });

        server.route("payword/passwordGetCode", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                if (state.payWords.containsKey(r.session.memberId)) {
                    return Replies.error(40041, "交易密码已设置");
                }
                return changeCode(state, r.session.memberId);
            }
        });

        server.route("payword/getForgetNum", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Account a = store.accounts.get(r.session.userId);
                if (a.mobile == null || a.mobile.length() == 0) {
                    return Replies.error(40042, "未绑定手机");
                }
                String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
                store.verifyCodes.put("payword:" + a.userId, new String[] {a.mobile, code});
                System.err.println("esn-server: pay word SMS code for " + a.mobile + ": " + code);
                return Replies.ok(new JsonObject());
            }
        });

        server.route("payword/getForgetCode", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String[] sent = store.verifyCodes.get("payword:" + r.session.userId);
                if (sent == null || !sent[1].equals(r.get("num"))) {
                    return Replies.error(40043, "验证码错误");
                }
                store.verifyCodes.remove("payword:" + r.session.userId);
                return changeCode(state, r.session.memberId);
            }
        });

        server.route("payword/passwordModify", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String code = state.changeCodes.get(r.session.memberId);
                if (code == null || !code.equals(r.get("code"))) {
                    return Replies.error(40044, "验证码已失效");
                }
                if (!r.get("payWord", "").matches("[0-9]{6}")) {
                    return Replies.error(40045, "交易密码须为6位数字");
                }
                state.changeCodes.remove(r.session.memberId);
                state.payWords.put(r.session.memberId, r.get("payWord"));
                return Replies.ok(new JsonObject());
            }
        });
    }

    /**
     * A colleague's card in a company both belong to (CompanyInfoFragment of UserInfoActivity, through
     * ContactsManager.getMemberInfoInQzFor50): MemberInfoInQzRespBean.
     */
    static JsonElement memberInQz(Store store, int viewerUserId, int qzId, int memberId) {
        Member m = store.members.get(memberId);
        if (m == null || m.qzId != qzId || store.member(viewerUserId, qzId) == null) {
            return Replies.error(SessionApi.ERROR_NOT_MEMBER, "成员不存在");
        }
        Account a = store.accounts.get(m.userId);
        Company qz = store.companies.get(qzId);
        Store.Dept dept = store.depts.get(m.deptId);
        JsonObject base = new JsonObject();
        base.addProperty("member_id", m.id);
        base.addProperty("company_qz_id", qz.id);
        base.addProperty("company_name", qz.name);
        base.addProperty("mp_name", a.name);
        base.addProperty("mp_company", qz.name);
        base.addProperty("main_dept_name", dept == null ? "" : dept.name);
        base.addProperty("main_duty", m.duty);
        base.addProperty("job_number", m.jobNumber);
        base.addProperty("work_email", a.email);
        base.addProperty("work_mobile", a.mobile);
        JsonObject d = new JsonObject();
        d.addProperty("company_name", qz.name);
        d.addProperty("dept_name", dept == null ? "" : dept.name);
        d.addProperty("dept_id", m.deptId);
        d.addProperty("duty", m.duty);
        d.addProperty("is_main", true);
        JsonArray depts = new JsonArray();
        depts.add(d);
        JsonObject o = new JsonObject();
        o.add("qz_base_info", base);
        o.add("multi_dept_info", depts);
        return Replies.ok(o);
    }

    /** A PNG of a QR code holding text, as the app's QR screens show it. */
    static byte[] qrPng(String text) {
        try {
            com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 240, 240);
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(matrix.getWidth(), matrix.getHeight(),
                    java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A one-time code that allows one pay word change, as data. */
    private static JsonElement changeCode(State state, int memberId) {
        String code = Integer.toHexString(new java.util.Random().nextInt()) + memberId;
        state.changeCodes.put(memberId, code);
        return Replies.ok(new com.google.gson.JsonPrimitive(code));
    }
}
