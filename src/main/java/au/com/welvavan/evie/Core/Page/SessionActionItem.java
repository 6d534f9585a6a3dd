/*
 * Builds one equal-width button of a session page's action row and runs its action when tapped.
 * The constructor stacks the icon, title and a hidden badge and gives the icon its first tint.
 * refresh recolours the icon from the saved feedback state or the cached notes, while bookmark
 * items leave that to the owner's bookmark icon update. updateBadge acts only on the item whose
 * type matches.
 */
package au.com.welvavan.evie.Core.Page;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.welvavan.evie.Models.BitmapUtils;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.cache.CacheStore;

// one button of a session's action grid: icon, title and, for comments, a count badge
class SessionActionItem implements View.OnClickListener {

    final SessionDetailPage owner;
    final SessionActionType type;
    private final int iconRes;
    private final Runnable action;
    private final LinearLayout view;
    private final ImageView icon;
    private final TextView badge;

    SessionActionItem(SessionDetailPage owner, String title, int iconRes, SessionActionType type, Runnable action) {
        this.owner = owner;
        this.type = type;
        this.iconRes = iconRes;
        this.action = action;
        Context context = owner.getContext();
        int padding = DeviceUtils.dpToPx(8, context);
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setPadding(0, padding, 0, padding);
        // Zero width with weight 1 gives every item in the row an equal share of its width.
        view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        view.setOnClickListener(this);
        icon = new ImageView(context);
        view.addView(icon);
        TextView label = new TextView(context);
        label.setText(title);
        label.setTextSize(12F);
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        view.addView(label);
        badge = new TextView(context);
        badge.setTextColor(0xFFFFFFFF);
        badge.setPadding(padding, 0, padding, 0);
        // The badge stays hidden until updateBadge gets a positive count for this item's type.
        badge.setVisibility(View.GONE);
        view.addView(badge);
        // Loads the owner's feedback state before refresh reads FeedbackState.submitted for the
        // attended item.
        FeedbackState.load(context, owner);
        // Bookmark items are tinted dark grey here rather than through refresh, which for them
        // would update the owner's bookmark icons instead.
        if (type == SessionActionType.BOOKMARK) {
            icon.setImageBitmap(BitmapUtils.tint(context, iconRes, owner.darkGreyColor));
        } else {
            refresh();
        }
    }

    View getView() {
        return view;
    }

    // attended and notes light up in the accent colour once they hold something
    void refresh() {
        if (type == SessionActionType.BOOKMARK) {
            owner.updateBookmarkIcons();
            return;
        }
        // Attended lights up once feedback was submitted, and notes once CacheStore.getItems with
        // 2 returns anything for this session's template and module. Every other type stays dark
        // grey.
        boolean on = type == SessionActionType.ATTENDED ? FeedbackState.submitted : type == SessionActionType.NOTES
                && !CacheStore.getItems(owner.getTemplateId(), owner.getModuleId(), 2).isEmpty();
        icon.setImageBitmap(BitmapUtils.tint(owner.getContext(), iconRes, on ? owner.accentColor : owner.darkGreyColor));
    }

    void updateBadge(SessionActionType badgeType, int count, boolean unread) {
        if (badgeType != type) {
            return;
        }
        badge.setText(String.valueOf(count));
        // The highlight colour is used only for an unread count above zero; a count of zero hides
        // the badge whatever its colour.
        badge.setBackgroundColor(unread && count > 0 ? 0xFFD34836 : 0xFF7E7E7E);
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        action.run();
    }
}
