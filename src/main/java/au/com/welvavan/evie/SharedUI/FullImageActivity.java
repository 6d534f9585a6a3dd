/*
 * Shows one image full screen from the imageUrl extra and loads it with Picasso into a view that
 * closes the activity when tapped.
 */
package au.com.welvavan.evie.SharedUI;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import au.com.welvavan.evie.Models.ApiEndpoints;

import za.co.Pridwinprep.pridwinprep.R;

public class FullImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra("imageUrl");
        // A missing or empty extra leaves nothing to show, so the activity closes before any
        // layout is set.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        // A value containing :// counts as a full address; anything else, such as photo.jpg, gets
        // the API image base URL put in front.
        if (!url.contains("://")) {
            url = ApiEndpoints.imageBaseUrl + url;
        }

        setContentView(R.layout.activity_full_image);
        ImageView image = (ImageView) findViewById(R.id.full_image_view);
        image.setOnClickListener(new ImageCloseListener(this));
        Picasso.get().load(url).into(image);
    }
}
