/*
 * Saves an image the page sends as Base64 text into picture storage and reports the outcome.
 * handle takes imageSrc from parameters, and saveBase64Image decodes it, writes the bytes to a new
 * .png file, registers the file with the media store and scanner, and shows a toast with the path.
 * On success the page gets a Jmodel whose data is the save_success string; an exception while
 * decoding, writing or registering leads to a save_fail toast and reply.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.selrivo.youpu.R;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.util.BASE64Decoder;
import com.galnovex.chaoke.base.esn.util.BitmapUtils;
import com.galnovex.chaoke.base.esn.util.StorageUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * 保存图片
 */
public class SaveImageHandler extends JsBridgeHandler {
	
	public SaveImageHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
		super(callback);
	}
	
	@Override
	public void handle(WebBrowserFragment host, JSONObject json) {
		JSONObject jsonObject = json.optJSONObject("parameters");
		// parameters must be present; a missing imageSrc gives an empty string, not null.
		String imageBase64 = jsonObject.optString("imageSrc");
		saveBase64Image(host, imageBase64);
		
	}

	private void saveBase64Image(final WebBrowserFragment host, String imageBase64) {
		 String localPath;
		 if (imageBase64 != null)
            {
                // Decode Base64 into image data
                BASE64Decoder decoder = new BASE64Decoder();
                try
                {
                    // A decoding error throws straight to the outer catch.
                    byte[] bytes = decoder.decodeBuffer(imageBase64);

                    for (int i = 0; i < bytes.length; ++i)
                    {
                        if (bytes[i] < 0)
                        {
                            bytes[i] += 256;
                        }
                    }

                    // Target path of the saved image
                    localPath = StorageUtil.getReservedStoragePath(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                    		+ File.separator
                            + Util.createFileName(16) + ".png";

                    OutputStream out = null;
                    // Write errors are printed here and rethrown. The outer catch then reports
                    // save_fail instead of running the media insert, toast and reply below.
                    try
                    {
                    	// Creates the file at localPath and writes the decoded bytes as they are,
                    	// whatever image format they hold.
                    	out = new FileOutputStream(localPath);
                        out.write(bytes);
                        out.flush();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        throw e;
                    }
                    finally
                    {
                        if(out != null)
                        {
                            try
                            {
                            	// A close error is only printed, so it does not turn the save into
                            	// a failure.
                            	out.close();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    
                    // 通知相册刷新
                    String mimeType = BitmapUtils.getImageMimeType(localPath);
                    // Adds the file to the media store and also sends a scan broadcast for its
                    // file URI.
                    BitmapUtils.insertImageFileToMedia(host.getActivity(), localPath,mimeType);
                    host.getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + localPath)));
                    // Toast text is the save_image_success string formatted with the saved path.
                    ToastUtil.showToast(host.getActivity(), String.format(host.getResources().getString(R.string.save_image_success), localPath));
                    Jmodel model = new Jmodel();
                   
                    model.setData(host.getResources().getString(R.string.save_success));
                    
                   	callback.callback(model.toJson());
                }
                catch (Exception e)
                {
                	// Catches failures from decoding, writing and the media steps; the page is
                	// answered with the save_fail text.
                	ToastUtil.showToast(host.getActivity(), host.getResources().getString(R.string.save_fail));
                    Jmodel model = new Jmodel();
                      
                    model.setData(host.getResources().getString(R.string.save_fail));
                       
                  	callback.callback(model.toJson());
                }
            }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void execute2() {
	}
}
