/*
 * Shows the sign-in statistics as a web page inside the browser fragment. The page loads, and a
 * visit is reported through SignAsync, only when the web view has no history yet, so re-creating
 * the fragment's activity keeps the page already open. The host activity supplies the token and
 * receives the step title each time the tab is shown.
 */
package com.selrivo.youpu.app.checking3;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebBackForwardList;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.http.SignAsync;
import com.selrivo.youpu.app.checking3.helper.CheckingHelpers.WebUrls;
import com.selrivo.youpu.attachment.WebBrowserFragment;

import java.util.HashMap;
import java.util.Map;

public class SignStatisticFragment extends WebBrowserFragment {

	/**
	 * Stays null if the activity does not implement ISignView, and configureWebSettings then does
	 * nothing.
	 */
	protected ISignView host;

	@Override public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof ISignView) {
			host = (ISignView) activity;
		}
	}

	@Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		configureWebSettings();
		WebBackForwardList currentList = getWebView().copyBackForwardList();
		// A current index of -1 means nothing has been loaded yet.
		if (currentList.getCurrentIndex() <= -1) {
			getNavBar().setVisibility(View.GONE);
			getWebView().loadUrl(WebUrls.buildAnalysesUrl(host.getToken()));
			Map<String, String> context = new HashMap<>();
			context.put("token", host.getToken());
			// Sent with no callback, so the reply is ignored.
			SignAsync.send("GET",
					SignAsync.RequestInterface.SIGN_CONFIG,
					SignAsync.RequestMethod.MARK_VISIT_INDEX_STATISTICS,
					context,
					null,
					null
			);
		}
	}

	@Override public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			configureWebSettings();
		}
	}

	@SuppressWarnings("ConstantConditions") private void configureWebSettings() {
		if (host == null) {
			return;
		}

		host.setStep(R.string.app_sign_statistic);
	}

	/**
	 * Reloads the statistics page for the token passed in rather than the host's token.
	 */
	public void startFileChooser(String token) {
		getWebView().loadUrl(WebUrls.buildAnalysesUrl(token));
	}

}
