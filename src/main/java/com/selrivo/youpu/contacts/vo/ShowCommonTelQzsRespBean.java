package com.selrivo.youpu.contacts.vo;

import com.galnovex.chaoke.base.esn.model.ItabData;

/**
 * A space that shows common phone numbers; one tab of the common phone screen (keys qzId, qzName).
 */
public class ShowCommonTelQzsRespBean implements ItabData {

    private int qzId;
    private String qzName;

    @Override
    public String getName() {
        return qzName;
    }

    @Override
    public int getId() {
        return qzId;
    }
}
