/*
 * Serializes a GetApprovedRecord call: the method name goes under serverid, and under param the
 * inherited random, port 1 and apiversion "63" sit with the uid and rocalid set through the
 * setters. getParam reads the fields when called, so the setters must run first.
 */
package com.selrivo.youpu.app.checking.http.request;

import org.json.JSONObject;

public class RequestGetApprovedRecord extends BaseRequest
{
    
    private static final long serialVersionUID = 1L;
    
    private String uid;
    
    private String rocalid;
    
    private final String service = "GetApprovedRecord";
    
    @Override
    public String getParam()
    {
        String re = "";
        try
        {
            JSONObject server = new JSONObject();
            server.put("method", "GetApprovedRecord");
            
            JSONObject param = new JSONObject();
            param.put("random", getRandom());
            param.put("port", 1);
            param.put("apiversion", "63");
            
            // A null uid or rocalid is dropped by org.json rather than sent as a JSON null.
            param.put("uid", uid);
            param.put("rocalid", rocalid);
            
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
}
