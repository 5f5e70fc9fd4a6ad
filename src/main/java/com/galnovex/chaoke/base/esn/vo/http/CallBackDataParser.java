/*
 * Turns a JSON string straight into the type given at construction, using a Gson instance with
 * Date adapters built fresh on each call. It returns null when the text is not valid JSON for that
 * type.
 */
package com.galnovex.chaoke.base.esn.vo.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.galnovex.chaoke.base.esn.http.IDataParser;
import com.galnovex.chaoke.base.esn.vo.serialize.DateDeserializer;
import com.galnovex.chaoke.base.esn.vo.serialize.DateSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.Date;

public class CallBackDataParser<T> implements IDataParser<T>
{
    private Type mType;

    public CallBackDataParser(Type type)
    {
        mType = type;
    }

    @Override
    public T parse(String result)
    {
        T data = null;
        try
        {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class,
                            new DateSerializer())
                         .registerTypeAdapter(Date.class,
                            new DateDeserializer())
                    .setDateFormat(DateFormat.LONG).create();
            // Gson returns null for null or empty input, so callers may receive null without an
            // exception.
            data = gson.fromJson(result, mType);
        }
        catch (JsonSyntaxException e)
        {
            e.printStackTrace();
            return null;
        }

        return data;
    }
}
