package com.galnovex.chaoke.base.esn.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import java.util.List;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
@DatabaseTable(tableName = "memail")
public class Memail implements Serializable {

    private Files files;
    @DatabaseField
    private String content;
    @DatabaseField
    private String title;
    private List<Member> memberArr;
    private List<Member> copyMemberArr;
    @DatabaseField
    private String id;
    @DatabaseField
    private String secret;
    @DatabaseField
    private String is_delete;
    @DatabaseField
    private String send_member;
    @DatabaseField
    private String name;
    @DatabaseField
    private String avatar;
    private MemailAddedUser added_user_info;
    private List<MemailAddition> addition;
    @DatabaseField
    private String created;
    @DatabaseField
    private String mobile;
    @DatabaseField
    private String reply_num;
    @DatabaseField
    private boolean disturbState;
    @DatabaseField
    private String updatetime;
    @DatabaseField
    private String has_read;
    @DatabaseField
    private String avatars_receiver;
    @DatabaseField
    private String names_receiver;
    @DatabaseField
    private String has_file;
    @DatabaseField(id = true)
    private String id_ukey;
    @DatabaseField
    private int has_view;

    public Files getFiles() {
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

    public void setSecret(String secret) {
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

    public String getCreated() {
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

    public String getUpdatetime() {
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

    /** Whether notices of this mail are on (it is not set to "do not disturb"). */
    public boolean canDisturb() {
        return !disturbState;
    }

    /** Whether the sender has read the replies. */
    public boolean senderHasRead() {
        return "1".equals(has_read);
    }
}
