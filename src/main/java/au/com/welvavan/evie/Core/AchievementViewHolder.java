/*
 * Holds the title and detail text views of one achievement row, found once when the holder is made
 * so that binding doesn't search the row again.
 */
package au.com.welvavan.evie.Core;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import za.co.Pridwinprep.pridwinprep.R;

class AchievementViewHolder extends RecyclerView.ViewHolder {

    final TextView title;
    final TextView detail;

    AchievementViewHolder(View row) {
        super(row);
        title = (TextView) row.findViewById(R.id.achievement_row_title);
        detail = (TextView) row.findViewById(R.id.achievement_row_detail);
    }
}
