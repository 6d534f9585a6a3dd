/*
 * Shows comment items in a ListView, filling three text fields of each row from an item's title,
 * subtitle and right values. The whole list is replaced through updateComments, which takes the
 * ListView so it can decide, before redrawing, whether the list should follow newly added rows.
 */
package au.com.welvavan.evie.Models.comments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import za.co.Pridwinprep.pridwinprep.R;

public class CommentListAdapter extends BaseAdapter {
	
	private ArrayList<CommentItem> comments;
	/**
	 * Size of the list from the last constructor or update call, kept so the next update can
	 * compare it with the last visible row.
	 */
	private int count;
	
	public CommentListAdapter(ArrayList<CommentItem> comments) {
		this.comments = comments;
		count = comments.size();
	}
	
	public void updateComments(ArrayList<CommentItem> comments, ListView list) {
		// keep following new comments only if the last row was visible before the update
		boolean shouldAutoScroll = list.getLastVisiblePosition() == count - 1;
		// Example: with 5 old comments and last visible position 4, transcript mode becomes
		// always-scroll; at position 2 it is disabled.
		list.setTranscriptMode(shouldAutoScroll ? ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL : ListView.TRANSCRIPT_MODE_DISABLED);
		this.comments = comments;
		// Count must be overwritten only after the scroll check above, which needs the old size.
		this.count = comments.size();
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list reports zero rows.
		return comments == null ? 0 : comments.size();		
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View comment_view, ViewGroup parent) {
		CommentItem comment = comments.get(position);
		// A null row means there is none to reuse, so one is inflated without attaching it to the
		// parent. A reused row has all three texts overwritten below.
		if(comment_view == null) {
			LayoutInflater comment_inflator = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			comment_view = comment_inflator.inflate(R.layout.interactive_session_comment_list, parent, false);
		}
		TextView list_title = (TextView) comment_view.findViewById(R.id.list_title);
		list_title.setText(comment.title);
		
		TextView list_subtitle = (TextView) comment_view.findViewById(R.id.list_subtitle);
		list_subtitle.setText(comment.subtitle);
		
		TextView list_right = (TextView) comment_view.findViewById(R.id.list_right);
		list_right.setText(comment.right);
		
		return comment_view;
	}
}
