package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class DiworkGroupAdminData extends BaseRespBean {

    private List<DiworkGroupAdminData.DiworkGroupAdmin> data;

    public List<DiworkGroupAdminData.DiworkGroupAdmin> getData() {
        return data;
    }

    public static class DiworkGroupAdmin implements Serializable {
        private String member_id;
        private String name;
        private String avatar;

        public String getMember_id() {
            return member_id;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
