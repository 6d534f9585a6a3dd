/*
 * Carries JSON from page script to the web page on the WebView's thread. postJson is the script
 * entry point: it parses the text, wraps it in a fresh bridge and posts that to the view. The
 * posted run passes the object to onJsonComplete; unreadable JSON is only logged.
 */
package au.com.welvavan.evie.Core.base;

import android.webkit.JavascriptInterface;

import au.com.welvavan.evie.Models.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

class WebJsonBridge implements Runnable {

    final BaseWebPage owner;
    JSONObject pending;

    WebJsonBridge(BaseWebPage owner) {
        this.owner = owner;
    }

    @JavascriptInterface
    public void postJson(String json) {
        try {
            WebJsonBridge delivery = new WebJsonBridge(owner);
            delivery.pending = new JSONObject(json);
            owner.webView.post(delivery);
        } catch (JSONException ex) {
            AppLog.error("Web page sent unreadable JSON: " + ex.getMessage());
        }
    }

    @Override
    public void run() {
        owner.onJsonComplete(pending);
    }
}
