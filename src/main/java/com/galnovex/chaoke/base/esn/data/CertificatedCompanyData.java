package com.galnovex.chaoke.base.esn.data;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class CertificatedCompanyData implements Serializable {

    private int memberID;
    private String company;

    public int getMemberID() {
        return memberID;
    }

    public String getCompany() {
        return company;
    }
}
