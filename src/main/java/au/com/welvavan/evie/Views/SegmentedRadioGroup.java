/*
 * Row of radio buttons drawn as equal-width coloured segments and used as a single-choice feedback
 * answer. setOptions rebuilds the buttons from strings and colours them. A change listener
 * recolours on every check change, so the checked button uses the highlight and selected text
 * colours and the others the plain ones. The answer is the checked button's text.
 */
package au.com.welvavan.evie.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class SegmentedRadioGroup extends RadioGroup implements FeedbackItem {

    /**
     * Each colour starts at 0, which is transparent, until its setter is called. The setters do
     * not recolour, so new values show only after setOptions or the next change in selection.
     */
    private int buttonBackgroundColour;
    private int selectedTextColour;
    private int unselectedTextColour;
    private int highlightColour;

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setOnCheckedChangeListener(new SegmentChangeListener(this));
    }

    public void setButtonBackgroundColour(int colour) {
        buttonBackgroundColour = colour;
    }

    public void setSelectedTextColour(int colour) {
        selectedTextColour = colour;
    }

    public void setUnselectedTextColour(int colour) {
        unselectedTextColour = colour;
    }

    public void setHighlightColour(int colour) {
        highlightColour = colour;
    }

    public void setOptions(String[] options) {
        removeAllViews();
        for (String option : options) {
            RadioButton button = new RadioButton(getContext());
            // Each button gets a generated id, since RadioGroup tracks the checked button by id.
            button.setId(View.generateViewId());
            // The null button drawable removes the radio circle, so only the coloured background
            // marks the selection.
            button.setButtonDrawable(null);
            button.setGravity(Gravity.CENTER);
            button.setText(option);
            // Width 0 with weight 1 splits the row evenly; three options each take a third.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        updateColours();
    }

    void updateColours() {
        for (int i = 0; i < getChildCount(); i++) {
            RadioButton button = (RadioButton) getChildAt(i);
            button.setBackgroundColor(button.isChecked() ? highlightColour : buttonBackgroundColour);
            button.setTextColor(button.isChecked() ? selectedTextColour : unselectedTextColour);
        }
    }

    @Override
    public boolean hasAnswer() {
        return getCheckedRadioButtonId() != View.NO_ID;
    }

    @Override
    public void reset() {
        clearCheck();
    }

    @Override
    public String getData() {
        RadioButton checked = findViewById(getCheckedRadioButtonId());
        // With no button checked the lookup finds nothing and the answer is an empty string.
        return checked == null ? "" : checked.getText().toString();
    }
}
