/*
 * Drives what is visible around one WebView. Links to in-app hosts stay inside it and other links
 * go to external apps. A progress bar shows while a page loads, and the client swaps between the
 * splash, the page and an error panel. A failed load sets a flag that the following page-finished
 * callback reads, so the error panel stays up, and the next page start clears it. The first load
 * that finishes while the splash shows fades the splash out, fades the page in and pins the
 * progress bar to the top for later loads.
 */
package com.ixlerel.appside;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlerel.appside.aeAquitaine.R;
import com.ixlerel.appside.diagnostics.Logger;

public final class AppWebViewClient extends WebViewClient {

	private ProgressBar progressBar;
	private View splashView;
	private View errorView;
	private Button reloadButton;
	/**
	 * Set by onReceivedError and cleared by onPageStarted; onPageFinished hides the error panel
	 * only while it is false, because WebView also reports page-finished after a failed load.
	 */
	private boolean loadFailed = false;

	public AppWebViewClient(final ProgressBar progressBar,
			final View splashView, final View errorView) {
		this.progressBar = progressBar;
		this.splashView = splashView;
		this.errorView = errorView;
		this.reloadButton = (Button) this.errorView.findViewById(R.id.reloadBtn);

	}

	@Override
	public final boolean shouldOverrideUrlLoading(final WebView view,
			final String url) {
		boolean handled = false;

		Uri uri = Uri.parse(url);
		String uriHost = uri.getHost();
		// An empty or missing host counts as in-app here, so scheme-only links such as mailto:x@y
		// pass this test and are then sent out by the scheme check below.
		boolean isIxlerelUrl = (TextUtils.isEmpty(uriHost) || uriHost
				.toLowerCase().endsWith(
						"nimbus.example")
				|| uriHost
						.startsWith("192.168.") || uriHost
				.startsWith("10.0."));

		if (!isIxlerelUrl
				|| !(url.startsWith("http://") || url.startsWith("https://") || url
						.startsWith("file://"))) {

			Logger.println(Log.DEBUG, "ApsWebViewClient", "opening in external browser");
			if (url.startsWith("market://") || url.startsWith("vnd:youtube")
					|| url.startsWith("tel:") || url.startsWith("mailto:")
					|| url.startsWith("geo:")) {
				Logger.println(Log.DEBUG, "ApsWebViewClient", "special intent");
				Intent openUrlIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				view.getContext().startActivity(openUrlIntent);
				handled = true;
			} else {
				Intent openUrlIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				view.getContext().startActivity(openUrlIntent);
				handled = true;
			}
		}

		return handled;
	}

	@Override
	public final void onPageStarted(final WebView view, final String url,
			final Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		progressBar.setVisibility(View.VISIBLE);
		loadFailed = false;
	}

	@Override
	public final void onPageFinished(final WebView view, final String url) {
		progressBar.setVisibility(View.GONE);
		
		// Once the fade-out ends the splash is GONE, so later loads take the else branch, which
		// only reveals the page when no error was recorded.
		if (splashView.getVisibility() == View.VISIBLE) {
			Animation rotate = AnimationUtils.loadAnimation(
					view.getContext(), R.anim.rotatex);
			final TextView appTitle = (TextView) splashView
					.findViewById(R.id.appTitle);
			appTitle.startAnimation(rotate);
			
			final View viewToHide = splashView;			
			Animation fadeIn = AnimationUtils.loadAnimation(
					viewToHide.getContext(), R.anim.fadein);
			Animation fadeOut = AnimationUtils.loadAnimation(
					viewToHide.getContext(), R.anim.fadeout);
			
			fadeOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public final void onAnimationStart(final Animation animation) {}

				@Override
				public final void onAnimationRepeat(final Animation animation) {}

				@Override
				public final void onAnimationEnd(final Animation animation) {
					viewToHide.setVisibility(View.GONE);
				}
			});

			// The WebView is made visible before fadeIn starts so the animation shows; the splash
			// becomes GONE only when fadeOut ends.
			view.setVisibility(View.VISIBLE);

			view.startAnimation(fadeIn);
			viewToHide.startAnimation(fadeOut);

			Logger.println(Log.DEBUG, "ApsWebViewClient", "page finished");

			// Replace the progress bar at top
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) progressBar
					.getLayoutParams();
			params.gravity = Gravity.TOP;
			progressBar.setLayoutParams(params);
		} else {		
			if(!loadFailed) {
				errorView.setVisibility(View.GONE);
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public final void onReceivedError(final WebView view, final int errorCode,
			final String description, final String failingUrl) {
		
		progressBar.setVisibility(View.GONE);
		// Each error reinstalls the click listener, replacing the previous one. The button goes
		// back when history exists and reloads otherwise; either way loading restarts, so
		// onPageStarted clears loadFailed.
		reloadButton.setText(view.canGoBack() ? R.string.back
				: R.string.retry);
		view.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		loadFailed = true;
				
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View v) {
				if (view.canGoBack())
					view.goBack();
				else
					view.reload();
			}
		});
	}
}
