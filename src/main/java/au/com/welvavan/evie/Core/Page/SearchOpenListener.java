/*
 * Click handler that opens search on the floorplan page it was built with.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.View;

class SearchOpenListener implements View.OnClickListener {
    final CorePageFloorplan floorplan;

    SearchOpenListener(CorePageFloorplan floorplan) {
        this.floorplan = floorplan;
    }

    @Override
    public void onClick(View v) {
        floorplan.openSearch();
    }
}
