/*
 * Parses a response in two steps. First the whole JSON goes into a Jmodel envelope, then the raw
 * "data" text is parsed again into the type given at construction. A failure in the first step
 * returns a model with "-1" error codes and a description, and a failure in the second step keeps
 * the envelope fields and clears only the data.
 */
package com.galnovex.chaoke.base.esn.vo.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galnovex.chaoke.base.esn.http.IDataParser;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.serialize.DateDeserializer;
import com.galnovex.chaoke.base.esn.vo.serialize.DateSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.Date;

import org.json.JSONObject;

public class CommonDataParser<T> implements IDataParser
{
    private Type mType;

    public CommonDataParser(Type type)
    {
        mType = type;
    }

    /**
     * Leaves mType null, so parse always clears data and returns only the envelope fields.
     */
    public CommonDataParser()
    {

    }

    @Override
    public Object parse(String result)
    {
        // These "-1" defaults survive only when the envelope parse throws, because on success
        // model is replaced by the fromJson result.
        Jmodel model = new Jmodel();
        model.setError("-1");
        model.setError_code("-1");
        Gson gson;
        try
        {
            gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class,new DateSerializer())
                    .registerTypeAdapter(Date.class,new DateDeserializer())
                    .setDateFormat(DateFormat.LONG).create();
            // For empty input this can return null, and the later JSONObject call then fails; the
            // null check in the catch lets the method return null.
            model = gson.fromJson(result, Jmodel.class);
        }
        catch (Exception e)
        {
            model.setError_description("解析异常");
            return model;
        }

        try
        {
            JSONObject root = new JSONObject(result);
            // The data is re-read from the original text because the envelope parse cannot know
            // mType; optString gives "" when the key is absent.
            String data = root.optString("data");
            if (model.getData() == null || mType == null)
            {
                model.setData(null);
                return model;
            }
            // An empty JSON array such as "data":[] becomes null data instead of an empty
            // collection.
            if ("[]".equals(data))
            {
                model.setData(null);
                return model;
            }
            model.setData(gson.fromJson(data, mType));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if(model != null) {
                model.setData(null);
            }
            return model;
        }
        return model;
    }
}
