/*
 * Builds an editable card for one team member: name, phone and email fields, then a bold label and
 * one checkbox per child option for each question in items, then a remove button. A checkbox
 * starts ticked when its option's module id is in the matching inner list of options. getOptions
 * reads the boxes back in the same shape, one list of ticked ids per question. The owner supplies
 * the remove action through setOnRemoveListener and can call removeFromParent to detach the card.
 */
package au.com.welvavan.evie.Views.teamrisk;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.content.Session;

import java.util.ArrayList;

public class TeamMemberView extends LinearLayout {
    private final String memberId;
    private final EditText name;
    private final EditText phone;
    private final EditText email;
    /**
     * One inner list per question, in items order; getOptions relies on this order to line answers
     * up with their questions.
     */
    private final ArrayList<ArrayList<CheckBox>> choices = new ArrayList<>();
    private final Button remove;

    public TeamMemberView(Context context, String name, String phone, String email, String id,
                          ArrayList<ArrayList<Integer>> options, ArrayList<Session> items) {
        super(context);
        memberId = id;
        setOrientation(VERTICAL);
        // 16 dp on the sides, half of that above and below.
        int padding = DeviceUtils.dpToPx(16, context);
        setPadding(padding, padding / 2, padding, padding / 2);

        AppConfig config = AppConfig.getInstance(context);
        this.name = addField(config.getText(AppLog.TEAM_MEMBER_NAME), name,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        this.phone = addField(config.getText(AppLog.TEAM_MEMBER_PHONE), phone, InputType.TYPE_CLASS_PHONE);
        this.email = addField(config.getText(AppLog.TEAM_MEMBER_EMAIL), email,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        // A null items list adds no questions, so choices stays empty and getOptions returns an
        // empty list.
        for (int j = 0; items != null && j < items.size(); j++) {
            Session question = items.get(j);
            TextView label = new TextView(context);
            label.setText(config.getItemValue(question, 1));
            label.setTypeface(null, Typeface.BOLD);
            label.setPadding(0, padding / 2, 0, 0);
            addView(label);

            // options may be shorter than items, and a question with no saved list starts with
            // nothing ticked; options must be non-null once items has any entry.
            ArrayList<Integer> chosen = j < options.size() ? options.get(j) : new ArrayList<Integer>();
            ArrayList<CheckBox> boxes = new ArrayList<>();
            for (Session option : question.children) {
                CheckBox box = new CheckBox(context);
                box.setText(config.getItemValue(option, 1));
                // The option's module id is kept in the tag so getOptions can report ticked
                // options without the Session objects.
                box.setTag(option.getModuleId());
                box.setChecked(chosen.contains(option.getModuleId()));
                addView(box);
                boxes.add(box);
            }
            choices.add(boxes);
        }

        remove = new Button(context);
        remove.setText(config.getText(AppLog.REMOVE_TEAM_MEMBER));
        addView(remove);
    }

    private EditText addField(String hint, String value, int inputType) {
        EditText field = new EditText(getContext());
        field.setHint(hint);
        field.setInputType(inputType);
        field.setText(value);
        addView(field);
        return field;
    }

    public void removeFromParent() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    public void setOnRemoveListener(OnClickListener listener) {
        remove.setOnClickListener(listener);
    }

    public String getMemberID() {
        return memberId;
    }

    /**
     * Values are trimmed, so a field holding only spaces reads as empty.
     */
    public String getName() {
        return name.getText().toString().trim();
    }

    public String getPhone() {
        return phone.getText().toString().trim();
    }

    public String getEmail() {
        return email.getText().toString().trim();
    }

    public ArrayList<ArrayList<Integer>> getOptions() {
        ArrayList<ArrayList<Integer>> options = new ArrayList<>();
        for (ArrayList<CheckBox> boxes : choices) {
            ArrayList<Integer> ids = new ArrayList<>();
            for (CheckBox box : boxes) {
                if (box.isChecked()) {
                    ids.add((Integer) box.getTag());
                }
            }
            options.add(ids);
        }
        return options;
    }
}
