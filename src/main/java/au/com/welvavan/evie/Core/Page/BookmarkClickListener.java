/*
 * Toggles the bookmark for the profile a ProfilePage shows: each click reads the stored state,
 * swaps the icon in the favourites view's first child, then saves the opposite state.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.View;
import android.widget.ImageView;

import au.com.welvavan.evie.Models.BitmapUtils;
import au.com.welvavan.evie.Models.BookmarkStore;

import za.co.Pridwinprep.pridwinprep.R;

class BookmarkClickListener implements View.OnClickListener {

    final ProfilePage owner;

    BookmarkClickListener(ProfilePage page) {
        owner = page;
    }

    @Override
    public void onClick(View v) {
        boolean isBookmarked = BookmarkStore.isBookmarked(owner.getActivity(), owner.publicId);
        // A bookmarked profile is being un-bookmarked, so it gets the plain icon; otherwise the
        // icon is tinted.
        if(isBookmarked) {
            ((ImageView)owner.favouritesView.getChildAt(0)).setImageResource(R.drawable.actionbar_bookmark);
        } else {
            ((ImageView)owner.favouritesView.getChildAt(0)).setImageBitmap(
                    BitmapUtils.tint(owner.getActivity(), R.drawable.actionbar_bookmark,
                        owner.settings.getColor(11)));
        }
        // Writes the inverse of the value read above, so each click flips the state.
        BookmarkStore.setBookmarked(owner.getActivity(), owner.publicId, !isBookmarked);
    }
}
