/*
 * Builds the JSON body for the GetMyAttendance call for one uid and one day. It keeps its own
 * random field behind overridden accessors, so setRandom, setUid and setDay must all be called
 * before getParam for those keys to appear.
 */
package com.selrivo.youpu.app.checking.http.request;

import org.json.JSONObject;

public class RequestGetMyAttendance extends BaseRequest
{
    
    private static final long serialVersionUID = 1L;
    
    private String uid;
    
    private String random;
    
    /**
     * Can only be written from outside through setDay, and getParam passes the string on
     * unchecked.
     */
    private String day;
    
    @Override
    public String getParam()
    {
        String re = "";
        try
        {
            JSONObject server = new JSONObject();
            server.put("method", "GetMyAttendance");
            
            JSONObject param = new JSONObject();
            // Any of uid, random or day left null is removed from param by org.json rather than
            // sent as null.
            param.put("uid", uid);
            param.put("random", random);
            param.put("port", 1);
            param.put("apiversion", "63");
            param.put("day", day);
            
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
    
    @Override
    public String getRandom()
    {
        return random;
    }
    
    @Override
    public void setRandom(String random)
    {
        this.random = random;
    }
    
    public String getUid()
    {
        return uid;
    }
    
    public void setUid(String uid)
    {
        this.uid = uid;
    }
    
    public void setDay(String day)
    {
        this.day = day;
    }
}
