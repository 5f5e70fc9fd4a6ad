/*
 * Opens the native image browser on a comma-separated list of image addresses sent by a web page,
 * starting at the given index. Nothing is returned to the page, and the result hook is empty.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.galnovex.chaoke.base.esn.attachment.ImageBrowserActivity;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class ImageViewHandler extends JsBridgeHandler {
    public ImageViewHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(WebBrowserFragment fragment, JSONObject obj) {
        JSONObject p = obj.optJSONObject("parameters");
        String files = p.optString("files");
        int index = p.optInt("index");
        openImageBrowser(fragment, files, index);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void execute2() {

    }

    private void openImageBrowser(WebBrowserFragment activity,String files,int index) {
        Intent intent = new Intent(activity.getActivity(), ImageBrowserActivity.class);
        ArrayList<String> imageUrls = new ArrayList<>();
        // "a.jpg,b.jpg" gives two entries. String.split drops trailing empty strings, and a
        // missing "files" value ("" from optString) gives one empty entry.
        String[] arr = files.split(",");
        imageUrls.addAll(Arrays.asList(arr));
        intent.putExtra("key_all_model_files_info", imageUrls);
        // The value 273 is passed unchanged under the image_browser_model extra.
        intent.putExtra("image_browser_model", 273);
        intent.putExtra("key_current_display_index", index);
        activity.startActivity(intent);
    }
}
