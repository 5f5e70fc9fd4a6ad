/*
 * Builds the JSON body for the GetAttendanceDetails call from a uid and a date. The date can be
 * set but not read back, since the class has no getter for it. getParam adds the inherited random,
 * port 1 and apiversion "63".
 */
package com.selrivo.youpu.app.checking.http.request;

import org.json.JSONObject;

public class RequestGetAttendanceDetails extends BaseRequest
{
    
    private static final long serialVersionUID = 1L;
    
    private String uid;
    
    private String date;
    
    private final String service = "GetAttendanceDetails";
    
    @Override
    public String getParam()
    {
        String re = "";
        try
        {
            JSONObject server = new JSONObject();
            server.put("method", "GetAttendanceDetails");
            
            JSONObject param = new JSONObject();
            param.put("random", getRandom());
            param.put("port", 1);
            param.put("apiversion", "63");
            param.put("uid", uid);
            // The date string is passed through as given, with no format check; a null date leaves
            // the key out.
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
    
    public void setDate(String date)
    {
        this.date = date;
    }
}
