/*
 * Carries a schedule entry's data without any attachment field, in public fields that the full
 * constructor fills in one step.
 */
package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class ScheduleDataWithOutFile implements Serializable {

    /**
     * Unlike ScheduleData, nothing here generates a ukey, so after the no-argument constructor it
     * stays null until assigned.
     */
    public String ukey;
    public int id;
    public String avatar;
    public String title;
    public String start_time;
    public String end_time;
    public String addr;
    public int is_all_day;
    public int member_id;
    public int remindTime;
    public String content;
    public int beforeId;
    public int nextId;
    /**
     * initiator, part and knower hold the references passed in, so later changes to those lists
     * show here as well.
     */
    public ScheduleUser initiator;

    public ArrayList<ScheduleUser> part;

    public ArrayList<ScheduleUser> knower;
    public String is_public;
    public int initiator_id;

    public int remind_type;

    /**
     * Several neighbouring parameters share a type, such as start_time and end_time, or
     * is_all_day, member_id and remindTime. Swapped arguments therefore compile without error and
     * must be checked against this order.
     */
    public ScheduleDataWithOutFile(String ukey, int id, String avatar, String title, String start_time, String end_time,
                                   String addr, int is_all_day, int member_id, int remindTime, String content, int beforeId,
                                   int nextId, ScheduleUser initiator, ArrayList<ScheduleUser> part, ArrayList<ScheduleUser> knower,
                                   String is_public, int initiator_id, int remind_type) {
        this.ukey = ukey;
        this.id = id;
        this.avatar = avatar;
        this.title = title;
        this.start_time = start_time;
        this.end_time = end_time;
        this.addr = addr;
        this.is_all_day = is_all_day;
        this.member_id = member_id;
        this.remindTime = remindTime;
        this.content = content;
        this.beforeId = beforeId;
        this.nextId = nextId;
        this.initiator = initiator;
        this.part = part;
        this.knower = knower;
        this.is_public = is_public;
        this.initiator_id = initiator_id;
        this.remind_type = remind_type;
    }

    public ScheduleDataWithOutFile() {
    }


}
