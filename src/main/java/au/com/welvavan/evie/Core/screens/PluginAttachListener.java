/*
 * Reloads the plug-in block each time its view is attached to a window. Detaching does nothing.
 */
package au.com.welvavan.evie.Core.screens;

import android.view.View;

class PluginAttachListener implements View.OnAttachStateChangeListener {

    final PluginBuilder builder;

    PluginAttachListener(PluginBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        builder.reload();
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
    }
}
