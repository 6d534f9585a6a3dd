/*
 * Row click handler for the floorplan search list: hides the keyboard and passes the item at the
 * holder's current position to the search callback.
 */
package au.com.welvavan.evie.Views.Floorplan;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class ItemClickListener implements View.OnClickListener {
    final FloorplanSearchAdapter adapter;
    final FloorplanItemHolder holder;

    ItemClickListener(FloorplanSearchAdapter adapter, FloorplanItemHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        int position = holder.getBindingAdapterPosition();
        // NO_POSITION, for example while a row is being removed, makes the tap do nothing rather
        // than index items with -1.
        if (position != RecyclerView.NO_POSITION) {
            adapter.searchScreen.hideKeyboard();
            adapter.searchScreen.floorplanSearchCallback.onItemChosen(adapter.items.get(position));
        }
    }
}
