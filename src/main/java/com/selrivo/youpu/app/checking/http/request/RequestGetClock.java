/*
 * Builds the paged JSON request for the GetClock call, which asks for the records of one uid
 * between two dates. Two fields carry the paging state: cursize tells the server how many records
 * were already returned, and maxSize tells it how many to return this time. Unlike most sibling
 * requests, apiversion comes from the inherited getVersion rather than a fixed string.
 */
package com.selrivo.youpu.app.checking.http.request;

import org.json.JSONObject;

/**
 * 得到我的考勤记录
 */
public class RequestGetClock extends BaseRequest
{
    
    private static final long serialVersionUID = 1L;
    
    /**
     * 申请人UID
     */
    private String uid;
    
    /**
     * 开始日期
     */
    private String begindate;
    
    /**
     * 截至日期
     */
    private String enddate;
    
    /**
     * TRUE 筛选出迟到 早退 旷工 FALSE 不筛选
     */
    private boolean isOnlyCheck;
    
    /**
     * 已返回条数
     */
    private int cursize;
    
    /**
     * 请求数据的最大条数
     */
    private int maxSize = 50;
    
    @Override
    public String getParam()
    {
        String re = "";
        try
        {
            JSONObject server = new JSONObject();
            server.put("method", "GetClock");
            
            JSONObject param = new JSONObject();
            //查询的UID
            param.put("uid", uid);
            
            //开始 结束 日期
            param.put("begindate", begindate);
            param.put("enddate", enddate);
            
            //筛选类型 0:默认 1:只看迟到 早退 漏签记录
            param.put("type", isOnlyCheck ? 1 : 0);
            
            //上次刷新获取的数据条数，默认为0
            param.put("cursize", cursize);
            
            //此次要求的数据条数，默认50条
            param.put("requestsize", maxSize);
            
            param.put("random", getRandom());
            param.put("port", 1);
            param.put("apiversion", getVersion());
            
            JSONObject root = new JSONObject();
            root.put("serverid", server);
            root.put("param", param);
            
            re = root.toString();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return re;
    }
    
    public String getUid()
    {
        return uid;
    }
    
    public void setUid(String uid)
    {
        this.uid = uid;
    }
    
    public String getBegindate()
    {
        return begindate;
    }
    
    public void setBegindate(String begindate)
    {
        this.begindate = begindate;
    }
    
    public String getEnddate()
    {
        return enddate;
    }
    
    public void setEnddate(String enddate)
    {
        this.enddate = enddate;
    }
    
    /**
     * Returns the filter flag itself, so true means only the flagged late, early-leave and absence
     * records are requested.
     */
    public boolean isAll()
    {
        return isOnlyCheck;
    }
    
    public void setOnlyCheck(boolean isOnlyCheck)
    {
        this.isOnlyCheck = isOnlyCheck;
    }
    
    public int getCursize()
    {
        return cursize;
    }
    
    public void setCursize(int cursize)
    {
        this.cursize = cursize;
    }
    
    public int getMaxSize()
    {
        return maxSize;
    }
    
    /**
     * No bound is applied, and whatever is set here goes out unchanged as requestsize.
     */
    public void setMaxSize(int maxSize)
    {
        this.maxSize = maxSize;
    }
    
}
