/*
 * Passes a tap on the QR button to the search screen's callback through onQrSelected.
 */
package au.com.welvavan.evie.Views.Floorplan;

import android.view.View;

class QrClickListener implements View.OnClickListener {
    final FloorplanSearch search;

    QrClickListener(FloorplanSearch search) {
        this.search = search;
    }

    @Override
    public void onClick(View v) {
        search.floorplanSearchCallback.onQrSelected();
    }
}
