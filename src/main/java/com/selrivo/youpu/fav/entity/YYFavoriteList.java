/*
 * Holds a favorites list response: data carries one Favorite per entry, and each Favorite keeps
 * its raw extra JSON string, parsing it into a YYFavoriteExtra only when first asked. Favorite
 * also serves as an IUser whose name, id and icon are those of the person who made the favorite.
 */
package com.selrivo.youpu.fav.entity;

import com.google.gson.annotations.SerializedName;
import com.galnovex.chaoke.base.esn.vo.BaseRespBean;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.util.JUMPHelper;

import java.io.Serializable;
import java.util.List;

public class YYFavoriteList extends BaseRespBean implements Serializable {

    public static class Favorite implements IUser, Serializable {

        public static final int OBJECT_TYPE_IM = 170;
        public static final int OBJECT_TYPE_FEED = 15;

        /**
         * Gson fills this from the JSON key id rather than from the field name.
         */
        @SerializedName("id")
        private String favoriteId;
        private long created;
        private String favMid;//发起人id
        private String member_id;
        private String favAvatar;//发起人头像
        private String favName;//发起人名称
        private String content;
        private String extra;
        private String objType;
        private String objId;
        private String favType;

        /**
         * Cache for the parsed extra; null until getFavoriteExtra first runs.
         */
        private YYFavoriteExtra favoriteExtra;

        public YYFavoriteExtra getFavoriteExtra() {
            if (favoriteExtra == null) {
                // favType is a string here and is turned into the int that parse compares against
                // FavoriteManager.FavType ordinals; the result is kept, so later calls return the
                // same object even if extra or favType change afterwards.
                favoriteExtra = YYFavoriteExtra.parse(extra, JUMPHelper.safeParseInt(favType));//解析extra
            }
            return favoriteExtra;
        }

        /**
         * The three IUser methods map to the initiator fields, so a favorite can be passed
         * wherever an IUser is expected.
         */
        @Override
        public String getName() {
            return getFavName();
        }

        @Override
        public String getId() {
            return getFavMid();
        }

        @Override
        public String getIcon() {
            return getFavAvatar();
        }

        public String getFavoriteId() {
            return favoriteId;
        }

        public void setFavoriteId(String favoriteId) {
            this.favoriteId = favoriteId;
        }

        public long getCreated() {
            return created;
        }

        public void setCreated(long created) {
            this.created = created;
        }

        public String getFavMid() {
            return favMid;
        }

        public void setFavMid(String favMid) {
            this.favMid = favMid;
        }

        public String getMember_id() {
            return member_id;
        }

        public void setMember_id(String member_id) {
            this.member_id = member_id;
        }

        public String getFavName() {
            return favName;
        }

        public void setFavName(String favName) {
            this.favName = favName;
        }

        public String getFavAvatar() {
            return favAvatar;
        }

        public void setFavAvatar(String favAvatar) {
            this.favAvatar = favAvatar;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public String getObjType() {
            return objType;
        }

        public void setObjType(String objType) {
            this.objType = objType;
        }

        public String getObjId() {
            return objId;
        }

        public void setObjId(String objId) {
            this.objId = objId;
        }

        public String getFavType() {
            return favType;
        }

        public void setFavType(String favType) {
            this.favType = favType;
        }
    }

    /**
     * Entries of the response; each one parses its own extra lazily through getFavoriteExtra.
     */
    private List<Favorite> data;

    public List<Favorite> getData() {
        return data;
    }

    public void setData(List<Favorite> data) {
        this.data = data;
    }
}
