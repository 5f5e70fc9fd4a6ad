package com.galnovex.sns.im.entity.content;

import com.galnovex.sns.im.entity.YYUser;

import java.io.Serializable;

/**
 * A shared net meeting: the meeting's content and the user who started it.
 */
public class YYVoipShareContent implements Serializable {
    private YYVoipPubAccountContent.ContentEntity content;
    private YYUser yyUser;
    public YYVoipPubAccountContent.ContentEntity getContent() {
        return content;
    }
    public void setContent(YYVoipPubAccountContent.ContentEntity content) {
        this.content = content;
    }
    public YYUser getYyUser() {
        return yyUser;
    }
    public void setYyUser(YYUser yyUser) {
        this.yyUser = yyUser;
    }
}
