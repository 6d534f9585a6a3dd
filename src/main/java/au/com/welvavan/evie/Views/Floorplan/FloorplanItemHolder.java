/*
 * Holds the views of one floorplan search row, looked up once by id when the row is created so the
 * adapter can rebind them without searching again.
 */
package au.com.welvavan.evie.Views.Floorplan;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import za.co.Pridwinprep.pridwinprep.R;

public class FloorplanItemHolder extends RecyclerView.ViewHolder {
	/**
	 * The adapter that created this holder.
	 */
	final FloorplanSearchAdapter owner;
	public TextView title;
	public TextView subtitle;
	public ImageView icon;
	public ImageView tick;
    public ImageView bookmark;
	
	public FloorplanItemHolder(FloorplanSearchAdapter owner, View itemView) {
		super(itemView);
		this.owner = owner;
		this.title = (TextView)itemView.findViewById(R.id.title);
		this.subtitle = (TextView)itemView.findViewById(R.id.subtitle);
		this.icon = (ImageView)itemView.findViewById(R.id.icon);
		this.tick = (ImageView)itemView.findViewById(R.id.tick);
		this.bookmark = (ImageView)itemView.findViewById(R.id.bookmark);
	}
}
