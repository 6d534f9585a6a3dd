/*
 * Supplies each TextView a ViewSwitcher asks for: centred, 18 sp, coloured with config colour 10,
 * built on the owning VotingFragment's activity.
 */
package au.com.welvavan.evie.fragments;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import au.com.welvavan.evie.Models.AppConfig;

class MessageViewFactory implements ViewSwitcher.ViewFactory {

    final VotingFragment owner;

    MessageViewFactory(VotingFragment owner) {
        this.owner = owner;
    }

    @Override
    public View makeView() {
        // The switcher calls this for each of its two children, so both alternating views share
        // this style.
        TextView text = new TextView(owner.getActivity());
        text.setGravity(Gravity.CENTER);
        text.setTextSize(18F);
        text.setTextColor(AppConfig.getInstance(owner.getActivity()).getColor(10));
        return text;
    }
}
