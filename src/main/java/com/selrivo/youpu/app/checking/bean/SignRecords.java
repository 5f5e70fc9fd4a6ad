package com.selrivo.youpu.app.checking.bean;

import java.io.Serializable;
import java.util.List;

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

    public static class Data extends Lists<SignListBean>
    {
        private static final long serialVersionUID = 1L;
    }

    /**
     * The free list (of this package's or diworkchecking's SignListBean) and the fixed/two-shift
     * lists.
     */
    public static class Lists<L> implements Serializable
    {
        private static final long serialVersionUID = 1L;
        private List<L> attentanceList;
        private List<SignFixedShiftBean> fixAttentanceList;
        private List<SignFixedShiftBean> twoAttentanceList;

        public List<L> getAttentanceList()
        {
            return attentanceList;
        }

        public void setAttentanceList(List<L> attentanceList)
        {
            this.attentanceList = attentanceList;
        }

        public List<SignFixedShiftBean> getFixAttentanceList()
        {
            return fixAttentanceList;
        }

        public void setFixAttentanceList(List<SignFixedShiftBean> fixAttentanceList)
        {
            this.fixAttentanceList = fixAttentanceList;
        }

        public List<SignFixedShiftBean> getTwoAttentanceList()
        {
            return twoAttentanceList;
        }

        public void setTwoAttentanceList(List<SignFixedShiftBean> twoAttentanceList)
        {
            this.twoAttentanceList = twoAttentanceList;
        }
    }
}
