/*
 * Links a floorplan web page to native code. As a WebViewClient it reports when the page finishes
 * loading, and its @JavascriptInterface methods receive events from page scripts. Those methods
 * run on a WebView background thread, so each event is wrapped in a MapEvent and posted to the
 * main looper, where the callback runs. Routes arrive as JSON and are kept for getSteps.
 */
package au.com.welvavan.evie.Models.floorplan;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import au.com.welvavan.evie.Models.AppLog;

import org.json.JSONArray;
import org.json.JSONException;

public class FloorplanBridge extends WebViewClient {
    final FloorplanCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because routesFound writes it on the JavaScript bridge thread while getSteps reads
     * it from other threads.
     */
    private volatile JSONArray routes = new JSONArray();

    public FloorplanBridge(FloorplanCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // This runs on the main thread, so the callback is called directly rather than posted.
        callback.onMapLoaded();
    }

    @JavascriptInterface
    public void mapFound() {
        handler.post(new MapEvent(this, MapEvent.FOUND, 0, 0));
    }

    @JavascriptInterface
    public void locationSelected() {
        handler.post(new MapEvent(this, MapEvent.SELECTED, 0, 0));
    }

    @JavascriptInterface
    public void selectionCleared() {
        handler.post(new MapEvent(this, MapEvent.CLEARED, 0, 0));
    }

    @JavascriptInterface
    public void routesFound(String json) {
        try {
            // Each call replaces all stored routes, and unreadable JSON leaves an empty array.
            routes = new JSONArray(json);
        } catch (JSONException ex) {
            AppLog.error("Unreadable routes from the map: " + ex.getMessage());
            routes = new JSONArray();
        }
    }

    @JavascriptInterface
    public void routeSelected(int index, int buttonX) {
        handler.post(new MapEvent(this, MapEvent.ROUTE, index, buttonX));
    }

    @JavascriptInterface
    public void stepChanged(int step) {
        handler.post(new MapEvent(this, MapEvent.STEP, step, 0));
    }

    public JSONArray getSteps(int route) {
        // An index out of range, or an entry that is not an array, gives an empty array;
        // getSteps(5) with two routes returns [].
        JSONArray steps = routes.optJSONArray(route);
        return steps == null ? new JSONArray() : steps;
    }
}
