// Stand-in for the app's own server: the new password of "forgot password"; the space switch of a notification.
package esnserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;
import esnserver.Store.Account;
import esnserver.Store.Company;
import esnserver.Store.Member;

/**
 * ModifyPasswordActivity (reached from FindPwdActivity once the code sent to the phone or mail
 * address was verified): NLUser/modifyPwd with phone or email, password and the sessid of that
 * code. The sessid is used up; the account's password changes.
 * NotifyActivity (a push notice of another company) switches through user/switchSpace, which is
 * qz/switchSpace (SessionApi) under the name of the invoke interface.
 * CompanyDetailActivity (a company found by JoinCompanyActivity, or one of the user's own):
 * NLUser/getCampanyInfobyidNew with company_id; CompanyInfo of the company as the store holds it
 * (founder: its first admin; reg_time: php seconds of its first membership).
 * BindPhoneActivity (settings -> account -> phone): user/requestVerifyCode sends a code to the new
 * number (printed on stderr, kept under "bind:" + user id); user/verifyCode with that number and
 * code makes it the account's phone.
 * BindEmailActivity: user/sendVerifyEmail "mails" a link to the new address (printed on stderr, the
 * address kept under "mail:" + user id); user/updateUserEmail then makes that address the
 * account's e-mail (another address is refused).
 * CreateSpaceCompanyActivity: qz/createCompany (companyName, shortName, diwork_industry/size/area,
 * token) makes a company with the creator as its admin and switches the session into it;
 * CreateCompanyResultData {data: {companyId}}. CreateSpaceGroupActivity: registerGroups.
 */
final class StartApi {

    private StartApi() {
    }

    static void register(EsnServer server) {
        final Store store = server.getStore();
        server.route("user/switchSpace", server.routed("qz/switchSpace"));
        server.openRoute("NLUser/getCampanyInfobyidNew", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Company company = store.companies.get(r.getInt("company_id", -1));
                if (company == null) {
                    return Replies.error(SessionApi.ERROR_NOT_MEMBER, "企业不存在");
                }
                Member founder = null;
                long since = System.currentTimeMillis();
                for (Member m : store.membersOf(company.id)) {
                    if (founder == null && m.admin) {
                        founder = m;
                    }
                    since = Math.min(since, m.updateTime);
                }
                Member own = r.session == null ? null : store.member(r.session.userId, company.id);
                JsonObject o = new JsonObject();
                o.addProperty("companyId", company.id);
                o.addProperty("companyName", company.name);
                o.addProperty("founder", founder == null ? "" : store.accounts.get(founder.userId).name);
                o.addProperty("member_num", String.valueOf(store.membersOf(company.id).size()));
                o.addProperty("reg_numbers", String.valueOf(store.membersOf(company.id).size()));
                o.addProperty("reg_time", String.valueOf(since / 1000));
                o.addProperty("space", true);
                o.addProperty("diworkCompany", !company.outer);
                o.addProperty("diworkGroup", false);
                o.addProperty("defaultValue", own != null && store.accounts.get(own.userId).defaultQzId == company.id);
                // members may exit (3); an admin dismisses (1); others can't act here (0)
                o.addProperty("allow_action_type", own == null ? 0 : own.admin ? 1 : 3);
                o.addProperty("errormsg", own == null ? "不是该企业的成员" : "");
                return Replies.ok(o);
            }
        });
        server.route("user/requestVerifyCode", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String phone = r.get("phone", "");
                if (phone.length() == 0) {
                    return Replies.error(SessionApi.ERROR_NO_ADDRESS, "请输入手机号");
                }
                Account other = store.accountByLogin(phone);
                if (other != null && other.userId != r.session.userId) {
                    return Replies.error(SessionApi.ERROR_WRONG_CODE, "该手机号已被其他账号绑定");
                }
                int digits = Math.max(4, Math.min(6, r.getInt("codeNum", 6)));
                String code = String.valueOf((int) Math.pow(10, digits - 1) + new java.util.Random().nextInt(9 * (int) Math.pow(10, digits - 1)));
                store.verifyCodes.put("bind:" + r.session.userId, new String[] {phone, code});
                System.err.println("esn-server: verification code for " + phone + ": " + code);
                return Replies.ok(null);
            }
        });
        server.route("user/verifyCode", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String[] sent = store.verifyCodes.get("bind:" + r.session.userId);
                String phone = r.get("phone", "");
                if (sent == null || !sent[0].equals(phone) || !sent[1].equals(r.get("code", ""))) {
                    return Replies.error(SessionApi.ERROR_WRONG_CODE, "验证码错误");
                }
                store.verifyCodes.remove("bind:" + r.session.userId);
                Account account = store.accounts.get(r.session.userId);
                if (account.login.equals(account.mobile)) {
                    account.login = phone;
                }
                account.mobile = phone;
                return Replies.ok(null);
            }
        });
        final EsnServer.Handler createCompany = new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Store.Session s = r.session != null ? r.session : store.session(r.get("token"));
                if (s == null) {
                    return Replies.error(100, "登录已失效，请重新登录");
                }
                String name = r.get("companyName", "");
                if (name.length() == 0) {
                    return Replies.error(SessionApi.ERROR_NOT_MEMBER, "请输入企业名称");
                }
                Company company = new Company();
                company.id = store.newId();
                company.name = name;
                company.shortName = r.get("shortName", name);
                company.instanceId = company.id;
                company.tenantId = "t" + company.id;
                store.companies.put(company.id, company);
                Store.Dept root = new Store.Dept();
                root.id = store.newId();
                root.qzId = company.id;
                root.name = name;
                store.depts.put(root.id, root);
                Member m = new Member();
                m.id = store.newId();
                m.userId = s.userId;
                m.qzId = company.id;
                m.deptId = root.id;
                m.admin = true;
                m.duty = "";
                m.jobNumber = "";
                m.updateTime = System.currentTimeMillis();
                store.members.put(m.id, m);
                Account account = store.accounts.get(s.userId);
                if (account.defaultQzId == 0) {
                    account.defaultQzId = company.id;
                }
                s.qzId = company.id;
                s.memberId = m.id;
                JsonObject data = new JsonObject();
                data.addProperty("companyId", company.id);
                return Replies.ok(data);
            }
        };
        server.openRoute("qz/createCompany", createCompany);
        registerGroups(server, createCompany);
        server.route("user/sendVerifyEmail", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String email = r.get("email", "");
                if (email.indexOf('@') < 1) {
                    return Replies.error(SessionApi.ERROR_NO_ADDRESS, "请输入邮箱");
                }
                Account other = store.accountByLogin(email);
                if (other != null && other.userId != r.session.userId) {
                    return Replies.error(SessionApi.ERROR_WRONG_CODE, "该邮箱已被其他账号绑定");
                }
                store.verifyCodes.put("mail:" + r.session.userId, new String[] {email, ""});
                System.err.println("esn-server: verification mail sent to " + email);
                return Replies.ok(null);
            }
        });
        server.route("user/updateUserEmail", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String[] sent = store.verifyCodes.get("mail:" + r.session.userId);
                String email = r.get("email", "");
                if (sent == null || !sent[0].equalsIgnoreCase(email)) {
                    return Replies.error(SessionApi.ERROR_WRONG_CODE, "请先验证该邮箱");
                }
                store.verifyCodes.remove("mail:" + r.session.userId);
                store.accounts.get(r.session.userId).email = email;
                return Replies.ok(null);
            }
        });
        server.openRoute("NLUser/modifyPwd", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String address = r.get("phone", r.get("email", ""));
                String sessid = r.get("sessid");
                String[] sent = sessid == null ? null : store.verifyCodes.get(sessid);
                Account account = store.accountByLogin(address);
                if (sent == null || !sent[0].equalsIgnoreCase(address) || account == null) {
                    return Replies.error(SessionApi.ERROR_WRONG_CODE, "验证码已失效，请重新获取");
                }
                String password = r.get("password", "");
                if (password.length() == 0) {
                    return Replies.error(SessionApi.ERROR_WRONG_PASSWORD, "请输入新密码");
                }
                store.verifyCodes.remove(sessid);
                account.password = password;
                return Replies.ok(null);
            }
        });
    }

    /**
     * CreateSpaceGroupActivity (创建群组): quanzi/verifyCompanyName (companyName) answers has_name 1
     * when a space of that name exists (the screen then asks whether to go on); diworkGroup/create
     * (name) makes the group as qz/createCompany makes a company, with the creator as its admin and
     * the session in it; GroupInfoData {data: {groupId}}.
     */
    private static void registerGroups(EsnServer server, final EsnServer.Handler createCompany) {
        final Store store = server.getStore();
        server.openRoute("quanzi/verifyCompanyName", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String name = r.get("companyName", "").trim();
                int taken = 0;
                for (Company c : store.companies.values()) {
                    taken = c.name.equals(name) ? 1 : taken;
                }
                JsonObject data = new JsonObject();
                data.addProperty("has_name", taken);
                return Replies.ok(data);
            }
        });
        server.openRoute("diworkGroup/create", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                r.params.put("companyName", r.get("name", "").trim());
                JsonObject made = createCompany.handle(r).getAsJsonObject();
                if (!made.has("data")) {
                    return made;
                }
                JsonObject data = new JsonObject();
                data.addProperty("groupId", made.getAsJsonObject("data").get("companyId").getAsString());
                return Replies.ok(data);
            }
        });
    }
}
