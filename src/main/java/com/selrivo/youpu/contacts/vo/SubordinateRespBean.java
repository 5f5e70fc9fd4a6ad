package com.selrivo.youpu.contacts.vo;

import com.galnovex.chaoke.base.esn.vo.BaseRespBean;

import java.util.List;

/**
 * One page of a member's subordinates.
 */
public class SubordinateRespBean extends BaseRespBean {

    private List<UserBean> data;

    public List<UserBean> getData() {
        return data;
    }

    public static class UserBean {

        private String id;
        private String name;
        private String avatar;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
