/*
 * Click handler that hands comment posting to the owning page's postComment.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.View;

class CommentPostListener implements View.OnClickListener {

    final PageFragment owner;

    CommentPostListener(PageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.postComment();
    }
}
