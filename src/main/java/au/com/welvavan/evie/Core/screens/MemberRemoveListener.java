/*
 * On click, removes a team member from the screen's data, then takes the member's view out of its
 * parent layout.
 */
package au.com.welvavan.evie.Core.screens;

import android.view.View;

import au.com.welvavan.evie.Core.ListBuilder;
import au.com.welvavan.evie.Views.teamrisk.TeamMemberView;

class MemberRemoveListener implements View.OnClickListener {
    final TeamRiskScreen screen;
    final TeamMemberView member;

    MemberRemoveListener(TeamRiskScreen screen, TeamMemberView member, ListBuilder builder) {
        this.screen = screen;
        this.member = member;
    }

    @Override
    public void onClick(View v) {
        // The screen's data changes first, then the view is detached.
        screen.removeMember(member);
        member.removeFromParent();
    }
}
