/*
 * Passes a tap on the Bluetooth button to the search screen's callback through
 * onBluetoothSelected.
 */
package au.com.welvavan.evie.Views.Floorplan;

import android.view.View;

class BluetoothClickListener implements View.OnClickListener {
    final FloorplanSearch search;

    BluetoothClickListener(FloorplanSearch search) {
        this.search = search;
    }

    @Override
    public void onClick(View v) {
        search.floorplanSearchCallback.onBluetoothSelected();
    }
}
