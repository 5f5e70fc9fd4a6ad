package com.galnovex.ai.xiaoyoulibrary.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One participant named in a schedule request, with the people that the name matches.
 */
public class CalendarSelectBean implements Serializable {
    private String name;
    private int number;
    private int participatesPosition;
    private List<CalendarUserBean> infos;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getNumber() { return number; }
    public void setNumber(int number) { this.number = number; }
    public int getParticipatesPosition() { return participatesPosition; }
    public void setParticipatesPosition(int participatesPosition) { this.participatesPosition = participatesPosition; }
    public List<CalendarUserBean> getInfos() { return infos; }
    public void setInfos(List<CalendarUserBean> infos) { this.infos = infos; }
}
