/*
 * Click handler that builds a bottom-anchored list dialog of the web view actions available at the
 * moment of the click. When an item is picked, it runs that action. onClick fills the actions list
 * and a parallel labels list in the same order. runAction then turns a picked item index back into
 * its action code through the actions list that onClick filled last.
 */
package au.com.welvavan.evie.Models.actions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.BrowserUtils;

import java.util.ArrayList;

import za.co.Pridwinprep.pridwinprep.R;

class ActionClickListener implements View.OnClickListener {

    /**
     * These codes are stored in actions and only need distinct values.
     */
    static final int ACTION_BACK = 1;
    static final int ACTION_FORWARD = 2;
    static final int ACTION_REFRESH = 3;
    static final int ACTION_OPEN_BROWSER = 4;
    static final int ACTION_SHARE = 5;

    final Context context;
    final boolean hasWebHooks;
    final AppConfig config;
    final WebView webView;
    final boolean hasMediaOptions;
    /**
     * Rebuilt on each click. Its order matches the dialog items, so it must be indexed by the
     * position of the picked item.
     */
    final ArrayList<Integer> actions = new ArrayList<>();

    ActionClickListener(ActionBinder binder, Context context, boolean hasWebHooks, AppConfig config, WebView webView,
                        boolean hasMediaOptions, ActionHandler handler) {
        this.context = context;
        this.hasWebHooks = hasWebHooks;
        this.config = config;
        this.webView = webView;
        this.hasMediaOptions = hasMediaOptions;
    }

    @Override
    public void onClick(View view) {
        actions.clear();
        ArrayList<String> labels = new ArrayList<>();
        if (hasWebHooks) {
            // Back and Forward appear only when the web view has history in that direction.
            // Refresh is always offered when web hooks are on.
            if (webView.canGoBack()) {
                actions.add(ACTION_BACK);
                labels.add(config.getString(AppLog.BACK));
            }
            if (webView.canGoForward()) {
                actions.add(ACTION_FORWARD);
                labels.add(config.getString(AppLog.FORWARD));
            }
            actions.add(ACTION_REFRESH);
            labels.add(config.getString(AppLog.REFRESH));
        }
        // Opening in a browser and sharing both need a current URL, so both are skipped while
        // getUrl returns null.
        if (hasMediaOptions && webView.getUrl() != null) {
            actions.add(ACTION_OPEN_BROWSER);
            labels.add(context.getString(R.string.action_open_browser));
            actions.add(ACTION_SHARE);
            labels.add(context.getString(R.string.action_share_link));
        }
        // With no web hooks and no usable media options there is nothing to offer, so no dialog
        // opens.
        if (actions.isEmpty()) return;

        AlertDialog sheet = new AlertDialog.Builder(context)
                .setItems(labels.toArray(new String[0]), new ActionItemListener(this))
                .create();
        // Anchors the dialog at the bottom of the screen before it is shown.
        sheet.getWindow().setGravity(Gravity.BOTTOM);
        sheet.show();
    }

    /**
     * Example: with web hooks on, forward history but no back history, and media options on,
     * actions is [2,3,4,5]. Index 0 goes forward and index 3 shares the link.
     */
    void runAction(int index) {
        switch (actions.get(index)) {
            case ACTION_BACK:
                webView.goBack();
                break;
            case ACTION_FORWARD:
                webView.goForward();
                break;
            case ACTION_REFRESH:
                webView.reload();
                break;
            case ACTION_OPEN_BROWSER:
                BrowserUtils.openUrl(context, webView.getUrl());
                break;
            // Sends the current URL as plain text through the system chooser, which is titled with
            // the page title.
            case ACTION_SHARE:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
                context.startActivity(Intent.createChooser(share, webView.getTitle()));
                break;
        }
    }
}
