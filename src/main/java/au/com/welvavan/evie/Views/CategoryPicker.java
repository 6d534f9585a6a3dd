/*
 * Shows the given filter items as a multiple-choice list with a done button beneath it. On done,
 * the checked rows become Category objects built from the matching items' ids, the dialog closes,
 * and the subclass gets the selection through onCategoriesSelected. Labels are added in the same
 * order as the categories list, so a row position is also an index into that list.
 */
package au.com.welvavan.evie.Views;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.content.Category;
import au.com.welvavan.evie.Models.data.FilterItem;

import java.util.ArrayList;

public abstract class CategoryPicker extends Dialog implements View.OnClickListener {

    private final ArrayList<FilterItem> categories;
    private final ListView list;

    public CategoryPicker(Context context, ArrayList<FilterItem> categories, String title) {
        super(context);
        this.categories = categories;
        setTitle(title);

        AppConfig config = AppConfig.getInstance(context);
        ArrayList<String> names = new ArrayList<>();
        for (FilterItem category : categories) {
            // One label per item, read from the app configuration by the item's id.
            names.add(config.getText(5, category.id, 1));
        }
        list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_multiple_choice, names));

        Button done = new Button(context);
        done.setText(config.getText(AppLog.BTN_OK));
        done.setOnClickListener(this);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the list all the space the button leaves, so the button
        // stays visible under a long list.
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(done);
        setContentView(layout);
    }

    @Override
    public void onClick(View view) {
        ArrayList<Category> selected = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < categories.size(); i++) {
            // Positions that were never checked read as false, so they are left out of the
            // selection.
            if (checked.get(i)) {
                selected.add(new Category(categories.get(i).id));
            }
        }
        dismiss();
        onCategoriesSelected(selected);
    }

    protected abstract void onCategoriesSelected(ArrayList<Category> selected);
}
