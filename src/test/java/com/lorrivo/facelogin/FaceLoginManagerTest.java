package com.lorrivo.facelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorrivo.facelogin.callback.LoginCallback;

import esnserver.EsnServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

/** The face service (the server stand-in's) answers a token it never gave with 401. */
@RunWith(RobolectricTestRunner.class)
public class FaceLoginManagerTest {
    private EsnServer server;

    @Before
    public void setUp() {
        server = EsnServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void expiredStoredTokenIsDroppedAndANewOneFetched() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences(FaceConfig.prefsName, Context.MODE_PRIVATE).edit().putString("2_1001_s1", "old").commit();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", "2");
        map.put("tenantId", "1001");
        map.put("sysId", "s1");
        map.put("base_url", server.getBaseUrl());
        map.put("pub_key", server.getFacePublicKey());
        final JSONObject[] result = new JSONObject[1];
        new FaceLoginManager().login(ctx, map, new LoginCallback() {
            public void onSuccess(JSONObject json) {
                result[0] = json;
            }

            public void onError(String message) {
                throw new AssertionError(message);
            }
        });
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(result[0]);
        // the status of the user's face: none recorded
        assertEquals(1, result[0].getInt("status"));
        assertEquals(0, result[0].getJSONObject("data").getInt("status"));
        String token = ctx.getSharedPreferences(FaceConfig.prefsName, Context.MODE_PRIVATE).getString("2_1001_s1", "");
        assertTrue(token, token.startsWith("face"));
    }
}
