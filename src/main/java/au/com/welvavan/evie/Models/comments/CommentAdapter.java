/*
 * Binds a list of Comment objects to rows inflated from list_comment_image, showing a name, an
 * optional subtitle, right-hand text, a profile thumbnail and an optional post image. setComments
 * swaps the backing list and asks the list view to redraw; until it is called, the adapter reports
 * no rows. Both pictures are fetched with Picasso from URLs built with the project id, using the
 * "t_" prefixed file name. Because rows are recycled, getView resets every view it touches on each
 * call.
 */
package au.com.welvavan.evie.Models.comments;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.welvavan.evie.Models.ScalableImageView;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.ApiEndpoints;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import za.co.Pridwinprep.pridwinprep.R;

public class CommentAdapter extends BaseAdapter {

    Context context;
    private ArrayList<Comment> comments;
    private String imageRoot;

    public CommentAdapter(Context _context) {
        context = _context;
        // profileImagesUrl is used as a format string with the project id as its argument;
        // Locale.ENGLISH keeps the formatting independent of the device locale.
        imageRoot = String.format(Locale.ENGLISH, ApiEndpoints.profileImagesUrl, AppConfig.getInstance(context).projectId);
    }

    /**
     * One instance is shared by every post image view; the clicked view's tag holds that comment's
     * post image file name.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached to a list before setComments
        // is called.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int i) {
        return comments == null ? null : comments.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell comments apart; use getItem or the row's tag
        // instead.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // getView only runs for positions below getCount, so comments is non-null here.
        final Comment comment = comments.get(i);
        if (view == null) {
            // if it's not recycled, inflate it from xml
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_comment_image, viewGroup, false);
        }
        // Tagging the row with its Comment lets click handlers recover the item from the view
        // without knowing the position.
        view.setTag(comment);
        TextView text;

        // Name
        text = (TextView) view.findViewById(R.id.list_title);
        text.setText(comment.name);
        // Subtitle
        text = (TextView) view.findViewById(R.id.list_subtitle);
        text.setText(comment.subtitle);
        // An empty or null subtitle hides the view so the row collapses. The visibility is set on
        // every call because a recycled row may have hidden it earlier.
        text.setVisibility(TextUtils.isEmpty(comment.subtitle) ? View.GONE : View.VISIBLE);
        // Right Text
        text = (TextView) view.findViewById(R.id.list_right);
        text.setText(comment.rightText);

        // Profile Picture
        final ImageView image = (ImageView) view.findViewById(R.id.list_image);
        // Cancelling first stops a slow load, started for this view's previous comment, from
        // landing on the new one. The placeholder then clears the old picture, so rows without a
        // profile image show the blank thumbnail.
        Picasso.get().cancelRequest(image);
        image.setImageResource(R.drawable.blank_thumbnail);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        if (comment.profileImage != null && comment.profileImage.length() > 0) {
            // For a profile image named a.jpg this loads imageRoot + "t_a.jpg".
            Picasso.get().load(imageRoot + "t_" + comment.profileImage).placeholder(R.drawable.blank_thumbnail).into(image);
        }

        // Post Image
        if (!TextUtils.isEmpty(comment.postImage)) {
            final ScalableImageView img = (ScalableImageView) view.findViewById(R.id.list_image_post);
            img.setClickable(true);
            img.setOnClickListener(clickListener);
            img.setVisibility(View.VISIBLE);
            img.percentOfParentHeight = 0.41666666f;
            img.setTag(comment.postImage);
            // Format arguments are used in order: the project id fills the first specifier in
            // postImagesUrl and the file name fills the appended t_%s.
            Picasso.get().load(String.format(Locale.ENGLISH, ApiEndpoints.postImagesUrl + "t_%s", AppConfig.getInstance(context).projectId, comment.postImage)).placeholder(R.drawable.blank_thumbnail).into(img);
        } else {
            // Hiding is needed on every call without a post image, because a recycled row may
            // still show another comment's picture.
            view.findViewById(R.id.list_image_post).setVisibility(View.GONE);
        }

        return view;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

}
