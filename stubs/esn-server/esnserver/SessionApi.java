// Stand-in for the app's own server: login, session (token), company choice, user info, logout.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;
import esnserver.Store.Account;
import esnserver.Store.Company;
import esnserver.Store.Dept;
import esnserver.Store.Member;
import esnserver.Store.Session;

/**
 * Login answers LoginInfo (LoginPresenter, LoginActivity through LoginInfoList), the session's
 * token is what later requests send as access_token (openapi/open/tokenverify checks one), and a
 * company choice moves the session.
 */
final class SessionApi {

    static final int ERROR_WRONG_PASSWORD = 20101;
    static final int ERROR_NOT_MEMBER = 20102;
    static final int ERROR_WRONG_CODE = 20103;
    static final int ERROR_NO_ADDRESS = 20104;

    private SessionApi() {
    }

    static void register(final EsnServer server) {
        final Store store = server.getStore();

        // The open API's token check (ThirdTokenHandler, a web page's getThirdToken): {code: 0} for a live
        // session's access_token, else another code.
        server.openRoute("openapi/open/tokenverify", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                boolean live = store.session(r.get("access_token")) != null;
                JsonObject o = new JsonObject();
                o.addProperty("code", live ? 0 : 1);
                o.addProperty("msg", live ? "ok" : "invalid access_token");
                return o;
            }
        });

        // RegActivity: a verification code for a phone (type 1) or mail address; the stand-in has
        // no SMS or mail gateway and prints the code on stderr. MsgResult {sessid, mobile_registed}.
        EsnServer.Handler requestCode = new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String address = r.get("phone", r.get("email", ""));
                if (address.length() == 0) {
                    return Replies.error(ERROR_NO_ADDRESS, "请输入手机号或邮箱");
                }
                String sessid = java.util.UUID.randomUUID().toString().replace("-", "");
                String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
                store.verifyCodes.put(sessid, new String[] {address, code});
                System.err.println("esn-server: verification code for " + address + ": " + code);
                JsonObject data = new JsonObject();
                data.addProperty("sessid", sessid);
                data.addProperty("mobile_registed", store.accountByLogin(address) != null ? "1" : "0");
                return Replies.ok(data);
            }
        };
        server.openRoute("NLUser/requestPhoneVerifyCode", requestCode);
        server.openRoute("requestEmailVerifyCode", requestCode);

        EsnServer.Handler verifyCode = new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                if (!codeMatches(store, r.get("phone", r.get("email", "")), r.get("code"), r.get("sessid"))) {
                    return Replies.error(ERROR_WRONG_CODE, "验证码错误");
                }
                return Replies.ok(null);
            }
        };
        server.openRoute("NLUser/verifyPhoneCode", verifyCode);
        server.openRoute("NLUser/verifyEmailCode", verifyCode);

        // LoginRequests.loginWithPhoneCode: phone + code + sessid. Where a code was sent to that
        // phone under the sessid (SMS login), the code must be that one; otherwise the code is the
        // account's password (LoginPresenter.login(user, password, deviceId)).
        server.openRoute("oauth2/loginWithPhoneCode", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Account account = store.accountByLogin(r.get("phone"));
                String[] sent = store.verifyCodes.get(r.get("sessid", ""));
                boolean smsLogin = sent != null && sent[0].equalsIgnoreCase(r.get("phone", ""));
                if (smsLogin && !sent[1].equals(r.get("code"))) {
                    return Replies.error(ERROR_WRONG_CODE, "验证码错误");
                }
                if (account == null || !(smsLogin || account.password.equals(r.get("code")))) {
                    return Replies.error(ERROR_WRONG_PASSWORD, "账号或密码错误");
                }
                Member member = defaultMember(store, account);
                return Replies.ok(loginInfo(store, account, member, store.openSession(account, member)));
            }
        });

        // LoginRequests.loginUnified -> LoginInfoList {user, select, nc}: with several companies and
        // multi_user_select 0 the names come back to choose from; k picks the k-th (1-based).
        server.openRoute("unifiedLogin/login", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Account account = store.accountByLogin(r.get("username"));
                if (account == null || !account.password.equals(r.get("password"))) {
                    return Replies.error(ERROR_WRONG_PASSWORD, "账号或密码错误");
                }
                List<Member> memberships = store.membershipsOf(account.userId);
                int select = r.getInt("multi_user_select", 0);
                JsonObject data = new JsonObject();
                JsonObject held = UserApi.of(store).hold(account, r.get("device_id", ""));
                if (held != null) {
                    data.add("accountProtected", held);
                    return Replies.ok(data);
                }
                if (select == 0 && memberships.size() > 1) {
                    JsonArray names = new JsonArray();
                    for (Member m : memberships) {
                        names.add(store.companies.get(m.qzId).name);
                    }
                    data.add("select", names);
                    return Replies.ok(data);
                }
                Member member = select > 0 && select <= memberships.size()
                        ? memberships.get(select - 1) : defaultMember(store, account);
                data.add("user", loginInfo(store, account, member, store.openSession(account, member)));
                data.add("nc", account.nc);
                return Replies.ok(data);
            }
        });

        // MAsyncTask.requestUserInfo / UserInfoApiManager.requestUserInfo: the user object itself.
        server.route("user/getUserInfoInQz", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int memberId = r.getInt("id", r.session.memberId);
                Member member = store.members.get(memberId);
                // The app keeps the login's member id after a company switch: the same user's
                // membership in the company asked for.
                int qzId = r.getInt("qzid", -1);
                if (member != null && qzId > 0 && member.qzId != qzId) {
                    member = store.member(member.userId, qzId);
                } else if (member == null && qzId > 0) {
                    // a login of no company (muid: the account) that has since created or joined one
                    member = store.member(r.session.userId, qzId);
                }
                if (member == null) {
                    return Replies.error(ERROR_NOT_MEMBER, "成员不存在");
                }
                return Replies.flat(user(store, member));
            }
        });

        // QzAPIManager.getQzInfoWithSwitch: the switches of the session's company.
        server.route("quanzi/getQzInfoWithSwitch", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Member member = store.members.get(r.session.memberId);
                Company qz = store.companies.get(r.session.qzId);
                if (member == null || qz == null) {
                    return Replies.error(ERROR_NOT_MEMBER, "未加入企业");
                }
                JsonObject data = new JsonObject();
                data.addProperty("qz_state", qzState(qz));
                data.addProperty("qzFlag", 0);
                data.addProperty("instanceId", qz.instanceId);
                data.addProperty("qzQcShow", qz.qcShow ? 1 : 0);
                data.addProperty("qz_user_type", 0); // the dealer-space role ("0": not a dealer space); the seed holds no dealer spaces
                data.addProperty("isOnIntegrated", 0); // the seed companies keep their own accounts (no third-party integration)
                data.addProperty("isJoinIntegratedQz", 1);
                data.addProperty("isOnCloudAccount", 0);
                data.addProperty("isOnFeedType", qz.feedType ? 1 : 0);
                data.addProperty("diworkType", 0);
                return Replies.ok(data);
            }
        });

        // QzAPIManager.getQzList (List<Quanzi>) and the qz pickers (INVOKE_GET_QZ_LIST30).
        EsnServer.Handler qzList = new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonArray list = new JsonArray();
                Account account = store.accounts.get(r.session.userId);
                for (Member m : store.membershipsOf(r.session.userId)) {
                    list.add(quanzi(store.companies.get(m.qzId), m, account.defaultQzId == m.qzId));
                }
                return Replies.ok(list);
            }
        };
        server.route("qz/getQzList", qzList);
        server.route("quanzi/getQzList30", qzList);

        // QzAPIManager.switchQz: a flat SwitchQz; the session moves to the chosen company.
        server.route("qz/switchSpace", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int qzId = r.getInt("qzid", -1);
                Member member = store.member(r.session.userId, qzId);
                if (member == null) {
                    return Replies.error(ERROR_NOT_MEMBER, "未加入该企业");
                }
                r.session.qzId = qzId;
                r.session.memberId = member.id;
                Company qz = store.companies.get(qzId);
                JsonObject o = new JsonObject();
                o.addProperty("isadmin", member.admin ? 1 : 0);
                o.addProperty("qzQcShow", qz.qcShow ? 1 : 0);
                Integer left = qz.trialDaysLeft();
                o.addProperty("leftDay", left == null ? 0 : left);
                o.addProperty("leftDayAlter", left == null ? 0 : 1);
                o.addProperty("qzname", qz.shortName);
                o.addProperty("qz_state", qzState(qz));
                o.addProperty("pattern", "0");
                o.addProperty("qz_instance_id", String.valueOf(qz.instanceId));
                o.addProperty("qz_user_type", 0);
                o.addProperty("isJoinIntegratedQz", 1);
                o.addProperty("isOnIntegrated", 0); // the seed companies keep their own accounts (no third-party integration)
                o.addProperty("isOnCloudAccount", 0);
                o.addProperty("diworkType", 0);
                o.addProperty("isOnFeedType", qz.feedType ? 1 : 0);
                o.addProperty("error_code", 0);
                return o;
            }
        });

        // CompanyDetailActivity.setAsDefaultSpace: default_qzid becomes the login's company.
        server.route("qz/setDefaultQz", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int qzId = r.getInt("default_qzid", -1);
                if (store.member(r.session.userId, qzId) == null) {
                    return Replies.error(ERROR_NOT_MEMBER, "未加入该企业");
                }
                store.accounts.get(r.session.userId).defaultQzId = qzId;
                JsonObject data = new JsonObject();
                data.addProperty("companyId", qzId);
                data.addProperty("isDefault", true);
                return Replies.ok(data);
            }
        });

        // MainActivity at its start (ESNApiHandler.getMemberPaidStatus, YYEsnPaidStatus): data.isPaidStatus 1 only for a
        // company that a test's own call has set paid; the others are free editions (a chat then has no 日志 tab and no
        // 多方通话), as no payment is ever made here.
        server.route("qz/getMemberPaidStatus", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Company qz = store.companies.get(r.session.qzId);
                JsonObject data = new JsonObject();
                data.addProperty("isPaidStatus", qz != null && qz.paid ? 1 : 0);
                return Replies.ok(data);
            }
        });

        registerJoin(server);

        // UserSettingActivity / CompanyDetailActivity: the token stops working.
        server.route("user/logout", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                store.sessions.remove(r.session.token);
                store.imTokens.values().removeIf(s -> s.token.equals(r.session.token));
                return Replies.ok(null);
            }
        });
    }

    /**
     * JoinCompanyActivity: NLUser/requestCompanyList (keyword, page, count; List<CompanyInfo>: the
     * companies whose name has the keyword, or of the account whose phone number it is) and
     * NLUser/joinCompany (companyId with the login's token, or a new account's realName, phone
     * and password). Joining takes effect at once (SpaceInfo isOut 1: log in again), so user/getUserverifyinfoNew
     * (QzListFragment: the companies whose admin has yet to let the user in, List<CompanyInfo>) lists none.
     * Registration's NLUser/register makes an account of no company.
     */
    static void registerJoin(EsnServer server) {
        final Store store = server.getStore();
        // NLUser: asked by logged-in users and by a registration (JoinCompanyActivity "fromReg") alike
        server.openRoute("NLUser/requestCompanyList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String keyword = r.get("keyword", "").toLowerCase();
                int page = Math.max(1, r.getInt("page", 1));
                int count = r.getInt("count", 20);
                List<Company> found = new java.util.ArrayList<Company>();
                for (Company c : store.companies.values()) {
                    if (c.name.toLowerCase().contains(keyword) || c.shortName.toLowerCase().contains(keyword)) {
                        found.add(c);
                    }
                }
                // SearchFromContactsActivity sends a contact's phone number: the companies of its account
                Account byPhone = keyword.matches("\\+?[0-9]{5,}") ? store.accountByLogin(keyword.replaceFirst("^\\+86", "")) : null;
                for (Member m : byPhone == null ? new java.util.ArrayList<Member>() : store.membershipsOf(byPhone.userId)) {
                    if (!found.contains(store.companies.get(m.qzId))) {
                        found.add(store.companies.get(m.qzId));
                    }
                }
                JsonArray list = new JsonArray();
                for (int i = (page - 1) * count; i < Math.min(found.size(), page * count); i++) {
                    Company c = found.get(i);
                    JsonObject o = new JsonObject();
                    o.addProperty("companyId", c.id);
                    o.addProperty("companyName", c.name);
                    o.addProperty("member_num", String.valueOf(store.membersOf(c.id).size()));
                    o.addProperty("space", true);
                    o.addProperty("defaultValue", r.session != null && store.member(r.session.userId, c.id) != null
                            && store.accounts.get(r.session.userId).defaultQzId == c.id);
                    list.add(o);
                }
                return Replies.ok(list);
            }
        });
        // UserInfoActivity, the end of registration: the verified address (the sessid of its code),
        // the real name and the password make the account, which then logs in.
        server.openRoute("NLUser/register", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String address = r.get("phone", r.get("email", ""));
                String[] sent = store.verifyCodes.get(r.get("sessid", ""));
                if (sent == null || !sent[0].equalsIgnoreCase(address)) {
                    return Replies.error(ERROR_WRONG_CODE, "验证码已失效，请重新获取");
                }
                if (store.accountByLogin(address) != null || r.get("password", "").length() == 0) {
                    return Replies.error(ERROR_WRONG_PASSWORD, "账号已存在或信息不全");
                }
                store.verifyCodes.remove(r.get("sessid"));
                newAccount(store, address, r.get("password"), r.get("realName", address));
                return Replies.ok(null);
            }
        });
        server.route("user/getUserverifyinfoNew", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                return Replies.ok(new JsonArray());
            }
        });
        server.openRoute("NLUser/joinCompany", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Company company = store.companies.get(r.getInt("companyId", -1));
                if (company == null) {
                    return Replies.error(ERROR_NOT_MEMBER, "企业不存在");
                }
                Session s = r.session != null ? r.session : store.session(r.get("token"));
                Account account;
                if (s != null) {
                    account = store.accounts.get(s.userId);
                } else {
                    String phone = r.get("phone", "");
                    if (phone.length() == 0 || r.get("password", "").length() == 0
                            || store.accountByLogin(phone) != null) {
                        return Replies.error(ERROR_WRONG_PASSWORD, "账号已存在或信息不全");
                    }
                    account = newAccount(store, phone, r.get("password"), r.get("realName", phone));
                }
                if (store.member(account.userId, company.id) == null) {
                    Member m = new Member();
                    m.id = store.newId();
                    m.userId = account.userId;
                    m.qzId = company.id;
                    m.duty = "";
                    m.jobNumber = "";
                    m.updateTime = System.currentTimeMillis();
                    store.members.put(m.id, m);
                }
                if (account.defaultQzId == 0) {
                    account.defaultQzId = company.id;
                }
                JsonObject data = new JsonObject();
                data.addProperty("isOut", 1);
                return Replies.ok(data);
            }
        });
    }

    /** A new account of no company, logging in with the phone or mail address. */
    static Account newAccount(Store store, String login, String password, String name) {
        Account account = new Account();
        account.userId = store.newId();
        account.login = login;
        account.mobile = login.indexOf('@') < 0 ? login : "";
        account.email = login.indexOf('@') < 0 ? "" : login;
        account.password = password;
        account.name = name;
        account.avatar = "";
        store.accounts.put(account.userId, account);
        return account;
    }

    static boolean codeMatches(Store store, String address, String code, String sessid) {
        String[] sent = sessid == null ? null : store.verifyCodes.get(sessid);
        return sent != null && sent[0].equalsIgnoreCase(address) && sent[1].equals(code);
    }

    /** The default company if the user is still in it, else the first; null with none. */
    static Member defaultMember(Store store, Account account) {
        Member m = store.member(account.userId, account.defaultQzId);
        if (m != null) {
            return m;
        }
        List<Member> all = store.membershipsOf(account.userId);
        return all.isEmpty() ? null : all.get(0);
    }

    /** LoginInfo's JSON names; qzFlag 2 (create or join a company) when the user has none. */
    static JsonObject loginInfo(Store store, Account account, Member member, Session session) {
        JsonObject o = new JsonObject();
        o.addProperty("access_token", session.token);
        o.addProperty("refresh_token", session.token);
        o.addProperty("user_id", account.userId);
        o.addProperty("uname", account.name);
        o.addProperty("avatar_middle", account.avatar);
        o.addProperty("mobile", account.mobile);
        o.addProperty("email", account.email);
        o.addProperty("is_active", 1);
        o.addProperty("needVerifyCode", "0");
        if (member == null) {
            o.addProperty("qz_id", 0);
            // no membership yet: the account's own id (the app's screens need a login with muid > 0)
            o.addProperty("muid", account.userId);
            o.addProperty("qzFlag", 2);
        } else {
            Company qz = store.companies.get(member.qzId);
            o.addProperty("qz_id", qz.id);
            o.addProperty("muid", member.id);
            o.addProperty("qzname", qz.shortName);
            o.addProperty("isadmin", member.admin ? 1 : 0);
            o.addProperty("qz_user_type", "0");
            o.addProperty("qz_instance_id", qz.instanceId);
            o.addProperty("tenant_id", qz.tenantId);
            o.addProperty("qz_state", qzState(qz));
            o.addProperty("qzQcShow", qz.qcShow ? 1 : 0);
            o.addProperty("isOnIntegrated", 0);
            o.addProperty("isOnFeedType", qz.feedType ? 1 : 0);
            Integer left = qz.trialDaysLeft();
            if (left != null) {
                o.addProperty("leftDay", left);
                o.addProperty("leftDayAlter", 1);
            }
            o.addProperty("qzFlag", 0);
        }
        return o;
    }

    /** "1" marks an outer space (UserInfoManager.isOuterSpace); the seeded companies are the users' own. */
    static String qzState(Company qz) {
        return qz.outer ? "1" : "0";
    }

    /** UserData's JSON names for a member. */
    static JsonObject user(Store store, Member member) {
        Account a = store.accounts.get(member.userId);
        Dept dept = store.depts.get(member.deptId);
        Company qz = store.companies.get(member.qzId);
        JsonObject o = new JsonObject();
        o.addProperty("muid", member.id);
        o.addProperty("member_id", member.id);
        o.addProperty("id", member.id);
        o.addProperty("uid", a.userId);
        o.addProperty("qz_id", member.qzId);
        o.addProperty("instance_id", qz == null ? 0 : qz.instanceId);
        o.addProperty("name", a.name);
        o.addProperty("uname", a.name);
        o.addProperty("username", a.login);
        o.addProperty("mobile", a.mobile);
        o.addProperty("phone", a.mobile);
        o.addProperty("email", a.email);
        o.addProperty("avatar", a.avatar);
        o.addProperty("duty", member.duty);
        o.addProperty("jobNumber", member.jobNumber);
        o.addProperty("dept_id", member.deptId);
        o.addProperty("dept_name", dept == null ? "" : dept.name);
        o.addProperty("company", qz == null ? "" : qz.name);
        o.addProperty("organization_name", qz == null ? "" : qz.name);
        o.addProperty("is_admin", member.admin ? "1" : "0");
        o.addProperty("mobile_bind", a.mobile.length() > 0);
        o.addProperty("email_bind", a.email.length() > 0);
        o.addProperty("mobile_visibile", 1);
        o.addProperty("updatetime", member.updateTime);
        return o;
    }

    /** Quanzi's JSON names. */
    static JsonObject quanzi(Company qz, Member member, boolean isDefault) {
        JsonObject o = new JsonObject();
        o.addProperty("qz_id", qz.id);
        o.addProperty("qz_name", qz.name);
        o.addProperty("short_name", qz.shortName);
        o.addProperty("isMainQz", 1);
        o.addProperty("qz_instance_id", qz.instanceId);
        o.addProperty("isDefault", isDefault);
        o.addProperty("isAdmin", member.admin);
        o.addProperty("isFeedType", qz.feedType);
        o.addProperty("tenantId", qz.tenantId);
        return o;
    }
}
