/*
 * Banner panel that steps through directions. setSteps turns a JSON array into Step objects and
 * opens the panel at the first step, and the previous and next buttons move through them with
 * moveStep. Each move makes the popup transparent, posts a DirectionsStepUpdater to refresh it,
 * and reports the new index to an optional listener. getDirectionIcon turns a step type into an
 * arrow rotated in quarter turns, or a location icon for other types.
 */
package au.com.welvavan.evie.Views.Floorplan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.floorplan.FloorplanCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

public class FloorplanDirectionsStepsBanner extends FloorplanPanel {
    /**
     * Types from this value up, and negative types, get the location icon instead of an arrow.
     */
    static final int ARRIVED = 4;

    View directionsPopup;
    TextView stepCounter;
    List<Step> steps = new ArrayList<>();
    /**
     * Index into steps; moveStep keeps it inside the list.
     */
    int currentStep;
    private FloorplanCallback stepListener;

    static class Step {
        final String text;
        final int type;

        Step(String text, int type) {
            this.text = text;
            this.type = type;
        }
    }

    public FloorplanDirectionsStepsBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setupView() {
        super.setupView();
        // Inflates into this panel itself; FloorplanPanel calls setupView from onFinishInflate.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.floorplan_directions_banner, this);
        directionsPopup = view.findViewById(R.id.directions_popup);
        stepCounter = (TextView) view.findViewById(R.id.step_counter);
        directionsPopup.setBackgroundColor(AppConfig.getInstance(getContext()).getColor(8));
        // Previous and next use the same listener class, with deltas of -1 and +1.
        view.findViewById(R.id.step_previous).setOnClickListener(new StepClickListener(this, -1));
        view.findViewById(R.id.step_next).setOnClickListener(new StepClickListener(this, 1));
    }

    public void setStepListener(FloorplanCallback listener) {
        stepListener = listener;
    }

    public void setSteps(JSONArray json) {
        steps = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject step = json.optJSONObject(i);
            // Array entries that are not JSON objects are skipped; a missing text or type becomes
            // an empty string or 0.
            if (step != null) {
                steps.add(new Step(step.optString("text"), step.optInt("type")));
            }
        }
        // An array with no usable steps closes the banner instead of showing it.
        if (steps.isEmpty()) {
            close();
            return;
        }
        currentStep = 0;
        directionsPopup.setVisibility(VISIBLE);
        open();
        showStep();
    }

    void moveStep(int delta) {
        int step = currentStep + delta;
        // Out-of-range moves, such as previous on step 0 or next on the last step, do nothing and
        // notify no one.
        if (step < 0 || step >= steps.size()) {
            return;
        }
        currentStep = step;
        showStep();
        // The listener hears only button moves, not the reset to 0 in setSteps.
        if (stepListener != null) {
            stepListener.onStepChanged(currentStep);
        }
    }

    private void showStep() {
        // The popup becomes transparent here, and the posted updater runs later on the UI thread.
        directionsPopup.setAlpha(0);
        post(new DirectionsStepUpdater(this));
    }

    Drawable getDirectionIcon(int type) {
        if (type >= ARRIVED || type < 0) {
            return getResources().getDrawable(R.drawable.icon_location);
        }
        Bitmap arrow = BitmapFactory.decodeResource(getResources(), R.drawable.vote_arrow);
        Matrix turn = new Matrix();
        // Type 1 turns the arrow 90 degrees, type 2 180 and type 3 270; type 0 leaves it
        // unrotated.
        turn.postRotate(type * 90);
        return new BitmapDrawable(getResources(),
                Bitmap.createBitmap(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), turn, true));
    }
}
