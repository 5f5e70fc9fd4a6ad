package com.galnovex.chaoke.base.esn.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

/**
 * getJmodel with no data type, as HttpDispatchManager.getNetModel reads every MAsyncTask reply and
 * writes it back with toJson.
 */
public class GsonUtilsTest {

    @Test
    public void untypedReplyKeepsItsDataThroughToJson() {
        Jmodel jmodel = GsonUtils.getJmodel(
                "{\"error_code\":\"0\",\"data\":{\"qz_instance_id\":501,\"list\":[1,2]}}", null);
        jmodel.setData_from_type(Jmodel.DATA_FROM_NET);

        JsonObject written = JsonParser.parseString(jmodel.toJson()).getAsJsonObject();

        assertEquals("0", written.get("error_code").getAsString());
        assertEquals(501, written.getAsJsonObject("data").get("qz_instance_id").getAsInt());
        assertEquals(2, written.getAsJsonObject("data").getAsJsonArray("list").size());
    }

    @Test
    public void typedAndNullData() {
        Jmodel<String> typed = GsonUtils.getJmodel("{\"error_code\":\"0\",\"data\":\"abc\"}", String.class);
        assertEquals("abc", typed.getData());

        Jmodel untyped = GsonUtils.getJmodel("{\"error_code\":\"1\",\"data\":null}", null);
        assertNull(untyped.getData());
        assertEquals("1", untyped.getError_code());
    }
}
