/*
 * Serializes a DeleteLeaveRecord call: the method name goes under serverid, and under param the
 * uid, rocalid and date fields, set beforehand through the setters, sit next to the inherited
 * random, port 1 and apiversion "63".
 */
package com.selrivo.youpu.app.checking.http.request;

import org.json.JSONObject;

public class RequestDeleteLeaveRecord extends BaseRequest
{
    
    private static final long serialVersionUID = 1L;
    
    private final String service = "DeleteLeaveRecord";
    
    private String uid;
    
    private String rocalid;
    
    private String date;
    
    @Override
    public String getParam()
    {
        String re = "";
        try
        {
            JSONObject server = new JSONObject();
            // Taking the name from the service constant keeps the method string and the field in
            // step.
            server.put("method", service);
            
            JSONObject param = new JSONObject();
            param.put("random", getRandom());
            param.put("port", 1);
            param.put("apiversion", "63");
            
            // org.json drops a key whose value is null, so an unset uid, rocalid or date is left
            // out of param instead of being sent as null.
            param.put("uid", uid);
            param.put("rocalid", rocalid);
            param.put("date", date);
            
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
    
    public String getDate()
    {
        return date;
    }
    
    public void setDate(String date)
    {
        this.date = date;
    }
}
