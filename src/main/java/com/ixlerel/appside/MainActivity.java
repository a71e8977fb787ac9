/*
 * Hosts the app's single WebView screen. It wires the layout's web view, progress bar, splash and
 * error views into AppWebViewClient, configures JavaScript, storage and caching, and loads either
 * a deep-link URL from the launching intent or the default menu URL. A local-broadcast receiver
 * for the push-registration result is registered in onCreate and onResume and removed in onPause,
 * with a flag keeping the registration single. Push registration starts only while the stored
 * token flag is false and Play services report success. Back walks the WebView history before
 * leaving.
 */
package com.ixlerel.appside;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ixlerel.appside.aeAquitaine.R;
import com.ixlerel.appside.diagnostics.Logger;
import com.ixlerel.appside.diagnostics.TrackerHelper;
import com.ixlerel.appside.gcm.RegistrationIntentService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;

public class MainActivity extends AppCompatActivity {

	private BroadcastReceiver registrationReceiver;
	/**
	 * Guards registerRegistrationReceiver so the onCreate call followed by onResume registers the
	 * receiver once; onPause resets it.
	 */
	private boolean receiverRegistered = false;

	private WebView webView = null;
	private ProgressBar progressBar = null;
	private View splashView = null;
	private View errorView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Suppression du background
		getWindow().setBackgroundDrawable(null);

		// Affectation de l'objet webView par la vue XML
		webView = (WebView) findViewById(R.id.webView);

		// contrôle de la barre de chargement de la page
		progressBar = (ProgressBar) findViewById(R.id.progressbar);

		// Vue du splash
		splashView = findViewById(R.id.splash);

		// Affichage de la page d'erreur en cas d'échec du chargement
		errorView = findViewById(R.id.error);

		// Initialisation du receiver des push
		registrationReceiver = new BroadcastReceiver() {

			@Override
			public final void onReceive(Context context, Intent intent) {
				// Reads the same sentTokenToServer flag that onCreate checks; the receiver only
				// logs the outcome and changes no state.
				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(context);
				boolean sentToken = sharedPreferences.getBoolean(
						"sentTokenToServer", false);
				if (sentToken) {
					Logger.info(
							"MainActivity",
							"Token retrieved and sent to server ! Nimbus is configured to receive pushes.");
				} else {
					Logger.info(
							"MainActivity",
							"An error occurred while either fetching the InstanceID token, sending the fetched token to the server or subscribing to the topic.");
				}
			}
		};

		// Registering BroadcastReceiver
		registerRegistrationReceiver();

		// Vérification du service des notifications push
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"sentTokenToServer", false)) {
			
			final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
			
			int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
			
			boolean valid = true;
		    // Any non-success code skips starting the registration service. A resolvable one shows
		    // the Play services dialog with request code 9000; otherwise the activity is finished,
		    // though the rest of onCreate still runs.
		    if (resultCode != ConnectionResult.SUCCESS) {
		        if (apiAvailability.isUserResolvableError(resultCode)) {
		        	apiAvailability.getErrorDialog(this, resultCode, 9000).show();
		        } else {
		        	Logger.info("MainActivity", "This device is not supported.");
		            finish();
		        }
		        valid = false;
		    }
			
			if (valid) {

				// Start IntentService to register this application with GCM.
				Intent intent = new Intent(this,
						RegistrationIntentService.class);
				startService(intent);
			}
		}

		// gestion de la WebView
		webView.setVerticalScrollBarEnabled(false);
		webView.setBackgroundColor(ContextCompat.getColor(this, R.color.background));

		WebSettings settings = webView.getSettings();
		settings.setLoadsImagesAutomatically(true);
		settings.setDatabaseEnabled(true);
		settings.setJavaScriptEnabled(true);

		// Third-party cookie and mixed-content settings exist only from Lollipop onward, so older
		// devices keep the WebView defaults.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView,
					true);
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}

		// Caching local
		WebSettings webSettings = webView.getSettings();
		webSettings.setDomStorageEnabled(true);

		File cacheDirFile = getCacheDir();
		// The app-cache path is set only when the cache directory exists; setAppCacheEnabled below
		// runs either way.
		if (null != cacheDirFile && cacheDirFile.exists()) {
			webSettings.setAppCachePath(cacheDirFile.toString());
		}

		// Enable
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);

		// Cache local fonctionnel
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		// activation du debuggage de la webview
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int applicationFlags = getApplicationInfo().flags;
			// Remote WebView debugging is switched on only for debuggable builds, and only from
			// KitKat, where the API exists.
			if ((applicationFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
		}

		// Evenement génériques de la webView
		webView.setWebChromeClient(new AppWebChromeClient());

		// Redéfinition du client webview
		webView.setWebViewClient(new AppWebViewClient(progressBar,
				splashView, errorView));

		// A restored state brings back the WebView history instead of loading a URL, so the
		// intent's deep link is not read again.
		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			Uri data = getIntent().getData();
			String uri = null;
			if (data != null) {
				// Track the click on the push notification (deep link)
				TrackerHelper.trackEvent("push", "open",
						data.toString());
				if (isAppLink(data)) {
					uri = data.toString().replace("appside://", "http://");
				}
			}
			if (uri == null)
				uri = "http://nimbus.example/render/menu/" + "~YOUR_APP_ID";

			Logger.println(Log.DEBUG, "MainActivity", "Loading URI %s", uri);
			webView.loadUrl(uri);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// TODO saveState à vérifier.
		webView.saveState(outState);
	}

	@Override
	public void onBackPressed() {

		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Both dimensions are set on every start, and the firststart event is sent in addition to
		// start whenever the preferences report a first start.
		TrackerHelper.startTracking(this);
		TrackerHelper.setDimension(1, "~YOUR_APP_ID");
		TrackerHelper.setDimension(2, getPackageName());
		if (AppPreferences.getInstance().firstStart) {
			TrackerHelper.trackEvent("general", "action", "firststart");
		}
		TrackerHelper.trackEvent("general", "action", "start");
	}

	@Override
	protected void onStop() {
		// Tracking is stopped before super.onStop, the reverse of onStart's order.
		TrackerHelper.stopTracking(this);
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerRegistrationReceiver();
	}

	@Override
	protected void onPause() {
		// Unregister the receiver from the local broadcast manager
		LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
		// Clearing the flag lets onResume register again.
		receiverRegistered = false;
		super.onPause();
	}

	/**
	 * Returns false for a missing scheme or empty host. The scheme match is case-sensitive while
	 * the host is lowercased, so api.Nimbus.example matches. othernimbus.example does not, because
	 * only the exact host or a dot-prefixed suffix is accepted.
	 */
	private static boolean isAppLink(final Uri data) {
		String scheme = data.getScheme();
		String host = data.getHost();
		if (scheme == null || TextUtils.isEmpty(host)) {
			return false;
		}
		if (!scheme.equals("appside") && !scheme.equals("http")
				&& !scheme.equals("https")) {
			return false;
		}
		host = host.toLowerCase();
		return host.equals("nimbus.example")
				|| host.endsWith(".nimbus.example")
				|| host.startsWith("192.168.") || host.startsWith("10.0.");
	}

	/**
	 * Listens only for the local registrationComplete action; a second call without an onPause in
	 * between has no effect.
	 */
	private void registerRegistrationReceiver() {
		if (!receiverRegistered) {
			LocalBroadcastManager.getInstance(this)
					.registerReceiver(registrationReceiver,
							new IntentFilter("registrationComplete"));
			receiverRegistered = true;
		}
	}
	 
}
