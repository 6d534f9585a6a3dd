/*
 * Controls a trigger view using two AppConfig flags (20 and 21). If neither is enabled, the
 * trigger is hidden and gets no click handler. Otherwise an image trigger gets the bottom-sheet
 * background, and the trigger's click listener receives both flags, the config, the web view and
 * the handler.
 */
package au.com.welvavan.evie.Models.actions;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import au.com.welvavan.evie.Models.AppConfig;

import za.co.Pridwinprep.pridwinprep.R;

public class ActionBinder {
	public ActionBinder(Context context, WebView youTubeWebView, View actionTrigger, ActionHandler actionHandler) {
		AppConfig config = AppConfig.getInstance(context);
		boolean hasWebHooks = config.isEnabled(20); 
		boolean hasMediaOptions = config.isEnabled(21);
		if(!hasWebHooks && !hasMediaOptions) {
			actionTrigger.setVisibility(View.GONE);
			return; 
		}
		
		// Only image triggers get the background; any other view keeps its look but still gets the
		// listener.
		if(actionTrigger instanceof ImageView) {
			((ImageView)actionTrigger).setBackgroundResource(R.drawable.open_bottom_sheet);
		}
		actionTrigger.setOnClickListener(new ActionClickListener(this, context, hasWebHooks, config, youTubeWebView, hasMediaOptions, actionHandler));
	}
}
