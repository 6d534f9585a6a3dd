/*
 * Forwards floorplan callback events to a CorePageFloorplan, updating its selection fields, its
 * directions popup, its search and floor controls, and its route drawing.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.View;

import java.util.Locale;

import au.com.welvavan.evie.Models.floorplan.FloorplanCallback;

import za.co.Pridwinprep.pridwinprep.R;

class FloorplanListener implements FloorplanCallback {
    final CorePageFloorplan floorplan;
    FloorplanListener(CorePageFloorplan floorplan) {
        this.floorplan = floorplan;
    }
    @Override
    public void onMapLoaded() {
        // Once the map has loaded, the floor held in selectedFloor is shown.
        floorplan.showFloor(floorplan.selectedFloor);
    }
    @Override
    public void onSelectionCleared() {
        floorplan.findViewById(R.id.directions_popup).setVisibility(View.INVISIBLE);
        floorplan.clearRoute();
    }
    @Override
    public void onRouteSelected(int index, int buttonX) {
        // The index and button position are stored before the popup is hidden and the old route is
        // cleared and redrawn; the step controls are refreshed last.
        floorplan.selectedIndex = index;
        floorplan.selectedButtonX = buttonX;
        floorplan.findViewById(R.id.directions_popup).setVisibility(View.INVISIBLE);
        floorplan.clearRoute();
        floorplan.drawRoute();
        floorplan.updateStepControls();
    }

    @Override
    public void onStepChanged(int step) {
        // Step 3, for example, runs the script setStep(3).
        floorplan.runScript(String.format(Locale.ENGLISH, "setStep(%s)", step));
    }

    @Override
    public void onLocationSelected() {
        floorplan.findViewById(R.id.search).setVisibility(View.GONE);
        // While a location is selected, search is hidden and the floor dropdown is locked;
        // onMapFound restores both.
        floorplan.findViewById(R.id.floor_dropdown).setEnabled(false);
    }

    @Override
    public void onMapFound() {
        floorplan.findViewById(R.id.search).setVisibility(View.VISIBLE);
        floorplan.findViewById(R.id.floor_dropdown).setEnabled(true);
    }
}
