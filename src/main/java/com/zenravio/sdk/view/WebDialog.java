package com.zenravio.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A dialog that shows a web page. */
public class WebDialog extends Dialog {
	static int width = ViewGroup.LayoutParams.MATCH_PARENT;
	static int height = ViewGroup.LayoutParams.MATCH_PARENT;
	String url;

	public WebDialog(Context context, String url) {
		super(context);
		this.url = url;
	}

	/** ShowUrlView's args: url, then optionally width and height in pixels for the dialogs that follow. */
	public static void setDimensions(Object[] args) {
		if (args.length > 2) {
			width = Integer.parseInt("" + args[1]);
			height = Integer.parseInt("" + args[2]);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("WebDialog", "show " + url);
		WebView webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		setContentView(webView);
		getWindow().setLayout(width, height);
	}
}
