package au.com.welvavan.evie.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.welvavan.evie.Models.AchievementItem;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import za.co.Pridwinprep.pridwinprep.R;

public class ListBuilder {

    public boolean isEmpty = true;

    private final Context context;
    private final ViewGroup container;
    private ViewGroup body;
    private LinearLayout section;

    public ListBuilder(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
    }

    public void begin() {
        clear();
        beginSection();
    }

    public void end() {
        endSection();
        View padding = new View(context);
        padding.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(16, context)
        ));
        body().addView(padding);
    }

    public void finish() {
        end();
    }

    public void clear() {
        body().removeAllViews();
        section = null;
        isEmpty = true;
    }

    public void beginSection() {
        endSection();
        section = new LinearLayout(context);
        section.setOrientation(LinearLayout.VERTICAL);
        section.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, DeviceUtils.dpToPx(8, context), 0, 0);
        section.setLayoutParams(params);
        body().addView(section);
    }

    public void startSection() {
        beginSection();
    }

    public void endSection() {
        if (section != null && section.getChildCount() == 0) {
            body().removeView(section);
        }
        section = null;
    }

    public void finishSection() {
        endSection();
    }

    public void addSection(String title, boolean accent) {
        endSection();
        TextView header = createHeader(title, accent, true);
        if (header != null) {
            body().addView(header);
            isEmpty = false;
        }
        beginSection();
    }

    public void addSectionTitle(String title, boolean accent) {
        addSection(title, accent);
    }

    public void addHeader(String title, boolean accent, boolean bold) {
        TextView header = createHeader(title, accent, bold);
        if (header != null) {
            addView(header);
        }
    }

    public void addHeader(View view) {
        addView(view);
    }

    public void addLabel(String text, boolean bold, boolean upperCase, int padding, int colourIndex) {
        if (TextUtils.isEmpty(text)) return;

        TextView label = new TextView(context);
        label.setText(upperCase ? text.toUpperCase() : text);
        label.setTextSize(13F);
        label.setTextColor(colourIndex >= 0 ? AppConfig.getInstance(context).getColor(colourIndex) : 0xFF888888);
        if (bold) label.setTypeface(null, Typeface.BOLD);
        label.setPadding(padding, padding / 2, padding, 0);
        addView(label);
    }

    public void addText(String text, int[] margins, int bottomPadding, int colourIndex) {
        if (TextUtils.isEmpty(text)) return;

        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(16F);
        view.setTextColor(colourIndex >= 0 ? AppConfig.getInstance(context).getColor(colourIndex) : 0xFF333333);
        view.setPadding(0, 0, 0, bottomPadding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        int[] m = new int[4];
        if (margins != null) {
            System.arraycopy(margins, 0, m, 0, Math.min(margins.length, 4));
        }
        params.setMargins(m[0], m[1], m[2], m[3]);
        view.setLayoutParams(params);
        addView(view);
    }

    public void addView(View view) {
        target().addView(view);
        isEmpty = false;
    }

    public void addRow(View view) {
        addView(view);
    }

    public void addCustomView(View view) {
        addView(view);
    }

    public void addDivider() {
        View divider = new View(context);
        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(0xFFDDDDDD);
        target().addView(divider);
    }

    public View addItem(
            LayoutInflater inflater, String title, String subtitle, View.OnClickListener listener, Object tag
    ) {
        if (TextUtils.isEmpty(title)) return null;

        View row = inflater.inflate(R.layout.core_list_item, target(), false);
        bindRow(row, title, subtitle, listener, tag);
        addView(row);
        return row;
    }

    public View addBadgeItem(
            LayoutInflater inflater, String title, String subtitle, String badge, int colourIndex,
            View.OnClickListener listener, Object tag
    ) {
        View row = addItem(inflater, title, subtitle, listener, tag);
        if (row != null && !TextUtils.isEmpty(badge)) {
            TextView badgeView = (TextView) row.findViewById(R.id.list_badge);
            badgeView.setText(badge);
            badgeView.setBackgroundColor(
                    AppConfig.getInstance(context).getColor(colourIndex >= 0 ? colourIndex : 11)
            );
            badgeView.setVisibility(View.VISIBLE);
        }
        return row;
    }

    public void addIconItem(LayoutInflater inflater, String title, int tag, String icon, View.OnClickListener listener) {
        addIconRow(inflater, title, null, icon, -1, listener, tag);
    }

    public void addIconItem(
            LayoutInflater inflater, String title, String tag, String icon, View.OnClickListener listener
    ) {
        addIconRow(inflater, title, null, icon, -1, listener, tag);
    }

    public void addMenuItem(LayoutInflater inflater, String title, int tag, String icon, View.OnClickListener listener) {
        addIconRow(inflater, title, null, icon, -1, listener, tag);
    }

    public void addImageItem(
            LayoutInflater inflater, String title, String icon, int tag, View.OnClickListener listener, Object badge
    ) {
        View row = addIconRow(inflater, title, null, icon, -1, listener, tag);
        if (row != null && badge != null) {
            TextView badgeView = (TextView) row.findViewById(R.id.list_badge);
            badgeView.setText(String.valueOf(badge));
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    public void addActionRow(
            LayoutInflater inflater, String title, String value, String icon, int colourIndex,
            View.OnClickListener listener
    ) {
        addIconRow(inflater, title, value, icon, colourIndex, listener, value);
    }

    public void addActionRow(
            LayoutInflater inflater, String title, int tag, String icon, int colourIndex,
            View.OnClickListener listener
    ) {
        addIconRow(inflater, title, null, icon, colourIndex, listener, tag);
    }

    public RecyclerView addAchievementList(List<AchievementItem> achievements) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setNestedScrollingEnabled(false);
        list.setAdapter(new AchievementListAdapter(achievements));
        list.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        addView(list);
        return list;
    }

    private View addIconRow(
            LayoutInflater inflater, String title, String subtitle, String icon, int colourIndex,
            View.OnClickListener listener, Object tag
    ) {
        if (TextUtils.isEmpty(title)) return null;

        View row = inflater.inflate(R.layout.core_icon_row, target(), false);
        bindRow(row, title, subtitle, listener, tag);

        ImageView iconView = (ImageView) row.findViewById(R.id.list_icon);
        Bitmap bitmap = loadIcon(icon);
        if (bitmap != null) {
            iconView.setImageBitmap(bitmap);
            iconView.setColorFilter(AppConfig.getInstance(context).getColor(colourIndex >= 0 ? colourIndex : 11));
        }

        addView(row);
        return row;
    }

    private void bindRow(View row, String title, String subtitle, View.OnClickListener listener, Object tag) {
        ((TextView) row.findViewById(R.id.list_title)).setText(title);
        if (!TextUtils.isEmpty(subtitle)) {
            TextView subtitleView = (TextView) row.findViewById(R.id.list_subtitle);
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(View.VISIBLE);
        }
        row.setTag(tag);
        if (listener != null) {
            row.setOnClickListener(listener);
            row.setClickable(true);
        }
    }

    private Bitmap loadIcon(String icon) {
        if (TextUtils.isEmpty(icon)) return null;

        try (InputStream in = context.getAssets().open("icons/" + icon)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException ex) {
            AppLog.debug("Icon not bundled: " + icon);
            return null;
        }
    }

    private TextView createHeader(String title, boolean accent, boolean bold) {
        if (TextUtils.isEmpty(title)) return null;

        int horizontal = DeviceUtils.dpToPx(16, context);
        TextView header = new TextView(context);
        header.setText(title);
        header.setTextSize(14F);
        header.setTextColor(accent ? AppConfig.getInstance(context).getColor(11) : 0xFF777777);
        if (bold) header.setTypeface(null, Typeface.BOLD);
        header.setPadding(horizontal, DeviceUtils.dpToPx(12, context), horizontal, DeviceUtils.dpToPx(4, context));
        return header;
    }

    public static LinearLayout addScrollBody(RelativeLayout parent, int belowId, int aboveId) {
        Context context = parent.getContext();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        );
        if (belowId != 0) params.addRule(RelativeLayout.BELOW, belowId);
        if (aboveId > 0) {
            params.addRule(RelativeLayout.ABOVE, aboveId);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        ScrollView scroll = new ScrollView(context);
        scroll.setId(R.id.core_list_scroll);
        scroll.setLayoutParams(params);
        LinearLayout list = new LinearLayout(context);
        list.setId(R.id.core_list_body);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
        ));
        parent.addView(scroll);
        return list;
    }

    private ViewGroup target() {
        return section != null ? section : body();
    }

    private ViewGroup body() {
        if (body != null) return body;

        if (container instanceof RelativeLayout) {
            View existing = container.findViewById(R.id.core_list_body);
            if (existing instanceof ViewGroup) {
                body = (ViewGroup) existing;
                return body;
            }

            View top = container.findViewById(R.id.def_subheader);
            if (top == null) top = container.findViewById(R.id.def_header);
            View banner = container.findViewById(R.id.def_banner);
            body = addScrollBody(
                    (RelativeLayout) container, top == null ? 0 : top.getId(), banner == null ? 0 : banner.getId()
            );
        } else if (container instanceof LinearLayout) {
            body = container;
        } else {
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            container.addView(list, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            body = list;
        }
        return body;
    }
}
