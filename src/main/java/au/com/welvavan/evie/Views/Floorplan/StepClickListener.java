/*
 * Button handler that moves the directions banner by a fixed delta, -1 or +1, through moveStep.
 */
package au.com.welvavan.evie.Views.Floorplan;

import android.view.View;

class StepClickListener implements View.OnClickListener {
    final FloorplanDirectionsStepsBanner banner;
    final int delta;

    StepClickListener(FloorplanDirectionsStepsBanner banner, int delta) {
        this.banner = banner;
        this.delta = delta;
    }

    @Override
    public void onClick(View v) {
        banner.moveStep(delta);
    }
}
