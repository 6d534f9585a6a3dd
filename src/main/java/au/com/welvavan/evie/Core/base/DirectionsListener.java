/*
 * Click handler that opens either directions or a map for one configured entry. It reads the
 * entry's values from AppConfig by group and item id, and shows a toast when opening fails.
 */
package au.com.welvavan.evie.Core.base;

import android.view.View;
import android.widget.Toast;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.BrowserUtils;

import za.co.Pridwinprep.pridwinprep.R;

public class DirectionsListener implements View.OnClickListener {

    final BaseLayoutFragment screen;
    private boolean isDirections;
    private int itemId;
    private int groupId;

    public DirectionsListener(BaseLayoutFragment screen, int groupId, int itemId, boolean isDirections) {
        this.screen = screen;
        this.isDirections = isDirections;
        this.itemId = itemId;
        this.groupId = groupId;
    }

    @Override
    public void onClick(View view) {
        try {
            AppConfig config = AppConfig.getInstance(screen.getActivity());
            if (isDirections) {
                // Config keys 120 and 121 of the entry are the two location arguments for both
                // calls; the map variant also passes key 1 as a third argument.
                BrowserUtils.openDirections(screen.getActivity(), config.getValue(groupId, itemId, 120), config.getValue(groupId, itemId, 121));
            } else {
                BrowserUtils.openMap(screen.getActivity(), config.getValue(groupId, itemId, 120), config.getValue(groupId, itemId, 121), config.getValue(groupId, itemId, 1));
            }
        } catch (Exception ex) {
            // Any exception from the config lookup or from opening the target lands here; the
            // toast text follows the same isDirections flag as the branch above.
            Toast.makeText(screen.getActivity(), isDirections ? screen.getActivity().getString(R.string.directions_unavail) : screen.getActivity().getString(R.string.map_unavail), Toast.LENGTH_SHORT).show();
        }
    }
}
