package com.pelmetia.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelmetia.module.GroupSelection;
import com.pelmetia.module.UpLoadFileGroup;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads the images of each group, one by one, to the photo server ("url" setting) with optype 1,
 * the group's bound barcode and the login key, on a background thread. The listener hears, on the
 * main thread: onGroupStart, onFileProgress per image, onGroupDone with the number the server
 * accepted (result "1"), onResult with a label for a group the server refused ("jsonError" for an
 * answer that is not JSON), and a last onResult with selected set when the run ends.
 */
public class ImageUploader {
    public interface UploadListener {
        void onFileProgress(UpLoadFileGroup.UpLoadFile file, int count);

        void onGroupStart(UpLoadFileGroup group);

        void onGroupDone(UpLoadFileGroup group, int successCount);

        void onResult(GroupSelection selection);
    }

    private final ArrayList<UpLoadFileGroup> groups;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UploadListener listener;
    private volatile boolean cancelled;

    public ImageUploader(ArrayList<UpLoadFileGroup> groups, Context context) {
        this.groups = groups;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /** Stops after the image being sent; no further callbacks are made. */
    public void cancel() {
        cancelled = true;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        }).start();
    }

    private void upload() {
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS).build();
        String url = PreferenceUtils.getString3(context, "url", "");
        UpLoadFileGroup last = null;
        for (final UpLoadFileGroup group : groups) {
            if (cancelled) return;
            last = group;
            post(new Runnable() {
                public void run() {
                    listener.onGroupStart(group);
                }
            });
            ArrayList<UpLoadFileGroup.UpLoadFile> files = filesOf(group);
            int success = 0;
            String refusal = null;
            for (final UpLoadFileGroup.UpLoadFile file : files) {
                if (cancelled) return;
                final int count = files.size();
                post(new Runnable() {
                    public void run() {
                        listener.onFileProgress(file, count);
                    }
                });
                try {
                    RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("optype", "1")
                            .addFormDataPart("barcode", group.bindbarcode == null ? "" : group.bindbarcode)
                            .addFormDataPart("loginaccount", PreferenceUtils.getString3(context, "loginaccount", ""))
                            .addFormDataPart("loginkey", PreferenceUtils.getString3(context, "loginkey", ""))
                            .addFormDataPart("index", String.valueOf(file.index))
                            .addFormDataPart("file", new File(file.path).getName(),
                                    RequestBody.create(MediaType.parse("image/jpeg"), new File(file.path)))
                            .build();
                    Response resp = client.newCall(new Request.Builder().url(url).post(body).build()).execute();
                    String text = resp.body() != null ? resp.body().string() : "";
                    resp.close();
                    JSONObject json = new JSONObject(text);
                    if ("1".equals(json.optString("result"))) {
                        success++;
                    } else {
                        refusal = json.optString("errmsg", "上传失败");
                    }
                } catch (JSONException e) {
                    refusal = "jsonError";
                } catch (Exception e) {
                    refusal = "上传失败:" + e.getMessage();
                }
            }
            final int done = success;
            post(new Runnable() {
                public void run() {
                    listener.onGroupDone(group, done);
                }
            });
            if (refusal != null) {
                final GroupSelection sel = new GroupSelection(group, refusal, false);
                post(new Runnable() {
                    public void run() {
                        listener.onResult(sel);
                    }
                });
            }
        }
        final GroupSelection end = new GroupSelection(last, null, true);
        post(new Runnable() {
            public void run() {
                listener.onResult(end);
            }
        });
    }

    /** The group's listed files, or else the images in its folder. */
    private ArrayList<UpLoadFileGroup.UpLoadFile> filesOf(UpLoadFileGroup group) {
        if (group.files != null && !group.files.isEmpty()) {
            return group.files;
        }
        ArrayList<UpLoadFileGroup.UpLoadFile> list = new ArrayList<UpLoadFileGroup.UpLoadFile>();
        int i = 0;
        for (com.pelmetia.module.PhotoModel p : MediaFileUtils.getPhotosInDirectory(context, new File(group.path))) {
            list.add(new UpLoadFileGroup.UpLoadFile(p.path, i++));
        }
        return list;
    }

    private void post(final Runnable r) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && listener != null) r.run();
            }
        });
    }
}
