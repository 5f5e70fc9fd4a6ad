/*
 * Builds the JSON body for the GetRocal call from uid, rocalid, isall and month, all set through
 * setters beforehand. The method name sits under serverid. Under param, the inherited random, port
 * 1 and apiversion "63" come first, followed by the caller's fields.
 */
package com.selrivo.youpu.app.checking.http.request;

import org.json.JSONObject;

public class RequestGetRocal extends BaseRequest
{
    
    private static final long serialVersionUID = 1L;
    
    private final String service = "GetRocal";
    
    private String uid;
    
    private String rocalid;
    
    /**
     * A primitive int, so isall is sent as 0 until setIsall is called.
     */
    private int isall;
    
    private String month;
    
    @Override
    public String getParam()
    {
        String re = "";
        
        try
        {
            JSONObject server = new JSONObject();
            server.put("method", "GetRocal");
            
            JSONObject param = new JSONObject();
            param.put("random", getRandom());
            param.put("port", 1);
            param.put("apiversion", "63");
            
            // Null uid, rocalid or month values are removed by org.json instead of being sent,
            // while isall is always present.
            param.put("uid", uid);
            param.put("rocalid", rocalid);
            param.put("isall", isall);
            // month is a plain string passed through without any format check.
            param.put("month", month);
            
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
    
    public String getRocalid()
    {
        return rocalid;
    }
    
    public void setRocalid(String rocalid)
    {
        this.rocalid = rocalid;
    }
    
    public int getIsall()
    {
        return isall;
    }
    
    public void setIsall(int isall)
    {
        this.isall = isall;
    }
    
    public String getMonth()
    {
        return month;
    }
    
    public void setMonth(String month)
    {
        this.month = month;
    }
}
