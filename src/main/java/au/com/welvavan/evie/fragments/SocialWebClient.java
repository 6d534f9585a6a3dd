/*
 * Routes each link by its host and shows the fragment's loading bar from the start of each page
 * until that page finishes. Subclasses fix the site, and any host ending with it counts as that
 * site.
 */
package au.com.welvavan.evie.fragments;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import au.com.welvavan.evie.Models.BrowserUtils;

class SocialWebClient extends WebViewClient {

    final SocialMediaFragment fragment;
    private final String site;

    SocialWebClient(SocialMediaFragment fragment, String site) {
        this.fragment = fragment;
        this.site = site;
    }

    // Pages of the channel's own site stay in the web view; other links open in the browser
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String host = request.getUrl().getHost();
        // endsWith also covers subdomains of the site; a URL without a host goes to the browser.
        if (host != null && host.endsWith(site)) {
            // false lets the web view load the page itself, while true below marks the link as
            // handled by the app.
            return false;
        }
        BrowserUtils.openUrl(fragment.getActivity(), request.getUrl().toString());
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        fragment.loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        fragment.loadingBar.setVisibility(View.GONE);
    }
}
