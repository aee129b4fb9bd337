/*
 * Shows a help page in a full-screen WebView with JavaScript, zoom controls and wide-viewport
 * layout turned on. A progress bar is hidden once the page finishes loading, and ll_linear closes
 * the screen without animation.
 */
package com.belneza.hudlee;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

@SuppressLint("SetJavaScriptEnabled")
public class FAQActivity extends Activity {

	ProgressBar pBar;
	WebView wv_faq;
	LinearLayout ll_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.faq_layout);

		pBar = (ProgressBar) findViewById(R.id.pBar);
		wv_faq = (WebView) findViewById(R.id.wv_faq);
		ll_back = (LinearLayout) findViewById(R.id.ll_linear);

		// Wide viewport together with overview mode lays the page out at its own width, then zooms
		// it out to fit the screen.
		wv_faq.getSettings().setLoadWithOverviewMode(true);
		wv_faq.getSettings().setJavaScriptEnabled(true);
		wv_faq.getSettings().setSupportZoom(true);
		wv_faq.getSettings().setBuiltInZoomControls(true);
		wv_faq.getSettings().setUseWideViewPort(true);

		ll_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, 0);
			}
		});

		try {
			wv_faq.loadUrl("http://www.appsite.example/faqs/");
			// Setting a WebViewClient keeps link taps inside this WebView, and its onPageFinished
			// is the only place the progress bar is hidden.
			wv_faq.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					pBar.setVisibility(View.GONE);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
