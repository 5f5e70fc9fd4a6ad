/*
 * Serializable value object describing a published article carried in a message: source URL,
 * digest, title, cover image id, a cover-display flag, a free-form extension string and a
 * shareable flag. The getters and setters only store and return fields. toString, equals and
 * hashCode all cover the same six fields and leave shareAble out.
 */
package com.galnovex.sns.im.entity;

import java.io.Serializable;

public class YYMessagePubContent implements Serializable {
    /**
     * 文章的URL
     */
    private String contentSourceUrl;
    /**
     * 文章的简说
     */
    private String digest;

    /**
     * 文章的封面图是否显示在文章内
     */
    private boolean showCoverPic;

    /**
     * 文章的封面图
     */
    private String CoverThumbId;
    /**
     * 文章的标题
     */
    private String title;
    /**
     * 业务承载
     * 可以放置：发布集团、子公司信息、发布人信息等。
     * 业务自行决定格式，与接收到的内容保持一致即可。
     */
    private String extend;
    /**
     * 是否可以分享
     */
    private boolean shareAble;

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getContentSourceUrl() {
        return contentSourceUrl;
    }

    public boolean isShareAble() {
        return shareAble;
    }

    public void setShareAble(boolean shareAble) {
        this.shareAble = shareAble;
    }

    public void setContentSourceUrl(String contentSourceUrl) {
        this.contentSourceUrl = contentSourceUrl;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getCoverThumbId() {
        return CoverThumbId;
    }

    /**
     * The field's name starts with a capital letter, so it differs from the parameter name and
     * needs no this. prefix.
     */
    public void setCoverThumbId(String coverThumbId) {
        CoverThumbId = coverThumbId;
    }


    public boolean isShowCoverPic() {
        return showCoverPic;
    }

    public void setShowCoverPic(boolean showCoverPic) {
        this.showCoverPic = showCoverPic;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }



    /**
     * 序列化id
     */
    private static final long serialVersionUID = -8598518927258092813L;

    @Override
    public String toString() {
        return "YYMessagePubContent{" +
                "contentSourceUrl='" + contentSourceUrl + '\'' +
                ", digest='" + digest + '\'' +
                ", showCoverPic=" + showCoverPic +
                ", CoverThumbId='" + CoverThumbId + '\'' +
                ", title='" + title + '\'' +
                ", extend='" + extend + '\'' +
                '}';
    }

    /**
     * Two objects are equal when showCoverPic and every string field match, with null matching
     * only null. shareAble is not compared, so objects that differ only in it are equal and also
     * hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof YYMessagePubContent)) return false;

        YYMessagePubContent content = (YYMessagePubContent) o;

        // The primitive flag is compared first, before the null-aware string comparisons.
        if (isShowCoverPic() != content.isShowCoverPic()) return false;
        if (getContentSourceUrl() != null ? !getContentSourceUrl().equals(content.getContentSourceUrl()) : content.getContentSourceUrl() != null)
            return false;
        if (getDigest() != null ? !getDigest().equals(content.getDigest()) : content.getDigest() != null)
            return false;
        if (getCoverThumbId() != null ? !getCoverThumbId().equals(content.getCoverThumbId()) : content.getCoverThumbId() != null)
            return false;
        if (getTitle() != null ? !getTitle().equals(content.getTitle()) : content.getTitle() != null)
            return false;
        return getExtend() != null ? getExtend().equals(content.getExtend()) : content.getExtend() == null;

    }

    /**
     * Folds the same fields that equals compares, in declaration order, using multiplier 31, with
     * a null string counting as 0. For example, with all strings null and showCoverPic true, the
     * result runs 0, 0, 1, 31, 961, then 29791.
     */
    @Override
    public int hashCode() {
        int result = getContentSourceUrl() != null ? getContentSourceUrl().hashCode() : 0;
        result = 31 * result + (getDigest() != null ? getDigest().hashCode() : 0);
        result = 31 * result + (isShowCoverPic() ? 1 : 0);
        result = 31 * result + (getCoverThumbId() != null ? getCoverThumbId().hashCode() : 0);
        result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
        result = 31 * result + (getExtend() != null ? getExtend().hashCode() : 0);
        return result;
    }
}
