/*
 * Pairs a field validator with a status label for a FeedbackFormPage and recolours the label each
 * time validity is checked.
 */
package au.com.welvavan.evie.Core.Page;

import android.widget.ImageView;
import android.widget.TextView;

import au.com.welvavan.evie.Models.FieldValidator;
import au.com.welvavan.evie.Models.content.Session;

import za.co.Pridwinprep.pridwinprep.R;

public class ValidationHolder {
    final FeedbackFormPage owner;
    FieldValidator validator;
    Session moduleItem;
    TextView statusText;
    ImageView statusIcon;
    boolean enabled;

    public ValidationHolder(FeedbackFormPage owner, Session moduleItem) {
        this.owner = owner;
        this.moduleItem = moduleItem;
    }

    public boolean isValid() {
        // A disabled holder counts as valid and leaves the label untouched; when enabled,
        // validator and statusText must already be set.
        if (!enabled) {
            return true;
        }

        if (validator.isValid()) {
            statusText.setTextColor(owner.getResources().getColor(R.color.textDefault));
            return true;
        } else {
            statusText.setTextColor(0xffd34836);
            return false;
        }
    }

}
