/*
 * Activity that shows one achievement for the moduleId passed in its intent: heading, title,
 * detail text and an optional image loaded by Picasso from ApiEndpoints.imageBaseUrl, with all
 * text taken from AppConfig. Tapping the close button or the root view goes through one shared
 * OverlayCloseListener.
 */
package au.com.welvavan.evie.Core;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;

import za.co.Pridwinprep.pridwinprep.R;

public class CoreAchievementOverlay extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int moduleId = getIntent().getIntExtra("moduleId", 0);
        AppConfig config = AppConfig.getInstance(this);
        String title = config.getValue(236, moduleId, 5);
        // An intent without the extra gives 0; in that case, or when no title is configured, the
        // activity finishes before any layout is inflated.
        if (moduleId == 0 || TextUtils.isEmpty(title)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_core_achievement);
        ((TextView) findViewById(R.id.achievement_heading)).setText(config.getLabel(201));
        ((TextView) findViewById(R.id.achievement_title)).setText(title);
        ((TextView) findViewById(R.id.achievement_detail)).setText(config.getValue(236, moduleId, 6));

        String imageName = config.getImageName(236, moduleId, 1);
        if (!TextUtils.isEmpty(imageName)) {
            ImageView image = (ImageView) findViewById(R.id.achievement_image);
            // The image view becomes visible only when an image name is set; otherwise its
            // visibility from the layout is kept.
            image.setVisibility(View.VISIBLE);
            Picasso.get().load(ApiEndpoints.imageBaseUrl + imageName).into(image);
        }

        OverlayCloseListener closeListener = new OverlayCloseListener(this);
        Button close = (Button) findViewById(R.id.achievement_close);
        close.setText(config.getText(AppLog.BTN_OK));
        close.setOnClickListener(closeListener);
        findViewById(R.id.achievement_root).setOnClickListener(closeListener);
    }
}
