/*
 * Loads a named image from the API image base address into a view with Picasso, showing the blank
 * thumbnail until it arrives.
 */
package au.com.welvavan.evie.Core.Page;

import android.widget.ImageView;

import au.com.welvavan.evie.Models.ApiEndpoints;

import com.squareup.picasso.Picasso;

import za.co.Pridwinprep.pridwinprep.R;

class ThumbnailLoader {

    void displayImage(String imageName, ImageView view) {
        Picasso.get().load(ApiEndpoints.imageBaseUrl + imageName).placeholder(R.drawable.blank_thumbnail).into(view);
    }
}
