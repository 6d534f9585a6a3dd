/*
 * Recolours all segments whenever the checked button changes, including when clearCheck leaves
 * none checked.
 */
package au.com.welvavan.evie.Views;

import android.widget.RadioGroup;

class SegmentChangeListener implements RadioGroup.OnCheckedChangeListener {

    final SegmentedRadioGroup owner;

    SegmentChangeListener(SegmentedRadioGroup owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        owner.updateColours();
    }
}
