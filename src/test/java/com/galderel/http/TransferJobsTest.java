package com.galderel.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galderel.http.callback.ProgressCallback;
import com.galderel.http.download.DownLoadData;
import com.galderel.http.upload.UploadManager;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.FileModel;
import com.galnovex.chaoke.base.esn.db.TransportInfo;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.DownloadUtil;
import com.galnovex.chaoke.base.esn.util.EncryptUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.FileInfo;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.library.utilties.FileDownLoadUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import esnserver.Store;

/**
 * File transfer as the library screens run it after login: an upload with progress the way
 * ChooseFileActivity sends each chosen file, and the batch download of LibraryListActivity
 * (FileDownLoadUtil), both against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest {

    private AppSession session;
    private final byte[] payload = new byte[50 * 1024];

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) (i * 31);
        }
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void chosenFileIsUploadedWithProgress() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.bin");
        Files.write(file.toPath(), payload);
        final int[] progress = {0};
        DownLoadData data = new DownLoadData(file.getName(), file.length(), 0L, file.getPath(), 0, 0, 2, 0, "up1");
        TransportInfo.saveInfos(data);
        String invokeUrl = MAsyncTask.createInvokeUrl(ESNConstants.InvokeRequestCategory.FILESYS,
                ESNConstants.RequestInterface.ACTION_UPLOAD_FILE, null);
        Map map = EncryptUtil.getParams(invokeUrl);
        map.put("listType", "0");
        Map<String, String> params = EncryptUtil.sortTreeMapWithKT(map);

        String reply = (String) UploadManager.getInstance(RuntimeEnvironment.getApplication()).upload(null, params,
                "up1", file.getPath(), "application/octet-stream", invokeUrl, new ProgressCallback() {
                    @Override
                    public void onProgress(long totalLen, long doneLen, int p, DownLoadData d) {
                        progress[0] = p;
                    }
                }, null, data);

        Jmodel result = GsonUtils.getJmodel(reply, FileInfo.class);
        assertEquals("0", result.getError_code());
        assertEquals(100, progress[0]);
        Store.StoredFile stored = session.server.getStore().files.get(((FileInfo) result.getData()).getFid());
        assertNotNull(stored);
        assertArrayEquals(payload, stored.content);
    }

    /** A chosen file whose type the phone does not know (mime type null) is sent all the same. */
    @Test
    public void fileOfUnknownTypeIsUploaded() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.xyz");
        Files.write(file.toPath(), payload);
        DownLoadData data = new DownLoadData(file.getName(), file.length(), 0L, file.getPath(), 0, 0, 2, 0, "up2");
        String invokeUrl = MAsyncTask.createInvokeUrl(ESNConstants.InvokeRequestCategory.FILESYS,
                ESNConstants.RequestInterface.ACTION_UPLOAD_FILE, null);
        Map map = EncryptUtil.getParams(invokeUrl);
        map.put("listType", "0");

        String reply = (String) UploadManager.getInstance(RuntimeEnvironment.getApplication()).upload(null,
                EncryptUtil.sortTreeMapWithKT(map), "up2", file.getPath(), null, invokeUrl, null, null, data);

        Jmodel result = GsonUtils.getJmodel(reply, FileInfo.class);
        assertEquals("0", result.getError_code());
        assertArrayEquals(payload, session.server.getStore().files.get(((FileInfo) result.getData()).getFid()).content);
    }

    @Test
    public void libraryFileIsDownloadedAndMarkedDone() throws Exception {
        Store.StoredFile stored = new Store.StoredFile("plan.bin", payload);
        stored.id = session.server.getStore().newId();
        session.server.getStore().files.put(stored.id, stored);
        FileModel model = GsonUtils.toObject("{\"fid\":\"" + stored.id
                + "\",\"filename\":\"plan\",\"fileext\":\"bin\",\"fileSize\":" + payload.length + "}", FileModel.class);

        FileDownLoadUtil.getInstance().batchDownLoad(Collections.singletonList(model));

        final String fid = String.valueOf(stored.id);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return TransportInfo.queryProgress(fid, "plan.bin") == 100;
            }
        });
        assertEquals(100, TransportInfo.queryProgress(fid, "plan.bin"));
        assertArrayEquals(payload, Files.readAllBytes(new File(DownloadUtil.getDownLoadPath(fid), "plan.bin").toPath()));
    }
}
