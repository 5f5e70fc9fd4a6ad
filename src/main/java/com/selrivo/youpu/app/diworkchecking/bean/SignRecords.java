package com.selrivo.youpu.app.diworkchecking.bean;

import java.io.Serializable;

/**
 * 签到记录 (read by Gson): the free list, or the fixed/two-shift lists.
 */
public class SignRecords implements Serializable
{
    private static final long serialVersionUID = 1L;
    private Data data;

    public Data getData()
    {
        return data;
    }

    public void setData(Data data)
    {
        this.data = data;
    }

    public static class Data extends com.selrivo.youpu.app.checking.bean.SignRecords.Lists<SignListBean>
    {
        private static final long serialVersionUID = 1L;
    }
}
