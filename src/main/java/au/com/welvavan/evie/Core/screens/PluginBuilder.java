/*
 * Turns a raw plugin text into a vertical LinearLayout that a fragment can embed. The constructor
 * parses the text into a plugin URL, a cache key and fallback HTML, and attaches a
 * PluginAttachListener only when parsing succeeds. reload shows a spinner and starts a
 * PluginLoadTask with that URL. refresh fills the layout with fresh HTML, cached HTML or the
 * fallback, and caches fresh HTML under the key. getLayout returns the layout even when parsing
 * failed.
 */
package au.com.welvavan.evie.Core.screens;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.Toast;

import au.com.welvavan.evie.Core.ActionPayload;
import au.com.welvavan.evie.Core.ListBuilder;
import au.com.welvavan.evie.Core.base.BaseLayoutFragment;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Locale;

import za.co.Pridwinprep.pridwinprep.R;

public class PluginBuilder {

    private BaseLayoutFragment owner;
    private LinearLayout layout;

    /**
     * Holds the plugin URL from DeviceUtils.buildPluginUrl, which reload hands to PluginLoadTask.
     */
    private String html;
    /**
     * Fallback HTML from the third ~ segment; it is empty when that segment is absent.
     */
    private String data;
    /**
     * Key under which fetched HTML is cached and read back in refresh.
     */
    private String inlineId;

    /***
     * Constructs an instance of the plugin builder
     * @param context Context with which the plugin is embedded in
     * @param fragment Fragment that owns the plugin
     * @param pluginText Raw text of the plugin
     * @return PluginBuilder the plugin
     */
    public static PluginBuilder create(Context context, BaseLayoutFragment fragment, String pluginText) {
        return new PluginBuilder(context, fragment, pluginText);
    }

    private PluginBuilder(Context context, BaseLayoutFragment fragment, String pluginText) {
        owner = fragment;
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DeviceUtils.dpToPx(8, context);
        layoutParams.rightMargin = DeviceUtils.dpToPx(8, context);
        layout.setLayoutParams(layoutParams);
        // On a parse failure the layout stays empty and gets no attach listener, so it never
        // loads.
        if (!parse(context, pluginText)) {
            return;
        }

        layout.addOnAttachStateChangeListener(new PluginAttachListener(this));
    }

    private boolean parse(Context context, String pluginText) {
        try {
            String payloadString = "";
            // Skips the first eight characters; shorter text throws, and the outer catch turns
            // that into false. The rest is split on ~ into coordinates, an optional JSON payload
            // and optional fallback HTML, for example 12,34~{...}~<p>Hi</p>.
            String text = pluginText.substring(8);
            String[] data = text.split("~");

            if (data.length < 1 || data.length > 3) {
                return false;
            }

            String coordinates = data[0];
            if (data.length >= 2) {
                payloadString = data[1];
            }
            if (data.length >= 3) {
                this.data = data[2];
            } else {
                this.data = "";
            }

            // Strips a trailing carriage return so the last coordinate still parses as a number.
            if (coordinates.endsWith("\r")) {
                coordinates = coordinates.substring(0, coordinates.length() - 1);
            }

            ActionPayload payload = new ActionPayload();
            // A malformed payload only shows a toast; parsing carries on with the
            // default-constructed ActionPayload.
            try {
                if (!TextUtils.isEmpty(payloadString)) {
                    Gson gson = new Gson();
                    payload = gson.fromJson(payloadString, ActionPayload.class);
                }
            } catch (JsonSyntaxException ex) {
                Toast.makeText(context, AppConfig.getInstance(context).getString(AppLog.INVALID_PAYLOAD), Toast.LENGTH_SHORT).show();
            }

            String[] coordinatesArray = coordinates.split(",");
            // Anything other than exactly two comma-separated values falls through to false;
            // non-numeric values throw and are logged.
            if (coordinatesArray.length == 2) {
                int groupID = Integer.parseInt(coordinatesArray[0]);
                int itemID = Integer.parseInt(coordinatesArray[1]);
                // The owning fragment's template and module ids are added to the payload
                // parameters before the URL is built.
                payload.parameters.put("currentTemplateId", String.valueOf(owner.getTemplateId()));
                payload.parameters.put("currentModuleId", String.valueOf(owner.getModuleId()));
                html = DeviceUtils.buildPluginUrl(context, owner, groupID, itemID, payload);
                // For event code EV, template 7, group 12 and item 34 this yields
                // Inline-EV-7,7-12,34, so the template id appears twice.
                inlineId = String.format(Locale.ENGLISH, "Inline-%s-%s,%s-%s,%s", AppConfig.getInstance(context).eventCode, owner.getTemplateId(), owner.getTemplateId(), groupID, itemID);
                return true;
            }
        } catch (Exception ex) {
            AppLog.error(ex.getMessage());
        }
        return false;
    }

    /***
     * This method returns the layout with which the plugin is embedded in
     * @return LinearLayout the layout that represents the plugin
     */
    public LinearLayout getLayout() {
        return layout;
    }

    private void showLoader() {
        layout.removeAllViews();
        ProgressBar progressBar = new ProgressBar(layout.getContext());
        progressBar.setId(R.id.core_view_builder_plugin_loader);
        LayoutParams lp = new LayoutParams(DeviceUtils.dpToPx(72, layout.getContext()), DeviceUtils.dpToPx(72, layout.getContext()));
        lp.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(lp);
        layout.addView(progressBar);
    }

    final void reload() {
        AppLog.log("Reloading View");
        showLoader();
        // A new task is started on every call, and it fetches the URL stored by parse.
        new PluginLoadTask(this, html).execute();
    }

    final void refresh(String html) {
        layout.removeAllViews();
        ListBuilder builder = new ListBuilder(layout.getContext(), layout);
        builder.begin();
        // A null html means there is no fresh content: the cached copy wins when it is non-empty,
        // otherwise the fallback from the plugin text is shown.
        if (html == null) {
            if (!TextUtils.isEmpty(DeviceUtils.getCachedHtml(layout.getContext(), inlineId))) {
                builder.addHtml(owner, DeviceUtils.getCachedHtml(layout.getContext(), inlineId));
            } else {
                builder.addHtml(owner, data);
            }
        } else {
            // Fresh HTML replaces the cached copy before it is shown, so a later null refresh
            // displays it.
            DeviceUtils.cacheHtml(layout.getContext(), inlineId, html);
            builder.addHtml(owner, html);
        }
        builder.end();
    }

    @Override
    protected void finalize() throws Throwable {
        AppLog.log("Killing Plugin Class");
        super.finalize();
    }
}
