package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class DiworkGroupAdminData implements Serializable {

    private List<DiworkGroupAdminData.DiworkGroupAdmin> data;

    public List<DiworkGroupAdminData.DiworkGroupAdmin> getData() {
        return data;
    }

    public static class DiworkGroupAdmin implements Serializable {
    }
}
