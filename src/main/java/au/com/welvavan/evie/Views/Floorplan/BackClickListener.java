/*
 * Back button handler for the floorplan search: hides the keyboard first, then closes the search
 * screen.
 */
package au.com.welvavan.evie.Views.Floorplan;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final FloorplanSearch search;

    BackClickListener(FloorplanSearch search) {
        this.search = search;
    }

    @Override
    public void onClick(View v) {
        search.hideKeyboard();
        search.close();
    }
}
