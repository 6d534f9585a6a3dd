package au.com.welvavan.evie.Core.screens;

import au.com.welvavan.evie.Models.network.JsonRequestTask;

import org.json.JSONObject;

// asks the plug-in address for the block's HTML; null when it cannot be had, so the cached copy shows
class PluginLoadTask extends JsonRequestTask {

    final PluginBuilder builder;

    PluginLoadTask(PluginBuilder builder, String url) {
        super(url);
        this.builder = builder;
    }

    @Override
    public void onResponse(JSONObject result) {
        builder.refresh(result != null && result.optInt("response") == 200 ? result.optString("html") : null);
    }
}
