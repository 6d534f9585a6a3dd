package au.com.welvavan.evie.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.cache.CacheEntry;

import java.util.ArrayList;
import java.util.List;

import za.co.Pridwinprep.pridwinprep.R;

public class CalendarPage extends Fragment {

    final ArrayList<CacheEntry> items = new ArrayList<>();
    String title;

    public CalendarPage() {
    }

    public void configure(List<CacheEntry> entries, int type, String title) {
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
        for (CacheEntry entry : items) {
            if (TextUtils.isEmpty(entry.value)) continue;
            TextView text = new TextView(context);
            text.setText(entry.value);
            text.setTextSize(15.0F);
            text.setPadding(0, padding / 2, 0, padding / 2);
            list.addView(text);
            empty = false;
        }

        if (empty) {
            TextView text = new TextView(context);
            text.setText(config.getText(6));
            text.setTextSize(15.0F);
            text.setPadding(0, padding, 0, padding);
            list.addView(text);
        } else {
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
