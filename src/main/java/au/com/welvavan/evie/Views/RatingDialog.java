/*
 * Asks the user for a star rating. The later button only dismisses the dialog; submit dismisses it
 * and then acts on the rating. Ratings at or below the threshold get a thank-you toast, and higher
 * ones open the app's store page.
 */
package au.com.welvavan.evie.Views;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Toast;

import za.co.Pridwinprep.pridwinprep.R;

public class RatingDialog extends Dialog {

    final int threshold;
    final RatingBar stars;
    final Button submitButton;

    public RatingDialog(Context context, int threshold) {
        super(context);
        this.threshold = threshold;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rating);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        stars = findViewById(R.id.rating_stars);
        submitButton = findViewById(R.id.rating_submit);
        stars.setOnRatingBarChangeListener(new RatingChangeListener(this));
        submitButton.setOnClickListener(new RatingSubmitListener(this));
        findViewById(R.id.rating_later).setOnClickListener(new DismissClickListener(this));
    }

    void onRatingChanged(float rating) {
        // Submit is enabled only while the rating is above 0; clearing the stars disables it
        // again.
        submitButton.setEnabled(rating > 0);
    }

    void submitRating() {
        dismiss();
        Context context = getContext();
        // For example, with a threshold of 3, a rating of 3 shows the toast, while 3.5 or 4 opens
        // the store.
        if (stars.getRating() <= threshold) {
            Toast.makeText(context, R.string.rating_thanks, Toast.LENGTH_SHORT).show();
            return;
        }

        String pkg = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // NEW_TASK lets the start work even when the dialog's context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app handles market links, the same store page opens by its web address
            // instead.
            Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(web);
        }
    }
}
