/*
 * Vertical list of check boxes built from session options and used as a multi-choice feedback
 * answer. Each box shows a configured label and is tagged with its option's module id. The answer
 * is read back by walking the child views and joining the tags of the checked boxes.
 */
package au.com.welvavan.evie.Views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.content.Session;

import java.util.ArrayList;

public class FeedbackMultiSelect extends LinearLayout implements FeedbackItem {

    public Session item;

    public FeedbackMultiSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOptions(ArrayList<Session> options) {
        // Removes the boxes from any earlier call, so repeated calls replace the options instead
        // of adding to them.
        removeAllViews();
        AppConfig config = AppConfig.getInstance(getContext());
        for (Session option : options) {
            CheckBox box = new CheckBox(getContext());
            box.setText(config.getString(option.getTemplateId(), option.getModuleId(), 1));
            // getData reports this tag, not the visible label.
            box.setTag(option.getModuleId());
            addView(box);
        }
    }

    private ArrayList<String> checkedIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            // The cast relies on setOptions having added every child as a CheckBox.
            CheckBox box = (CheckBox) getChildAt(i);
            if (box.isChecked()) ids.add(String.valueOf(box.getTag()));
        }
        return ids;
    }

    @Override
    public boolean hasAnswer() {
        return !checkedIds().isEmpty();
    }

    @Override
    public void reset() {
        for (int i = 0; i < getChildCount(); i++) {
            ((CheckBox) getChildAt(i)).setChecked(false);
        }
    }

    @Override
    public String getData() {
        // For example, boxes tagged 3 and 7 checked give 3,7, and no checked boxes give an empty
        // string.
        return TextUtils.join(",", checkedIds());
    }
}
