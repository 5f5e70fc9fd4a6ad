/*
 * Produces the JSON body for the GetAbsenceDetails call from uid, rocalid and passind set through
 * the setters. They are wrapped with the inherited random, port 1 and apiversion "63" under param,
 * and the method name goes under serverid.
 */
package com.selrivo.youpu.app.checking.http.request;

import org.json.JSONObject;

public class RequestGetAbsenceDetails extends BaseRequest
{
    
    private static final long serialVersionUID = 1L;
    
    private String uid;
    
    private String rocalid;
    
    private String passind;
    
    private final String service = "GetAbsenceDetails";
    
    @Override
    public String getParam()
    {
        String re = "";
        try
        {
            JSONObject server = new JSONObject();
            server.put("method", "GetAbsenceDetails");
            
            JSONObject param = new JSONObject();
            param.put("random", getRandom());
            param.put("port", 1);
            param.put("apiversion", "63");
            param.put("uid", uid);
            // The rocalid field travels under the key checkUid, so its getter and setter names do
            // not match the wire name.
            param.put("checkUid", rocalid);
            param.put("passind", passind);
            
            JSONObject root = new JSONObject();
            root.put("serverid", server);
            root.put("param", param);
            
            re = root.toString();
        }
        catch (Exception ex)
        {
            // On failure only the trace is printed, and the caller receives the empty string set
            // at the start.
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
    
    public String getPassind()
    {
        return passind;
    }
    
    public void setPassind(String passind)
    {
        this.passind = passind;
    }
}
