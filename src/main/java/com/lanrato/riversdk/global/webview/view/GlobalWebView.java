/*
 * A web view whose two loadUrl overloads pass each URL through DiagnosisConfig.resolveUrl before
 * loading; the constructors only hand their arguments to SDKWebView.
 */
package com.lanrato.riversdk.global.webview.view;

import android.app.Dialog;
import android.content.MutableContextWrapper;
import android.widget.ProgressBar;

import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.host2.DiagnosisConfig;

import java.util.Map;

public class GlobalWebView extends SDKWebView {
	public final static String TAG = "GlobalWebView"; 
			public GlobalWebView(MutableContextWrapper mcw, ProgressBar pb) {
				super(mcw, pb);
			}
			
			public GlobalWebView(MutableContextWrapper mcw) {
				super(mcw);
			}

			public GlobalWebView(MutableContextWrapper mcw, Dialog progressDialog) {
				super(mcw, progressDialog);
			}

			@Override
			public void loadUrl(String url) {
				String r = DiagnosisConfig.getInstance().resolveUrl(url);
				super.loadUrl(r);
			}

			@Override
			public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
				// Resolved the same way as the single-argument overload, so loads with extra
				// headers get the same URL mapping; the headers are passed on unchanged.
				String r = DiagnosisConfig.getInstance().resolveUrl(url);
				super.loadUrl(r, additionalHttpHeaders);
			}
}
