/*
 * Builds a vertical list of views inside a container: text, headers, rows, buttons, images and
 * plug-in layouts. Views go to target(), which is the open section when there is one, otherwise
 * the body. A section is a white vertical LinearLayout with an 8dp top margin, always a direct
 * child of the body. The body is found or made on first use, according to the container type. A
 * caller normally calls begin, adds views, then end; begin clears what an earlier build left.
 */
package au.com.welvavan.evie.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.welvavan.evie.Core.base.BaseLayoutFragment;
import au.com.welvavan.evie.Core.screens.PluginBuilder;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AchievementItem;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.ScalableImageView;
import au.com.welvavan.evie.Models.content.Session;
import au.com.welvavan.evie.Models.content.SessionAttendance;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import za.co.Pridwinprep.pridwinprep.R;

public class ListBuilder {

    /**
     * Set false by addView, addSectionHeader and addHeaderView and reset only by clear; dividers,
     * spacers, gaps and padding leave it unchanged.
     */
    public boolean isEmpty = true;

    private final Context context;
    private final ViewGroup container;
    /**
     * Resolved once by body() and then reused; clear empties it but keeps the same view.
     */
    private ViewGroup body;
    /**
     * Null whenever no section is open, which sends views straight to the body.
     */
    private LinearLayout section;

    public ListBuilder(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
    }

    /**
     * Clearing first means a builder can be reused for a fresh build; the first section opens
     * right away.
     */
    public void begin() {
        clear();
        beginSection();
    }

    /**
     * The 16dp padding goes to the body after the last section, whether or not that section was
     * dropped for being empty.
     */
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

    /**
     * Removes every child of the body, headers added through addHeaderView included, but
     * headerAdded keeps its value.
     */
    public void clear() {
        body().removeAllViews();
        section = null;
        isEmpty = true;
    }

    public void beginSection() {
        // Closing first drops an empty previous section, so sections are never nested and runs of
        // empty ones never pile up.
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
        // A section with children stays in place; either way, views added before the next
        // beginSection go to the body.
        if (section != null && section.getChildCount() == 0) {
            body().removeView(section);
        }
        section = null;
    }

    public void beginGroup() {
        beginSection();
    }

    public void endGroup() {
        endSection();
    }

    public void addSeparator() {
        addDivider();
    }

    /**
     * An empty title adds nothing; the header is enlarged to 17sp, and without accent its grey
     * becomes 0xFF333333.
     */
    public void addTitle(String title, boolean accent, boolean bold) {
        TextView header = createHeader(title, accent, bold);
        if (header != null) {
            header.setTextSize(17F);
            if (!accent) header.setTextColor(0xFF333333);
            addView(header);
        }
    }

    public void addSubtitle(String text, boolean accent) {
        // With accent the label takes colour index 11; -1 makes addLabel use its default grey.
        addLabel(text, false, false, DeviceUtils.dpToPx(16, context), accent ? 11 : -1);
    }

    public void addText(String text) {
        int padding = DeviceUtils.dpToPx(16, context);
        // If dpToPx(16) returns 32, the margins are 32, 16, 32, 0 and the bottom padding is 16.
        addText(text, new int[]{padding, padding / 2, padding, 0}, padding / 2, -1);
    }

    public void addLinkButton(
            LayoutInflater inflater, String title, String url, String icon, View.OnClickListener listener
    ) {
        // The URL becomes the row's tag, and the row has no subtitle and the default tint.
        addIconRow(inflater, title, null, icon, -1, listener, url);
    }

    public void addHeader(String title, boolean accent, boolean bold) {
        TextView header = createHeader(title, accent, bold);
        if (header != null) {
            addView(header);
        }
    }

    public void addLabel(String text, boolean bold, boolean upperCase, int padding, int colourIndex) {
        // Empty text adds nothing; a negative colourIndex means 0xFF888888 grey, and the top
        // padding is half the side padding.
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
        // Margins are copied into a zeroed array, so null or short input leaves the missing sides
        // at 0 and extra entries are ignored; {8, 4} gives 8, 4, 0, 0.
        int[] m = new int[4];
        if (margins != null) {
            System.arraycopy(margins, 0, m, 0, Math.min(margins.length, 4));
        }
        params.setMargins(m[0], m[1], m[2], m[3]);
        view.setLayoutParams(params);
        addView(view);
    }

    /**
     * The usual entry for content: it adds to the open section or the body and marks the list
     * non-empty.
     */
    public void addView(View view) {
        target().addView(view);
        isEmpty = false;
    }

    public void addRow(View view) {
        addView(view);
    }

    /**
     * A 1px line added to the current target without marking the list non-empty.
     */
    public void addDivider() {
        View divider = new View(context);
        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(0xFFDDDDDD);
        target().addView(divider);
    }

    public View addItem(
            LayoutInflater inflater, String title, String subtitle, View.OnClickListener listener, Object tag
    ) {
        // An empty title gives null and adds nothing; inflating against target() only supplies
        // layout params, and addView attaches the row.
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
        // The badge appears only when the row was added and the badge text is non-empty; a
        // negative colourIndex falls back to index 11.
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

    /**
     * The tag kept on the row is the Integer as given; the String overload below keeps a String.
     */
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
        // Any badge object is shown through String.valueOf, and its background colour is left as
        // the layout sets it.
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
        // The value serves as both the visible subtitle and the row's tag.
        addIconRow(inflater, title, value, icon, colourIndex, listener, value);
    }

    public void addActionRow(
            LayoutInflater inflater, String title, int tag, String icon, int colourIndex,
            View.OnClickListener listener
    ) {
        addIconRow(inflater, title, null, icon, colourIndex, listener, tag);
    }

    /**
     * Nested scrolling is turned off so the list lays out at full height inside an enclosing
     * scroll container rather than scrolling on its own.
     */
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
        // An empty title gives null; icons are tinted with the given colour index, or index 11
        // when it is negative.
        if (TextUtils.isEmpty(title)) return null;

        View row = inflater.inflate(R.layout.core_icon_row, target(), false);
        bindRow(row, title, subtitle, listener, tag);

        ImageView iconView = (ImageView) row.findViewById(R.id.list_icon);
        Bitmap bitmap = loadIcon(icon);
        // When the asset is missing or cannot be decoded, the icon view keeps whatever the layout
        // sets.
        if (bitmap != null) {
            iconView.setImageBitmap(bitmap);
            iconView.setColorFilter(AppConfig.getInstance(context).getColor(colourIndex >= 0 ? colourIndex : 11));
        }

        addView(row);
        return row;
    }

    private void bindRow(View row, String title, String subtitle, View.OnClickListener listener, Object tag) {
        ((TextView) row.findViewById(R.id.list_title)).setText(title);
        // The subtitle view is shown only for non-empty text; the tag is always set, null
        // included, and the row becomes clickable only with a listener.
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

        // Icons come from the app assets under icons/; a missing file is logged at debug level and
        // gives null, as does data BitmapFactory cannot decode.
        try (InputStream in = context.getAssets().open("icons/" + icon)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException ex) {
            AppLog.debug("Icon not bundled: " + icon);
            return null;
        }
    }

    private TextView createHeader(String title, boolean accent, boolean bold) {
        // Returns null for an empty title so callers can skip it; accent headers take colour index
        // 11, and others are grey at 14sp with 12dp above and 4dp below.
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

    public void addSectionHeader(String title, boolean accent, boolean bold) {
        // The header sits in the body between sections, and a new section opens even when the
        // title is empty.
        endSection();
        TextView header = createHeader(title, accent, bold);
        if (header != null) {
            body().addView(header);
            isEmpty = false;
        }
        beginSection();
    }

    public void addHtml(BaseLayoutFragment page, String html) {
        if (TextUtils.isEmpty(html)) return;

        int padding = DeviceUtils.dpToPx(16, context);
        TextView view = new TextView(context);
        // Compact HTML parsing plus LinkMovementMethod makes links in the markup clickable.
        view.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setTextSize(16F);
        view.setTextColor(0xFF333333);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        addView(view);
    }

    public void addSession(Session item, boolean tickable, boolean showSubtitle) {
        AppConfig config = AppConfig.getInstance(context);
        String title = config.getItemValue(item, 1);
        // Sessions without a title value add nothing; the subtitle goes on a second line only when
        // requested and non-empty.
        if (TextUtils.isEmpty(title)) return;

        String subtitle = config.getItemValue(item, 2);
        int padding = DeviceUtils.dpToPx(16, context);
        TextView row = tickable ? new CheckBox(context) : new TextView(context);
        row.setText(showSubtitle && !TextUtils.isEmpty(subtitle) ? title + "\n" + subtitle : title);
        row.setTextSize(16F);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        // The stored attendance is applied before the listener is attached, so setting the first
        // state does not fire ItemTickListener.
        if (tickable) {
            ((CheckBox) row).setChecked(SessionAttendance.load(context, item).visited);
            ((CheckBox) row).setOnCheckedChangeListener(new ItemTickListener(context, item));
        }
        addView(row);
    }

    public void addLinkRow(
            LayoutInflater inflater, String title, String value, String icon, View.OnClickListener listener
    ) {
        addIconRow(inflater, title, value, icon, -1, listener, null);
    }

    public void addButton(String text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        addView(button);
    }

    public void addBottomPadding() {
        View padding = new View(context);
        padding.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(48, context)
        ));
        // A 48dp block goes to the body, so it ends up after any open section's content.
        body().addView(padding);
    }

    public boolean headerAdded;

    public void addHeaderView(View view) {
        // Index 0 puts the view above everything already in the body, sections included.
        body().addView(view, 0);
        isEmpty = false;
        headerAdded = true;
    }

    public void setGrouped(boolean grouped) {
        // A grey body lets the white sections stand out as separate groups.
        body().setBackgroundColor(grouped ? 0xFFEEEEEE : Color.TRANSPARENT);
    }

    public void addSpacer() {
        View spacer = new View(context);
        spacer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(16, context)
        ));
        // The 16dp spacer goes into the open section, while addGap adds a 24dp gap to the body.
        target().addView(spacer);
    }

    public void addGap() {
        View gap = new View(context);
        gap.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(24, context)
        ));
        body().addView(gap);
    }

    public void addTitle(String title, boolean accent) {
        addTitle(title, accent, true);
    }

    public void addSubtitle(String text) {
        addSubtitle(text, false);
    }

    public void addText(String text, boolean bold, boolean links) {
        if (TextUtils.isEmpty(text)) return;

        int padding = DeviceUtils.dpToPx(16, context);
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(16F);
        view.setTextColor(0xFF333333);
        if (bold) view.setTypeface(null, Typeface.BOLD);
        // Links are added after the text is set, turning web addresses, email addresses and phone
        // numbers into links.
        if (links) Linkify.addLinks(view, Linkify.ALL);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        addView(view);
    }

    public void addTextRow(String text, View.OnClickListener listener) {
        if (TextUtils.isEmpty(text)) return;

        int padding = DeviceUtils.dpToPx(16, context);
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextSize(14F);
        row.setTextColor(0xFF777777);
        // Rows use a quarter of the side padding above and below, and are clickable only when a
        // listener is given.
        row.setPadding(padding, padding / 4, padding, padding / 4);
        if (listener != null) row.setOnClickListener(listener);
        addView(row);
    }

    // native items: one per line; a line starting with the plug-in marker embeds that plug-in
    public void addItems(BaseLayoutFragment page, String text) {
        if (TextUtils.isEmpty(text)) return;

        for (String line : text.split("\n")) {
            // The marker has to start the line, so leading spaces make it HTML; blank lines are
            // skipped, and every other line is its own HTML view.
            if (line.startsWith(PLUGIN_MARKER)) {
                addView(PluginBuilder.create(context, page, line).getLayout());
            } else if (line.trim().length() > 0) {
                addHtml(page, line);
            }
        }
    }

    public static final String PLUGIN_MARKER = "[plugin]";

    public void addImage(BaseLayoutFragment page, String imageName) {
        if (TextUtils.isEmpty(imageName)) return;

        ScalableImageView image = new ScalableImageView(context);
        image.ratio = AppConfig.getInstance(context).getHeaderRatio();
        // The image view is added before the Picasso load starts, so it holds its place while the
        // image arrives.
        addView(image);
        Picasso.get().load(ApiEndpoints.imageBaseUrl + imageName).into(image);
    }

    public void addButton(
            LayoutInflater inflater, String title, String icon, int tag, View.OnClickListener listener,
            String contentDescription
    ) {
        View button = addIconButton(inflater, title, tag, icon, listener);
        // A content description is applied only when a button was actually created.
        if (button != null && contentDescription != null) {
            button.setContentDescription(contentDescription);
        }
    }

    public View addIconButton(LayoutInflater inflater, String title, int tag, String icon, View.OnClickListener listener) {
        // The int tag is stored as a String, so getTag returns "5" rather than an Integer.
        return addIconButton(inflater, title, String.valueOf(tag), icon, listener);
    }

    public View addIconButton(
            LayoutInflater inflater, String title, String tag, String icon, View.OnClickListener listener
    ) {
        if (TextUtils.isEmpty(title)) return null;

        View button = inflater.inflate(R.layout.core_icon_button, target(), false);
        ((TextView) button.findViewById(R.id.generic_button_text)).setText(title);
        ImageView image = (ImageView) button.findViewById(R.id.generic_button_image);
        Bitmap bitmap = loadIcon(icon);
        if (bitmap != null) image.setImageBitmap(bitmap);
        button.setTag(tag);
        if (listener != null) {
            button.setOnClickListener(listener);
            button.setClickable(true);
        }
        addView(button);
        return button;
    }

    public static LinearLayout addScrollBody(RelativeLayout parent, int belowId, int aboveId) {
        Context context = parent.getContext();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // A belowId of 0 leaves the scroll view at the top; an aboveId of 0 or less aligns it to
        // the parent's bottom instead.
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
        // The core_list_body id lets a later body() lookup on the same RelativeLayout reuse this
        // list rather than adding a second scroll view.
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
        // Container order: a RelativeLayout reuses an existing core_list_body or gets a new scroll
        // body below def_subheader, else def_header, and above def_banner; a LinearLayout is used
        // itself; any other ViewGroup gets a new vertical list appended.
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

    public boolean visible;

    public void addHeader(String title, boolean accent) {
        addHeader(title, accent, true);
    }

    // a row with the text and, when asked, a bookmark icon that gets the click listener
    public ViewGroup buildRow(
            String text, boolean bold, Session session, boolean bookmark, LayoutInflater inflater,
            View.OnClickListener listener
    ) {
        int padding = DeviceUtils.dpToPx(16, context);
        LinearLayout row = new LinearLayout(context);
        row.setPadding(padding, padding / 2, padding, 0);
        row.setTag(session);
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextSize(16F);
        if (bold) label.setTypeface(null, Typeface.BOLD);
        // Zero width with weight 1 lets the label fill the row, so the bookmark icon keeps its own
        // size at the end; without the icon the listener is attached nowhere.
        row.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        if (bookmark) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(R.drawable.icon_bookmark);
            icon.setOnClickListener(listener);
            row.addView(icon);
        }
        addView(row);
        return row;
    }
}
