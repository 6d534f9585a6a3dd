/*
 * Refreshes the banner's directions popup for the current step. It sets the step text and the icon
 * for the step type, writes a step counter, then fades the popup in.
 */
package au.com.welvavan.evie.Views.Floorplan;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import za.co.Pridwinprep.pridwinprep.R;

class DirectionsStepUpdater implements Runnable {
	final FloorplanDirectionsStepsBanner banner;
	
	DirectionsStepUpdater(FloorplanDirectionsStepsBanner banner) {
		this.banner = banner;
	}
	
	@Override
	public void run() {
		TextView directionText = (TextView) this.banner.directionsPopup.findViewById(R.id.directions_popup_text);
		directionText.setText(this.banner.steps.get(this.banner.currentStep).text);
		
		ImageView icon = this.banner.directionsPopup.findViewById(R.id.directions_icon);
		icon.setImageDrawable(this.banner.getDirectionIcon(this.banner.steps.get(this.banner.currentStep).type));
		
		// currentStep is zero-based, so one is added for display; with three steps and currentStep
		// 0 the counter reads "Step 1/3".
		this.banner.stepCounter.setText(String.format(Locale.ENGLISH, "Step %s/%s", this.banner.currentStep + 1, this.banner.steps.size()));
		
		this.banner.directionsPopup.animate().alpha(1).setStartDelay(100).setDuration(150).start();
	}
}
