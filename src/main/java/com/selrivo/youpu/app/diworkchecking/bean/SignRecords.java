package com.selrivo.youpu.app.diworkchecking.bean;

import java.io.Serializable;
import java.util.List;

import com.selrivo.youpu.app.checking.bean.SignFixedShiftBean;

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

    public static class Data implements Serializable
    {
        private static final long serialVersionUID = 1L;
        private List<SignListBean> attentanceList;
        private List<SignFixedShiftBean> fixAttentanceList;
        private List<SignFixedShiftBean> twoAttentanceList;

        public List<SignListBean> getAttentanceList()
        {
            return attentanceList;
        }

        public void setAttentanceList(List<SignListBean> attentanceList)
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
