// Stand-in for the app's own server: votes (feed items of type 65).
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;
import esnserver.Store.Account;
import esnserver.Store.Company;
import esnserver.Store.Member;

/**
 * AddVoteActivity posts vote/addvote; VoteActivity reads the vote list as
 * aggregation/getFeedListInQz24 with type 65 (List<Vote>; a topic's votes: TopicApi); VoteDetailActivity reads
 * aggregation/detail by fid (Vote); VoteOptionView posts vote/vote (vote_id, options: option ids)
 * and gets the Vote back; VoteView/FeedVoteView delete with aggregation/delete (fid). Other feed
 * lists and details go on to FeedApi.
 */
final class VoteApi {

    static final int TYPE_VOTE = 65;

    static final class Vote {
        int fid;
        int id;
        int qzId;
        int memberId;
        int groupId;
        String title;
        String remark;
        /** 0: single choice; n: up to n choices. */
        int maxChoices;
        long start;
        long end;
        long created;
        final List<String> options = new ArrayList<String>();
        final List<Integer> optionIds = new ArrayList<Integer>();
        /** member id -> the option indexes that member chose. */
        final Map<Integer, Set<Integer>> ballots = new LinkedHashMap<Integer, Set<Integer>>();
    }

    private VoteApi() {
    }

    static void register(EsnServer server) {
        final Store store = server.getStore();
        final Map<Integer, Vote> votes = new LinkedHashMap<Integer, Vote>();

        server.route("vote/addvote", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Member me = store.member(r.session.userId, r.session.qzId);
                if (me == null) {
                    return Replies.error(SessionApi.ERROR_NOT_MEMBER, "未加入该企业");
                }
                Vote v = new Vote();
                v.title = r.get("title", "").trim();
                JsonArray options;
                try {
                    options = JsonParser.parseString(r.get("textOption", "[]")).getAsJsonArray();
                    v.start = seconds(r.get("start_date"));
                    v.end = seconds(r.get("end_date"));
                } catch (RuntimeException | ParseException e) {
                    return Replies.error(40001, "参数错误");
                }
                if (v.title.length() == 0 || options.size() < 2) {
                    return Replies.error(40001, "投票标题和至少两个选项不能为空");
                }
                if (v.end <= v.start) {
                    return Replies.error(40001, "结束时间须晚于开始时间");
                }
                v.fid = store.newId();
                v.id = store.newId();
                v.qzId = me.qzId;
                v.memberId = me.id;
                v.groupId = r.getInt("group_id", 0);
                v.remark = r.get("remark", "");
                v.maxChoices = r.getInt("is_checkbox", 0);
                v.created = System.currentTimeMillis();
                for (JsonElement o : options) {
                    v.options.add(o.getAsString());
                    v.optionIds.add(store.newId());
                }
                votes.put(v.fid, v);
                return Replies.ok(vote(store, v, me.id));
            }
        });

        final EsnServer.Handler feedList = server.routed("aggregation/getFeedListInQz24");
        server.route("aggregation/getFeedListInQz24", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                if (r.getInt("type", 0) != TYPE_VOTE) {
                    return feedList.handle(r);
                }
                int qzId = r.getInt("crossSpaceId", r.session.qzId);
                Member me = store.member(r.session.userId, qzId);
                if (me == null) {
                    return Replies.error(SessionApi.ERROR_NOT_MEMBER, "未加入该企业");
                }
                long maxId = ContactsApi.parseLong(r.get("max_id"));
                maxId = maxId <= 0 ? Long.MAX_VALUE : maxId;
                int count = r.getInt("count", 10);
                List<Vote> list = new ArrayList<Vote>(votes.values());
                JsonArray page = new JsonArray();
                for (int i = list.size() - 1; i >= 0 && page.size() < count; i--) {
                    Vote v = list.get(i);
                    if (v.qzId == qzId && v.fid < maxId) {
                        page.add(vote(store, v, me.id));
                    }
                }
                return Replies.ok(page);
            }
        });

        final EsnServer.Handler feedDetail = server.routed("aggregation/detail");
        server.route("aggregation/detail", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Vote v = votes.get(r.getInt("fid", -1));
                if (v == null) {
                    return feedDetail.handle(r);
                }
                Member me = store.member(r.session.userId, v.qzId);
                if (me == null) {
                    return Replies.error(40004, "投票不存在");
                }
                return Replies.ok(vote(store, v, me.id));
            }
        });

        server.route("vote/vote", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Vote v = null;
                for (Vote each : votes.values()) {
                    if (each.id == r.getInt("vote_id", -1)) {
                        v = each;
                    }
                }
                Member me = v == null ? null : store.member(r.session.userId, v.qzId);
                if (me == null) {
                    return Replies.error(40004, "投票不存在");
                }
                long now = System.currentTimeMillis() / 1000L;
                if (now < v.start || now >= v.end) {
                    return Replies.error(40005, now < v.start ? "投票未开始" : "投票已结束");
                }
                if (v.ballots.containsKey(me.id)) {
                    return Replies.error(40006, "您已投过票");
                }
                Set<Integer> chosen = new LinkedHashSet<Integer>();
                for (String id : r.get("options", "").split(",")) {
                    int index = v.optionIds.indexOf((int) ContactsApi.parseLong(id.trim()));
                    if (index < 0) {
                        return Replies.error(40001, "选项不存在");
                    }
                    chosen.add(index);
                }
                if (chosen.isEmpty() || chosen.size() > Math.max(1, v.maxChoices)) {
                    return Replies.error(40001, "选项数目不符");
                }
                v.ballots.put(me.id, chosen);
                return Replies.ok(vote(store, v, me.id));
            }
        });

        server.route("aggregation/delete", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Vote v = votes.get(r.getInt("fid", -1));
                Member me = v == null ? null : store.member(r.session.userId, v.qzId);
                if (me == null) {
                    return Replies.error(40004, "投票不存在");
                }
                if (v.memberId != me.id && !me.admin) {
                    return Replies.error(40003, "无权删除");
                }
                votes.remove(v.fid);
                return Replies.ok(null);
            }
        });
    }

    /** "yyyy-MM-dd HH:mm" (AddVoteActivity's format) in seconds. */
    static long seconds(String date) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date).getTime() / 1000L;
    }

    /** The time until then as VoteView prints it after "距结束还有" / "距开始还有": "2天3小时", "23小时59分钟", "5分钟". */
    static String span(long seconds) {
        long s = Math.max(0L, seconds);
        long days = s / 86400L;
        long hours = s % 86400L / 3600L;
        long minutes = s % 3600L / 60L;
        return days > 0 ? days + "天" + hours + "小时" : hours > 0 ? hours + "小时" + minutes + "分钟" : minutes + "分钟";
    }

    /** Vote's JSON names (BaseJob plus the vote's own; numbers as strings, times in seconds). */
    static JsonObject vote(Store store, Vote v, int viewerMemberId) {
        Member author = store.members.get(v.memberId);
        Account a = store.accounts.get(author.userId);
        Company qz = store.companies.get(v.qzId);
        int voters = v.ballots.size();
        int ballots = 0;
        JsonArray options = new JsonArray();
        for (int i = 0; i < v.options.size(); i++) {
            int n = 0;
            for (Set<Integer> chosen : v.ballots.values()) {
                n += chosen.contains(i) ? 1 : 0;
            }
            ballots += n;
            JsonObject o = new JsonObject();
            o.addProperty("id", v.optionIds.get(i));
            o.addProperty("option_value", v.options.get(i));
            o.addProperty("option_num", String.valueOf(n));
            options.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("type", TYPE_VOTE);
        o.addProperty("fid", v.fid);
        o.addProperty("id", v.id);
        o.addProperty("qz_id", String.valueOf(v.qzId));
        o.addProperty("qzName", qz.name);
        o.addProperty("qzShortName", qz.shortName);
        o.addProperty("gid", v.groupId);
        o.addProperty("content", v.title);
        o.addProperty("title", v.title);
        o.addProperty("vote_des", v.remark);
        o.addProperty("is_checkbox", String.valueOf(v.maxChoices));
        o.addProperty("start_time", String.valueOf(v.start));
        o.addProperty("end_time", String.valueOf(v.end));
        long now = System.currentTimeMillis() / 1000L;
        o.addProperty("timeleftStr", span(v.end - now));
        o.addProperty("start_time_left_str", span(v.start - now));
        o.addProperty("vote_total", String.valueOf(ballots));
        o.addProperty("user_total", String.valueOf(voters));
        o.addProperty("joinNum", String.valueOf(voters));
        o.addProperty("iscreator", v.memberId == viewerMemberId ? "1" : "0");
        o.addProperty("isjoined", v.ballots.containsKey(viewerMemberId) ? "1" : "0");
        o.add("optionlist", options);
        o.addProperty("created", v.created / 1000L);
        o.addProperty("muid", author.id);
        o.addProperty("uid", a.userId);
        o.addProperty("uname", a.name);
        o.addProperty("avatar", a.avatar);
        return o;
    }
}
