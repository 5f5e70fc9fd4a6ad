package com.selrivo.youpu.app.checking.http.request;

import org.json.JSONObject;

/**
 * 上传图片: the multipart fields (file path, type, filetype) that ImageLoaderUtil.uploadImage sends.
 */
public class RequestUploadImage extends BaseRequest
{
    
    private static final long serialVersionUID = 1L;
    
    private int filetype;
    
    private String type;
    
    private String fileName;
    
    @Override
    public String getParam()
    {
        String re = "";
        try
        {
            JSONObject param = new JSONObject();
            param.put("file", fileName);
            param.put("type", type);
            param.put("filetype", filetype);
            re = param.toString();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return re;
    }
    
    public void setFiletype(int filetype)
    {
        this.filetype = filetype;
    }
    
    public void setType(String type)
    {
        this.type = type;
    }
    
    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }
}
