package com.galnovex.chaoke.base.esn.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Common head of the server's answers: error code (0 is success), its description and how it is
 * to be shown (tip level).
 */
public class BaseRespBean<T> implements Serializable {

    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("error_description")
    private String errorDescription;
    @SerializedName("tip_level")
    private int tipLevel;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public int getTipLevel() {
        return tipLevel;
    }
}
