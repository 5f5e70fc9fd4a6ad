package com.selrivo.youpu.app.checking.http.request;

import java.io.Serializable;

/**
 * Base of the attendance service requests: each builds its JSON body in getParam(); random and
 * apiversion are shared by the requests that do not keep their own.
 */
public abstract class BaseRequest implements Serializable
{
    
    private static final long serialVersionUID = 1L;
    
    private String random = String.valueOf(System.currentTimeMillis());
    
    private String version = "63";
    
    public abstract String getParam();
    
    public String getRandom()
    {
        return random;
    }
    
    public void setRandom(String random)
    {
        this.random = random;
    }
    
    public String getVersion()
    {
        return version;
    }
    
    public void setVersion(String version)
    {
        this.version = version;
    }
}
