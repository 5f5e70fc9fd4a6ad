package com.galnovex.chaoke.base.esn.contants;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/**
 * The server address is a setting: setServerUrl moves every address built on it.
 */
public class ESNUrlConstantsTest {

    private final String original = ESNUrlConstants.URL_INVOKE_PREFIX;

    @After
    public void tearDown() {
        ESNUrlConstants.setServerUrl(original);
    }

    @Test
    public void setServerUrlMovesAllAddresses() {
        ESNUrlConstants.setServerUrl("http://127.0.0.1:9/");

        assertEquals("http://127.0.0.1:9", ESNUrlConstants.URL_INVOKE_PREFIX);
        assertEquals("http://127.0.0.1:9/rest/", ESNConstants.URL_INVOKE);
        assertEquals("http://127.0.0.1:9/rest/qz/getQzList", UrlConsts.URL_GET_QZ_LIST);
        assertEquals("http://127.0.0.1:9/", ESNUrlConstants.URL_REDPACKET_TERM_PREFIX);

        ESNUrlConstants.setServerUrl("http://localhost:10");
        assertEquals("http://localhost:10/rest/qz/getQzList", UrlConsts.URL_GET_QZ_LIST);
    }
}
