/*
 * Connects a BaseWebPage's WebView to the page. Page start shows the owner's loading state and
 * page finish calls onPageLoaded. A host lookup failure replaces the web view with a
 * connection-error message, and the owner may take over any link.
 */
package au.com.welvavan.evie.Core.base;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;

import za.co.Pridwinprep.pridwinprep.R;

class ScreenWebViewClient extends WebViewClient {

    final BaseWebPage owner;

    ScreenWebViewClient(final BaseWebPage owner) {
        this.owner = owner;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        owner.showLoading();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        owner.onPageLoaded(view);
    }

    /**
     * Older form of the error callback. Code -2 is WebViewClient.ERROR_HOST_LOOKUP, and only that
     * error swaps in the connection-error message; other errors are just logged.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        AppLog.info("WebView error legacy code: " + errorCode);
        AppLog.info("WebView error legacy msg: " + description);
        if (errorCode == -2) {
            owner.addMessageLayout(null, AppConfig.getInstance(owner.getActivity()).getString(AppLog.CONNECTION_ERROR), R.drawable.no_data);
            owner.webView.setVisibility(View.INVISIBLE);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        AppLog.info("WebView error code: " + error.getErrorCode());
        AppLog.info("WebView error msg: " + error.getDescription());
        // Same handling as the older callback, for API 23 and later. The error's code and
        // description are read from the WebResourceError.
        if (error.getErrorCode() == -2) {
            owner.addMessageLayout(null, AppConfig.getInstance(owner.getActivity()).getString(AppLog.CONNECTION_ERROR), R.drawable.no_data);
            owner.webView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true cancels the WebView's own navigation when the owner handled the link;
        // otherwise the default behaviour decides.
        if (owner.handleLink(url)) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
