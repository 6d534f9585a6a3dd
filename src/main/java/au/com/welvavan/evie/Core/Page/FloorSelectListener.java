/*
 * Switches the floor plan to the floor chosen in the adapter view.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.View;
import android.widget.AdapterView;

class FloorSelectListener implements AdapterView.OnItemSelectedListener {
    final CorePageFloorplan floorplan;

    FloorSelectListener(CorePageFloorplan floorplan) {
        this.floorplan = floorplan;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Choosing the floor already shown does nothing, so it isn't redrawn.
        if (position != floorplan.selectedFloor) {
            floorplan.showFloor(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // With nothing selected, the current floor is shown again.
        floorplan.showFloor(floorplan.selectedFloor);
    }
}
