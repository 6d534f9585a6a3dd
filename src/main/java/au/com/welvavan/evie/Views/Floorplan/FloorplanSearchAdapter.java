/*
 * Binds floorplan search results to recycler rows. Each Session fills a title, an optional
 * subtitle and an optional thumbnail, and type 86 items also get bookmark and tick markers. The
 * bookmarked ids, the config and the thumbnail directory are all read once in the constructor.
 */
package au.com.welvavan.evie.Views.Floorplan;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.bookmarks.BookmarkManager;
import au.com.welvavan.evie.Models.content.LocationState;
import au.com.welvavan.evie.Models.content.Session;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashSet;
import java.util.List;

import za.co.Pridwinprep.pridwinprep.R;

public class FloorplanSearchAdapter extends RecyclerView.Adapter<FloorplanItemHolder> {
	final FloorplanSearch searchScreen;
	List<Session> items;
	List<LocationState> selectedLocations;
	HashSet<Integer> favouriteIds;
	AppConfig settings;
	File thumbnailDir;
	/**
	 * When false, tick markers stay hidden even on type 86 rows.
	 */
	boolean showSelectionIcons;
	
	public FloorplanSearchAdapter(FloorplanSearch searchScreen, List<Session> items, List<LocationState> selectedLocations, boolean showSelectionIcons) {
		super();
		
		this.searchScreen = searchScreen;
		this.showSelectionIcons = showSelectionIcons;
		this.items = items;
		this.selectedLocations = selectedLocations;
		// Bookmarked ids for type 86, fetched once here; nothing in this class reloads them.
		this.favouriteIds = BookmarkManager.getBookmarkedIds(searchScreen.getContext(), 86);
		this.settings = AppConfig.getInstance(searchScreen.getContext());
		this.thumbnailDir = DeviceUtils.getImageDirectory(searchScreen.getContext());
	}
	
	/**
	 * Replaces the list without notifying RecyclerView, so the caller must call
	 * notifyDataSetChanged afterwards, as the search text watcher does.
	 */
	public void setItems(List<Session> items) {
		this.items = items;
	}
	
	public void setSelectedLocations(List<LocationState> selectedLocations) {
		this.selectedLocations = selectedLocations;
		
		this.notifyDataSetChanged();
	}
	
    @Override
    public FloorplanItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // so the row's layout params resolve against it.
        View contactView = inflater.inflate(R.layout.floorplan_recycler_view_item, parent, false);
        return new FloorplanItemHolder(this, contactView);
    }
	
    @Override
    public void onBindViewHolder(final FloorplanItemHolder holder, final int position) {
		Session session = this.items.get(position);
		
		holder.title.setText(this.settings.getItemField(session, 1));
		
		// Only type 86 rows look up a subtitle; every other type keeps the empty string and ends
		// up with a hidden subtitle view.
		String subtitle = "";
        if (session.getType() == 86){
            subtitle = this.settings.getItemField(session, 2);
        }
		
		if (!TextUtils.isEmpty(subtitle)) {
			holder.subtitle.setVisibility(View.VISIBLE);
			holder.subtitle.setText(subtitle);
		}
		else {
			// Hiding is done explicitly because a recycled holder may still show the subtitle of
			// the row it bound before.
			holder.subtitle.setVisibility(View.GONE);
		}
		 
        // set image
		String filename = AppConfig.getInstance(this.searchScreen.getContext()).getImageName(this.items.get(position).getType(), this.items.get(position).getId(), 1);
        if (!TextUtils.isEmpty(filename)) {
			holder.icon.setVisibility(View.VISIBLE);
            // Thumbnails are stored with a t_ prefix, so for an image named photo.png Picasso
            // loads t_photo.png from the image directory.
            Picasso.get().load(new File(thumbnailDir, "t_" + filename)).into(holder.icon);
        }
		else {
			holder.icon.setVisibility(View.GONE);
		}
		
		// A fresh listener on each bind ties the click to this holder's current binding rather
		// than to the row it showed before recycling.
		holder.itemView.setOnClickListener(new ItemClickListener(this, holder));
		
        // bookmark and tick
		if (this.items.get(position).getType() == 86) {
			int locationId = items.get(position).getId();
			boolean bookmarked = favouriteIds.contains(locationId);
			boolean ticked = false;
			// Linear scan where the first LocationState with a matching itemId decides the tick;
			// with no match the row stays unticked.
			for (LocationState loc : this.selectedLocations){
				if (loc.itemId == locationId){ 
					ticked = loc.selected;
					break;
				}
			}
			holder.bookmark.setVisibility(View.VISIBLE);
			holder.tick.setVisibility(View.VISIBLE);
			if (bookmarked){
				holder.bookmark.setColorFilter(AppConfig.getInstance(this.searchScreen.getContext()).getColor(8));
			}
			else {
				holder.bookmark.setColorFilter(searchScreen.getContext().getResources().getColor(R.color.floorplan_default_icon));
			}
			
			if (this.showSelectionIcons) {
				if (ticked){
					holder.tick.setColorFilter(AppConfig.getInstance(this.searchScreen.getContext()).getColor(8));
				}
				else {
					holder.tick.setColorFilter(searchScreen.getContext().getResources().getColor(R.color.floorplan_default_icon));
				}
			}
			else {
				// With selection icons off the tick is hidden and its colour filter is left as it
				// was.
				holder.tick.setVisibility(View.INVISIBLE);
			}
		}
		else {
			holder.bookmark.setVisibility(View.INVISIBLE);
			holder.tick.setVisibility(View.INVISIBLE);
		}
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
	
}
