/*
 * Runs speech recognition for the page and sends back each recognized text. On first use, handle
 * creates one VoiceRecognize and registers a listener that forwards results to sendResult.
 * Recognition starts on every handle call. sendResult wraps the text under "text" in the Jmodel
 * data map. execute2 stops the recognizer and clears the field, so the next handle call builds a
 * new one.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.VoiceRecognize;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * h5语音识别的js桥处理类
 * */
public class VoiceRecognizeHandler extends JsBridgeHandler {

	/**
	 * Created lazily in handle and cleared in execute2; null means no recognizer is in use.
	 */
	private VoiceRecognize recognizer;

	public VoiceRecognizeHandler(WVJBWebViewClient.WVJBResponseCallback callback){
		super(callback);
	}

	@Override
	public void handle(WebBrowserFragment activity, JSONObject jsonObject) {

		// Building the recognizer only once keeps a single listener registered across repeated
		// requests.
		if (null == recognizer) {
			recognizer = new VoiceRecognize(activity.getActivity());
			recognizer.setOnRecognizeListener(new VoiceRecognize.VoiceRecognizeListener() {
				@Override
				public void onRecognize(String recognizedStr) {
					sendResult(recognizedStr);
				}
			});
		}

		recognizer.startRecognize();
	}

	private void sendResult(String str) {
		Jmodel jmodel = new Jmodel();
		Map<String,Object> mData = new HashMap<>();
		mData.put("text",str);
		jmodel.setData(mData);
		// With no callback, the result is dropped.
		if (null != callback)
			callback.callback(GsonUtils.toJson(jmodel));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void execute2() {
		if (null != recognizer) {
			recognizer.stopRecognize();
			recognizer = null;
		}
	}

	@Override
	public boolean isBlocking() {
		return super.isBlocking();
	}

	@Override
	public void onPause() {
		super.onPause();

	}
}
