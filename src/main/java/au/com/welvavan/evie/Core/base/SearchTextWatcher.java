/*
 * Filters the list on every text change by passing the full current query to the fragment.
 */
package au.com.welvavan.evie.Core.base;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {

    final FilterableListFragment owner;

    SearchTextWatcher(FilterableListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on each keystroke, deletion or paste, with s holding the whole text after the
        // change.
        owner.filterBySearch(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
