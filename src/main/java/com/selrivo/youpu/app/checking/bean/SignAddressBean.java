package com.selrivo.youpu.app.checking.bean;

import java.io.Serializable;

/**
 * 签到办公地点: name and office id.
 */
public class SignAddressBean implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String name;
    private String officeId;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getOfficeId()
    {
        return officeId;
    }

    public void setOfficeId(String officeId)
    {
        this.officeId = officeId;
    }
}
