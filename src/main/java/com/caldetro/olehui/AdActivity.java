/*
 * Shows a web page for an ad. `onCreate` reads the two string extras and sets the title only when
 * one was given. It then sets up the WebView to run JavaScript and fit wide pages to the screen,
 * and loads the link. The back button only finishes the screen.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows an ad's page: the "url" extra in a WebView, the "title" extra in the top bar.
 */
public class AdActivity extends Activity implements View.OnClickListener {
	private Button btn_back;
	private TextView tv_title;
	private WebView wv_ad;
	private String url, title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		initView();
		initListnner();
	}

	private void initView() {
		// Either extra may be null; both are checked below before use.
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		wv_ad = (WebView) findViewById(R.id.wv_ad);
		if (title != null) {
			tv_title.setText(title);
		}
		WebSettings webSetting = wv_ad.getSettings();
		webSetting.setJavaScriptEnabled(true);
		// A wide viewport together with overview mode makes pages laid out for desktop widths zoom
		// out to the screen width.
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);
		// Links open inside this screen rather than in a browser.
		wv_ad.setWebViewClient(new WebViewClient());
		// An ad without a link leaves the page blank.
		if (url != null && !url.equals("")) {
			wv_ad.loadUrl(url);
		}
	}

	private void initListnner() {
		btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
}
