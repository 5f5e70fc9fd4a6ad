package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A contact of the phone book (names, phones and e-mails) to read or write.
 */
public class ContactUser implements Serializable {

    private List<String> mobiles;
    private List<String> workPhones;
    private List<String> workTels;
    private List<String> homeTels;
    private List<String> homeEmails;
    private List<String> workEmails;
    private String name;
    private String company;

    public ContactUser setMobiles(List<String> mobiles) {
        this.mobiles = mobiles;
        return this;
    }

    public List<String> getMobiles() {
        return mobiles;
    }

    public List<String> getWorkPhones() {
        return workPhones;
    }

    public List<String> getWorkTels() {
        return workTels;
    }

    public List<String> getHomeTels() {
        return homeTels;
    }

    public List<String> getHomeEmails() {
        return homeEmails;
    }

    public List<String> getWorkEmails() {
        return workEmails;
    }

    public String getName() {
        return name;
    }

    public String getCompany() {
        return company;
    }

    public ContactUser setWorkPhones(List<String> workPhones) {
        this.workPhones = workPhones;
        return this;
    }

    public ContactUser setWorkTels(List<String> workTels) {
        this.workTels = workTels;
        return this;
    }

    public ContactUser setHomeTels(List<String> homeTels) {
        this.homeTels = homeTels;
        return this;
    }

    public ContactUser setHomeEmails(List<String> homeEmails) {
        this.homeEmails = homeEmails;
        return this;
    }

    public ContactUser setWorkEmails(List<String> workEmails) {
        this.workEmails = workEmails;
        return this;
    }

    public ContactUser setName(String name) {
        this.name = name;
        return this;
    }

    public ContactUser setCompany(String company) {
        this.company = company;
        return this;
    }
}
