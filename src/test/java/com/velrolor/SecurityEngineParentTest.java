package com.velrolor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.velrolor.api.SecEngineException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SecurityEngineParentTest {

    @Test
    public void firstLoginDownloadsTheKeyThenThePinIsChecked() throws Exception {
        SecurityEngineParent parent = new SecurityEngineParent();
        parent.initSecurityEngine(RuntimeEnvironment.getApplication());
        try {
            parent.loginLocalDevice("zhang@example.com", "pin1");
            fail();
        } catch (SecEngineException e) {
            assertEquals(20, e.getStatus());
        }
        parent.registerMailId("zhang@example.com", "pin1");

        assertEquals(1, parent.loginLocalDevice("Zhang@Example.com", "pin1"));
        assertArrayEquals(new String[]{"zhang@example.com"}, parent.enumUsers());
        assertEquals(1, parent.loginLocalDevice("zhang@example.com", "pin1"));
        try {
            parent.loginLocalDevice("zhang@example.com", "wrong");
            fail();
        } catch (SecEngineException e) {
            assertEquals(22, e.getStatus());
        } finally {
            SecurityEngine.getInstance().exitInstance();
        }
    }

    @Test
    public void errorTableFromXmlGivesTheMessages() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Errors>"
                + "<Error><item>-2002</item><ch-zn>无用户</ch-zn><en>No user</en><ch-zn-desc>先下载</ch-zn-desc></Error>"
                + "<Error><item>-93</item><ch-zn>口令错</ch-zn><en>Bad PIN</en><ch-zn-desc>重输</ch-zn-desc></Error>"
                + "</Errors>";
        List<ErrorMsg> errors = ErrorMsgParser.parseErrors(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        assertEquals(2, errors.size());
        assertEquals("-2002", errors.get(0).getErrorCode());
        assertEquals("口令错", errors.get(1).getErrorChinese());

        SecurityEngineExceptionData.getInstance().init(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        assertEquals("无用户", SecurityEngineExceptionData.getInstance().getChineseDesc(-2002));
    }
}
