/*
 * Search icon with two roles: when the field is empty it focuses the field and shows the keyboard;
 * otherwise it clears the text already typed.
 */
package au.com.welvavan.evie.Views.Floorplan;

import android.text.TextUtils;
import android.view.View;

class SearchIconClickListener implements View.OnClickListener {
    final FloorplanSearch search;

    SearchIconClickListener(FloorplanSearch search) {
        this.search = search;
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(search.searchEditText.getText())) {
            search.searchEditText.requestFocus();
            search.showKeyboard();
        } else {
            search.searchEditText.setText("");
        }
    }
}
