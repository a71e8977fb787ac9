/*
 * Plugs the stock WebChromeClient behaviour into the WebView, adding no overrides.
 */
package com.ixlerel.appside;

import android.webkit.WebChromeClient;

public class AppWebChromeClient extends WebChromeClient {
}
