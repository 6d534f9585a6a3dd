/*
 * Saves the dialog's typed text into the item and shows the stored value as the row's subtitle.
 */
package au.com.welvavan.evie.Core.screens;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import au.com.welvavan.evie.Models.gopack.GoPackItem;

import za.co.Pridwinprep.pridwinprep.R;

class GoPackSaveListener implements DialogInterface.OnClickListener {
    final GoPackItem item;
    final EditText input;
    final View row;

    GoPackSaveListener(GoPackItem item, EditText input, View row) {
        this.item = item;
        this.input = input;
        this.row = row;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        item.setValue(input.getText().toString());
        TextView value = (TextView) row.findViewById(R.id.list_subtitle);
        // Reads the value back from the item rather than the input, so the row shows what setValue
        // kept.
        value.setText(item.getValue());
        // An empty value hides the subtitle instead of leaving a blank line.
        value.setVisibility(TextUtils.isEmpty(item.getValue()) ? View.GONE : View.VISIBLE);
    }
}
