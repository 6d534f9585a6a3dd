/*
 * When an animation finishes, shows or hides the voting fragment's content according to its
 * expanded flag as it stands at that moment.
 */
package au.com.welvavan.evie.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class VoteAnimatorListener extends AnimatorListenerAdapter {

    final VotingFragment owner;

    VoteAnimatorListener(VotingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.setContentVisible(owner.expanded);
    }
}
