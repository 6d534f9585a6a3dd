/*
 * Adds a blank team member card when the add button is clicked. The card gets a random UUID, an
 * empty nested list, the screen's items and a remove listener, and joins screen.members before it
 * is placed in the list.
 */
package au.com.welvavan.evie.Core.screens;

import android.view.View;
import android.view.ViewGroup;

import au.com.welvavan.evie.Core.ListBuilder;
import au.com.welvavan.evie.Views.teamrisk.TeamMemberView;

import java.util.ArrayList;
import java.util.UUID;

class AddMemberListener implements View.OnClickListener {
    final TeamRiskScreen screen;
    final ListBuilder builder;
    final View measureView;

    AddMemberListener(TeamRiskScreen screen, ListBuilder builder, View measureView) {
        this.screen = screen;
        this.builder = builder;
        this.measureView = measureView;
    }

    @Override
    public void onClick(View button) {
        TeamMemberView member = new TeamMemberView(screen.getActivity(), "", "", "", UUID.randomUUID().toString(),
                new ArrayList<ArrayList<Integer>>(), screen.items);
        member.setOnRemoveListener(new MemberRemoveListener(screen, member, builder));
        screen.members.add(member);

        // the new card goes just above the add button, which sits above the footer
        ViewGroup list = (ViewGroup) measureView.getParent();
        // Inserting at the button's own index pushes the button down: with the button at index 3,
        // the card takes 3 and the button moves to 4.
        list.addView(member, list.indexOfChild(button));
        member.requestFocus();
    }
}
