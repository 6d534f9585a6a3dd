/*
 * One floorplan event queued from FloorplanBridge onto the main thread; run calls the matching
 * callback method. first and second carry the route index and button x for ROUTE, and first
 * carries the step for STEP; for the other kinds both are zero.
 */
package au.com.welvavan.evie.Models.floorplan;

class MapEvent implements Runnable {
    static final int FOUND = 1;
    static final int SELECTED = 2;
    static final int CLEARED = 3;
    static final int ROUTE = 4;
    static final int STEP = 5;

    final FloorplanBridge bridge;
    final int kind;
    final int first;
    final int second;

    MapEvent(FloorplanBridge bridge, int kind, int first, int second) {
        this.bridge = bridge;
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (kind) {
            case FOUND:
                bridge.callback.onMapFound();
                break;
            case SELECTED:
                bridge.callback.onLocationSelected();
                break;
            case CLEARED:
                bridge.callback.onSelectionCleared();
                break;
            case ROUTE:
                bridge.callback.onRouteSelected(first, second);
                break;
            // Any kind not matched above, STEP included, ends here and is reported as a step
            // change.
            default:
                bridge.callback.onStepChanged(first);
                break;
        }
    }
}
