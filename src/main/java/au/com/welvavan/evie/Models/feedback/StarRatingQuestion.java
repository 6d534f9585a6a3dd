/*
 * Shows a feedback question whose answer is picked on a star rating bar added below the base
 * question view. The bar only exists after buildView has run, so isAnswered and getAnswer must be
 * called after it.
 */
package au.com.welvavan.evie.Models.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Views.StarRatingBar;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

public class StarRatingQuestion extends Question {
	
	private StarRatingBar ratingBar;
	
	public StarRatingQuestion(JSONObject app_input) {
		super(app_input);
	}
	
	@Override
	public boolean isAnswered() {
		// A selected index of 0 counts as unanswered, so only indexes of 1 or more pass.
		return ratingBar.getSelectedIndex() > 0;
	}
	
	@Override
	public String getAnswer() {
		return ratingBar.getData();
	}
	
	@Override
	public void buildView(Context app_context, LayoutInflater app_inflater, LinearLayout container_layout, int accentColour) throws JSONException{
		super.buildView(app_context, app_inflater, container_layout, accentColour);
		
		ratingBar = new StarRatingBar(app_context);
		// The bar fills the container's width, and its height is 100dp converted to pixels for the
		// device.
		LinearLayout.LayoutParams bar_props = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(100, app_context));     
        ratingBar.setLayoutParams(bar_props);
        
        // Drawables and colours are set before initialize() and before the bar is added to the
        // container.
        ratingBar.setStarDrawables(R.drawable.feedback_star, R.drawable.feedback_star_selected, accentColour, 0xFFEEEEEE);
        ratingBar.initialize();
        container_layout.addView(ratingBar);
	}
}
