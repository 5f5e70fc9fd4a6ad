package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class Memail implements Serializable {

    private String files;
    private String content;
    private String title;
    private List<Member> memberArr;
    private List<Member> copyMemberArr;
    private String id;
    private String secret;
    private String is_delete;
    private String send_member;
    private String name;
    private String avatar;
    private MemailAddedUser added_user_info;
    private List<MemailAddition> addition;
    private long created;
    private String mobile;
    private String reply_num;
    private boolean disturbState;
    private long updatetime;
    private String has_read;
    private String avatars_receiver;
    private String names_receiver;
    private String has_file;

    public String getFiles() {
        return files;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public List<Member> getMemberArr() {
        return memberArr;
    }

    public List<Member> getCopyMemberArr() {
        return copyMemberArr;
    }

    public String getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSecret("1".equals[...]: "1" secret) {
        this.secret = secret;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMemberArr(List<Member> memberArr) {
        this.memberArr = memberArr;
    }

    public void setCopyMemberArr(List<Member> copyMemberArr) {
        this.copyMemberArr = copyMemberArr;
    }

    public String getIs_delete() {
        return is_delete;
    }

    public String getSend_member() {
        return send_member;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSecret() {
        return secret;
    }

    public MemailAddedUser getAdded_user_info() {
        return added_user_info;
    }

    public List<MemailAddition> getAddition() {
        return addition;
    }

    public long getCreated() {
        return created;
    }

    public String getMobile() {
        return mobile;
    }

    public String getReply_num() {
        return reply_num;
    }

    public void setReply_num(String reply_num) {
        this.reply_num = reply_num;
    }

    public void setDisturbState(boolean disturbState) {
        this.disturbState = disturbState;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public String getHas_read() {
        return has_read;
    }

    public String getAvatars_receiver() {
        return avatars_receiver;
    }

    public String getNames_receiver() {
        return names_receiver;
    }

    public String getHas_file() {
        return has_file;
    }

    public void setHas_read(String has_read) {
        this.has_read = has_read;
    }
}
