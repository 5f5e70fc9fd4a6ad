package com.selrivo.youpu.app.checking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.bean.CheckinUserInfo;
import com.selrivo.youpu.app.checking.bean.CheckingSelectLocationBean;
import com.selrivo.youpu.app.checking.http.ApiClient;
import com.selrivo.youpu.app.checking.http.TaskCallback;
import com.selrivo.youpu.app.checking.http.request.RequestUpRegister;
import com.selrivo.youpu.app.checking.http.response.ResponseUpRegister;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import esnserver.EsnServer;

/**
 * Out-of-office check-in against the attendance service stand-in: a sign-in at a place through
 * ApiClient (as the upload screen sends it), then the search screen offers that place near the
 * same point.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckingSearchActivityTest {

    private EsnServer server;

    @Before
    public void setUp() {
        server = EsnServer.start(0);
        System.setProperty("checkin.server.url", server.getBaseUrl());
        CheckinUserInfo.setUid("2001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void signedInPlaceIsFoundNearby() throws Exception {
        RequestUpRegister request = new RequestUpRegister();
        request.setUid(CheckinUserInfo.getUid());
        request.setAddress("软件园一号楼");
        request.setLatitude("39.9800");
        request.setLongitude("116.3000");
        final ResponseUpRegister[] reply = new ResponseUpRegister[1];
        ApiClient.getInstance().requestUpRegister(request, new TaskCallback<ResponseUpRegister>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(ResponseUpRegister result) {
                reply[0] = result;
            }
        });
        waitFor(() -> reply[0] != null);
        assertNotNull(reply[0]);
        assertEquals(0, reply[0].flag);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckingSearchActivity.class);
        intent.putExtra("latitude", 39.9805);
        intent.putExtra("longitude", 116.3002);
        intent.putExtra("TYPE", 2);
        CheckingSearchActivity activity = Robolectric.buildActivity(CheckingSearchActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_search)).setText("软件园");
        final ListView list = activity.findViewById(R.id.lv_search);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        CheckingSelectLocationBean place = (CheckingSelectLocationBean) list.getAdapter().getItem(0);
        assertEquals("软件园一号楼", place.name);
        assertEquals(39.98, place.latitude, 1e-6);

        // a key that matches no place leaves the list empty
        ((EditText) activity.findViewById(R.id.et_search)).setText("机场");
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(list.getAdapter().getCount() == 0);
    }
}
