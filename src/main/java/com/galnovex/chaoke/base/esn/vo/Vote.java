/*
 * Vote model built on BaseJob: a title, description, option list, time window and string-valued
 * counters and flags. Most accessors pass values through, but three derive their result:
 * getJoinNum turns the text "null" into "0", getCreated brings a ten-digit seconds timestamp up to
 * milliseconds, and getIsover works out the vote's phase from start_time and end_time when no
 * isover value was set.
 */
package com.galnovex.chaoke.base.esn.vo;

import com.galnovex.chaoke.base.esn.util.StringUtil;

import java.io.Serializable;
import java.util.List;

public class Vote extends BaseJob implements Serializable {

    private String title;
    private String vote_total;
    private String is_checkbox;
    private String start_time;
    private String end_time;
    private String vote_des;
    private String user_total;
    private String vote_type;
    private String iscreator;
    private String isjoined;
    private String isover;
    private String start_time_left_str;
    private int resourceId;
    private String joinNum;
    private String timeleftStr;
    private List<VoteOption> optionlist;
    private String shareNum;
    private String replyNum;
    private int fid;

    /**
     * Stores the raw text; getIsover parses it back to an int whenever it is non-empty, so it must
     * then hold a decimal number.
     */
    public void setIsover(String isover) {
        this.isover = isover;
    }

    public String getStart_time_left_str() {
        return start_time_left_str;
    }

    public void setStart_time_left_str(String start_time_left_str) {
        this.start_time_left_str = start_time_left_str;
    }
    public String getTimeleftStr() {
        return timeleftStr;
    }

    public void setTimeleftStr(String timeleftStr) {
        this.timeleftStr = timeleftStr;
    }


    /**
     * Only the four-letter text "null" is replaced by "0"; a real null or an empty string is
     * returned as it is.
     */
    public String getJoinNum() {
        if("null".equals(joinNum)){
            return "0";
        }
        return joinNum;
    }

    public void setJoinNum(String joinNum) {
        this.joinNum = joinNum;
    }


    /**
     * The parent value is taken as seconds when it has exactly ten characters and multiplied by
     * 1000, so 1500000000 becomes 1500000000000; any other length, such as a thirteen-digit
     * millisecond value, is returned unchanged.
     */
    @Override
    public long getCreated() {
        long longCreated = super.getCreated();
        String strCreated = String.valueOf(longCreated);
        if (strCreated.length() == 10) {
            return  longCreated * 1000L;
        }
        return longCreated;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVote_total() {
        return vote_total;
    }

    public void setVote_total(String vote_total) {
        this.vote_total = vote_total;
    }

    public String getIs_checkbox() {
        return is_checkbox;
    }

    public void setIs_checkbox(String is_checkbox) {
        this.is_checkbox = is_checkbox;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getVote_des() {
        return vote_des;
    }

    public void setVote_des(String vote_des) {
        this.vote_des = vote_des;
    }

    public String getUser_total() {
        return user_total;
    }

    public void setUser_total(String user_total) {
        this.user_total = user_total;
    }

    public String getVote_type() {
        return vote_type;
    }

    public void setVote_type(String vote_type) {
        this.vote_type = vote_type;
    }

    public String getIscreator() {
        return iscreator;
    }


    public void setIscreator(String iscreator) {
        this.iscreator = iscreator;
    }

    public String getIsjoined() {
        return isjoined;
    }

    public void setIsjoined(String isjoined) {
        this.isjoined = isjoined;
    }

    /**
     * A non-empty isover string wins and is parsed as is; otherwise the phase comes from the
     * current time, giving 2 before start_time, 0 from start_time up to but not including
     * end_time, and 1 afterwards.
     */
    public int getIsover() {
        int isoverValue = 0;
        if (StringUtil.isNotEmptyOrNull(this.isover)) {
            isoverValue = Integer.valueOf(this.isover);
        } else {
            // Times are compared in seconds, so start_time must parse as a long, and end_time too
            // once the start is reached, or Long.valueOf throws NumberFormatException; with start
            // 100 and end 200, a time of 150 gives 0 and a time of 200 gives 1.
            long time = System.currentTimeMillis() / 1000L;
            if (time < Long.valueOf(this.start_time)) {//未开始
                isoverValue = 2;
            } else if (time >= Long.valueOf(this.start_time) && time < Long.valueOf(this.end_time)) {//进行中
                isoverValue = 0;
            } else {//已结束
                isoverValue = 1;
            }
        }
        return isoverValue;
    }

    public List<VoteOption> getOptionlist() {
        return optionlist;
    }

    public void setOptionlist(List<VoteOption> optionlist) {
        this.optionlist = optionlist;
    }

    public String getShareNum() {
        return shareNum;
    }

    public void setShareNum(String shareNum) {
        this.shareNum = shareNum;
    }

    public String getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(String replyNum) {
        this.replyNum = replyNum;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }
}
