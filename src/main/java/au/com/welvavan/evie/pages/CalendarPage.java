/*
 * Lists cached entries under a title, lets the user edit note entries (type 2) in place, and
 * shares all non-empty values as plain text. configure copies the entries and title before the
 * view is built. A tap on a note opens an editor whose OK writes the trimmed text through
 * CacheStore, swaps the entry in the list and updates the row.
 */
package au.com.welvavan.evie.pages;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.cache.CacheEntry;
import au.com.welvavan.evie.Models.cache.CacheStore;

import java.util.ArrayList;
import java.util.List;

import za.co.Pridwinprep.pridwinprep.R;

public class CalendarPage extends Fragment {

    final ArrayList<CacheEntry> items = new ArrayList<>();
    String title;

    public CalendarPage() {
    }

    public void configure(List<CacheEntry> entries, int type, String title) {
        // Clearing first makes a second configure replace the entries; null leaves the list empty.
        items.clear();
        if (entries != null) {
            items.addAll(entries);
        }
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        AppConfig config = AppConfig.getInstance(context);
        int padding = DeviceUtils.dpToPx(16, context);

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(padding, padding, padding, padding);

        TextView header = new TextView(context);
        header.setText(title);
        header.setTextSize(20.0F);
        header.setTextColor(config.getColor(8));
        list.addView(header);

        boolean empty = true;
        for (int i = 0; i < items.size(); i++) {
            CacheEntry entry = items.get(i);
            // Example: entries (type 1, empty), (type 2, empty), (type 1, A) give two rows, a
            // placeholder note and A; the first entry is skipped, and the note's listener gets
            // index 1 in items.
            boolean note = entry.type == 2;
            if (TextUtils.isEmpty(entry.value) && !note) continue;
            TextView text = new TextView(context);
            text.setText(TextUtils.isEmpty(entry.value) ? getString(R.string.frame_write_note) : entry.value);
            text.setTextSize(15.0F);
            text.setPadding(0, padding / 2, 0, padding / 2);
            if (note) {
                text.setOnClickListener(new NoteEditListener(this, i));
            }
            list.addView(text);
            // Stays true only while every shown row is an empty note, so export needs at least one
            // row with text.
            empty &= TextUtils.isEmpty(entry.value);
        }

        // Only the header was added, so configuration text 6 takes the place of rows; rows that
        // are all empty notes get neither this text nor export.
        if (list.getChildCount() == 1) {
            TextView text = new TextView(context);
            text.setText(config.getText(6));
            text.setTextSize(15.0F);
            text.setPadding(0, padding, 0, padding);
            list.addView(text);
        } else if (!empty) {
            Button export = new Button(context);
            export.setText(R.string.pages_export);
            export.setOnClickListener(new ExportClickListener(this));
            list.addView(export);
        }

        ScrollView scroll = new ScrollView(context);
        scroll.setBackgroundColor(0xFFFFFFFF);
        scroll.addView(list);
        return scroll;
    }

    // notes (type 2) are written here: a tap on one opens an editor
    void editNote(int index, TextView row) {
        EditText field = new EditText(requireContext());
        // The editor starts from the stored value, so an empty note opens blank rather than with
        // the placeholder.
        field.setText(items.get(index).value);
        field.setMinLines(3);
        new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setView(field)
                .setPositiveButton(AppConfig.getInstance(requireContext()).getText(AppLog.BTN_OK), new NoteWriteListener(this, index, row, field))
                .show();
    }

    void saveNote(int index, TextView row, String text) {
        CacheEntry entry = items.get(index);
        CacheStore.put(requireContext(), entry.key, entry.type, text.trim());
        // The entry is replaced with a new one carrying the trimmed text, so later edits and
        // exports see it.
        items.set(index, new CacheEntry(entry.key, entry.type, text.trim()));
        // Text made only of spaces is stored as empty, and the row goes back to the placeholder.
        row.setText(text.trim().isEmpty() ? getString(R.string.frame_write_note) : text.trim());
    }

    /**
     * Example: title T with values A and B gives T, a blank line, A, a blank line, B; the final
     * trim drops the trailing blank lines.
     */
    String buildExportText() {
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(title)) {
            text.append(title).append("\n\n");
        }
        for (CacheEntry entry : items) {
            if (TextUtils.isEmpty(entry.value)) continue;
            text.append(entry.value).append("\n\n");
        }
        return text.toString().trim();
    }

    void exportItems() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, buildExportText());
        startActivity(Intent.createChooser(send, getString(R.string.pages_export)));
    }
}
