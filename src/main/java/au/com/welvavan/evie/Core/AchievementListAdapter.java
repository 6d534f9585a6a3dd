/*
 * Feeds a RecyclerView with achievement rows. Each row view is inflated from the achievement row
 * layout, wrapped in an AchievementViewHolder and filled from the item at its position.
 */
package au.com.welvavan.evie.Core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import au.com.welvavan.evie.Models.AchievementItem;

import java.util.List;

import za.co.Pridwinprep.pridwinprep.R;

class AchievementListAdapter extends RecyclerView.Adapter<AchievementViewHolder> {

    final List<AchievementItem> items;

    AchievementListAdapter(List<AchievementItem> items) {
        this.items = items;
    }

    @Override
    public AchievementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.core_achievement_row, parent, false);
        return new AchievementViewHolder(row);
    }

    @Override
    public void onBindViewHolder(AchievementViewHolder holder, int position) {
        AchievementItem item = items.get(position);
        holder.title.setText(item.title);
        holder.detail.setText(item.detail);
        // An item flagged isLast keeps its row in the count but hides both texts, so they take no
        // space in it.
        holder.title.setVisibility(item.isLast ? View.GONE : View.VISIBLE);
        holder.detail.setVisibility(item.isLast ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
