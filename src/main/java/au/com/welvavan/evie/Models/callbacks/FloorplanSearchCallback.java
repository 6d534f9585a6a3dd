/*
 * Callbacks from a floorplan search: position changes, a chosen item, and choosing QR or
 * Bluetooth.
 */
package au.com.welvavan.evie.Models.callbacks;

import au.com.welvavan.evie.Models.content.Session;

public interface FloorplanSearchCallback {
    void onSearchPositionChanged(int y, int position);

    void onItemChosen(Session item);

    void onQrSelected();

    void onBluetoothSelected();
}
