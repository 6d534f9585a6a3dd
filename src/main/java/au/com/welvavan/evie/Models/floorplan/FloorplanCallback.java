/*
 * Floorplan events, delivered on the main thread by FloorplanBridge and MapEvent: page load, map
 * found, location selected or cleared, route choice and step changes.
 */
package au.com.welvavan.evie.Models.floorplan;

public interface FloorplanCallback {
    void onMapLoaded();

    void onSelectionCleared();

    void onRouteSelected(int index, int buttonX);

    void onStepChanged(int step);

    void onLocationSelected();

    void onMapFound();
}
