package com.almetix.signatureserver;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class iMsgServerTest {

    @Test
    public void eachFieldReadsBackItsOwnValueWhenANameEndsWithAnother() {
        iMsgServer msg = new iMsgServer();
        msg.SetMsgByName("USERNAME", "Zhao Lei");
        msg.SetMsgByName("NAME", "contract.pdf");
        assertEquals("Zhao Lei", msg.GetMsgByName("USERNAME"));
        assertEquals("contract.pdf", msg.GetMsgByName("NAME"));
    }
}
