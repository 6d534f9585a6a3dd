/*
 * Shows a floor plan in a web view, with a floor dropdown, a search panel and a directions banner
 * around it. bindLayout loads the floors, builds those views, gives one FloorplanListener to both
 * the JavaScript bridge and the banner, applies any starting location, then loads the map page.
 * Every change to the map goes through runScript, which calls functions in the loaded page, and
 * the chosen floor and location are kept in fields so showFloor can send them again. Methods that
 * use the page, map, search or banner need bindLayout to have found floors first.
 */
package au.com.welvavan.evie.Core.Page;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import au.com.welvavan.evie.Core.IdPair;
import au.com.welvavan.evie.Core.base.BaseActivity;
import au.com.welvavan.evie.Core.base.BaseLayoutFragment;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.callbacks.FloorplanSearchCallback;
import au.com.welvavan.evie.Models.content.DataStore;
import au.com.welvavan.evie.Models.content.Session;
import au.com.welvavan.evie.Models.floorplan.FloorplanBridge;
import au.com.welvavan.evie.Views.Floorplan.FloorplanDirectionsStepsBanner;
import au.com.welvavan.evie.Views.Floorplan.FloorplanPanel;
import au.com.welvavan.evie.Views.Floorplan.FloorplanSearch;

import java.util.ArrayList;

import za.co.Pridwinprep.pridwinprep.R;

public class CorePageFloorplan extends BaseLayoutFragment implements FloorplanSearchCallback {
    private static final int BLUETOOTH_REQUEST = 7;

    /**
     * Position in floors and the dropdown, not a module id.
     */
    int selectedFloor;
    /**
     * Route index shared by drawRoute and updateStepControls, so the drawn route and the banner
     * steps refer to the same route.
     */
    int selectedIndex;
    int selectedButtonX;
    /**
     * Order of this list fixes the dropdown positions.
     */
    private ArrayList<Session> floors;
    private Session selectedLocation;
    private View page;
    private WebView map;
    private Spinner floorDropdown;
    private FloorplanBridge bridge;
    private FloorplanSearch search;
    private FloorplanDirectionsStepsBanner banner;

    /**
     * A Session argument sets the location directly and skips the base handling; otherwise the
     * base parses the arguments and a navigation target, if present, becomes the location.
     */
    @Override
    public void applyArguments(Object args) {
        if (args instanceof Session) {
            selectedLocation = (Session) args;
            return;
        }
        super.applyArguments(args);
        IdPair target = fragmentArguments == null ? null : fragmentArguments.navigation.target;
        if (target != null) {
            selectedLocation = new Session(target.moduleId, target.templateId);
        }
    }

    @Override
    public void bindLayout(RelativeLayout layout) {
        floors = DataStore.getItems(getActivity(), 0, 96);
        // With no floors only the no-data message is shown and the view fields stay unset.
        if (floors.isEmpty()) {
            showNoDataMessage(layout);
            return;
        }
        page = getActivity().getLayoutInflater().inflate(R.layout.floorplan_page, layout, false);
        ((RelativeLayout.LayoutParams) page.getLayoutParams()).addRule(RelativeLayout.BELOW, lastViewId);
        layout.addView(page);

        AppConfig config = AppConfig.getInstance(getActivity());
        ArrayList<String> names = new ArrayList<>();
        for (Session floor : floors) {
            names.add(config.getItemValue(floor, 1));
            // The floor whose module id equals this page's moduleId starts selected; with
            // duplicates the last wins, and with none the earlier value, 0 at first, is kept.
            if (floor.getModuleId() == moduleId) {
                selectedFloor = names.size() - 1;
            }
        }
        floorDropdown = (Spinner) page.findViewById(R.id.floor_dropdown);
        floorDropdown.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, names));
        floorDropdown.setSelection(selectedFloor);
        floorDropdown.setOnItemSelectedListener(new FloorSelectListener(this));

        // The same listener serves the bridge callbacks and the banner's step controls.
        FloorplanListener listener = new FloorplanListener(this);
        bridge = new FloorplanBridge(listener);
        map = (WebView) page.findViewById(R.id.floorplan_map);
        map.getSettings().setJavaScriptEnabled(true);
        // Page script reaches the bridge under the name EvieFloorplan, which needs JavaScript
        // enabled on the line before.
        map.addJavascriptInterface(bridge, "EvieFloorplan");
        map.setWebViewClient(bridge);

        search = (FloorplanSearch) page.findViewById(R.id.floorplan_search);
        search.setFloorplanSearchCallback(this);
        banner = (FloorplanDirectionsStepsBanner) page.findViewById(R.id.floorplan_directions);
        banner.setStepListener(listener);
        page.findViewById(R.id.search).setOnClickListener(new SearchOpenListener(this));

        // A location passed in through applyArguments is applied now that the views exist.
        if (selectedLocation != null) {
            selectLocation(selectedLocation);
        }
        // The map page URL comes from a setting; an empty or missing one leaves the web view
        // blank.
        String mapUrl = config.getSetting(710, 1, 2);
        if (!TextUtils.isEmpty(mapUrl)) {
            map.loadUrl(mapUrl);
        }
    }

    /**
     * Returns null until bindLayout has inflated the page.
     */
    public View findViewById(int id) {
        return page == null ? null : page.findViewById(id);
    }

    void openSearch() {
        search.open();
        search.updateButtonVisibility();
    }

    void selectLocation(Session item) {
        selectedLocation = item;
        TextView label = (TextView) page.findViewById(R.id.floorplan_selection);
        label.setText(AppConfig.getInstance(getActivity()).getItemValue(item, 1));
        label.setVisibility(View.VISIBLE);
        // Any route to the old location is cleared before moving.
        clearRoute();

        int floorId = floorOf(item);
        // The last floor whose module id matches wins; if none matches, the previously selected
        // floor is shown again.
        for (int i = 0; i < floors.size(); i++) {
            if (floors.get(i).getModuleId() == floorId) {
                selectedFloor = i;
            }
        }
        showFloor(selectedFloor);
    }

    private int floorOf(Session item) {
        // Items with template 97 take their parent's module id; a missing parent gives 0. Other
        // items read int field 150 from config.
        if (item.getTemplateId() == 97) {
            Session parent = DataStore.getParent(getActivity(), 97, item.getModuleId());
            return parent == null ? 0 : parent.getModuleId();
        }
        return AppConfig.getInstance(getActivity()).getItemInt(item, 150);
    }

    void showFloor(int index) {
        selectedFloor = index;
        // The dropdown is set only when it differs from the index.
        if (floorDropdown.getSelectedItemPosition() != index) {
            floorDropdown.setSelection(index);
        }
        // For a floor with module id 12 and a location with template 97 and module 40, this runs
        // showFloor(12) and then selectLocation(97,40).
        runScript("showFloor(" + floors.get(index).getModuleId() + ")");
        if (selectedLocation != null) {
            runScript("selectLocation(" + selectedLocation.getTemplateId() + "," + selectedLocation.getModuleId() + ")");
        }
    }

    void clearRoute() {
        runScript("clearRoute()");
        banner.close();
    }

    void drawRoute() {
        runScript("drawRoute(" + selectedIndex + ")");
    }

    void updateStepControls() {
        banner.setSteps(bridge.getSteps(selectedIndex));
    }

    void runScript(String script) {
        // The script result is ignored; scripts are built from ints only, so no quoting is needed.
        map.evaluateJavascript(script, null);
    }

    @Override
    public void onSearchPositionChanged(int y, int position) {
        // The toolbar is hidden only while the search panel is fully open.
        page.findViewById(R.id.floorplan_toolbar).setVisibility(position == FloorplanPanel.OPEN ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemChosen(Session item) {
        search.close();
        selectLocation(item);
    }

    @Override
    public void onQrSelected() {
        ((BaseActivity) getActivity()).requestCameraPermission();
    }

    @Override
    public void onBluetoothSelected() {
        AppConfig config = AppConfig.getInstance(getActivity());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter a message is shown; a disabled adapter prompts the user to enable it;
        // discovery starts only when ensurePermission returns true for the scan permission.
        if (adapter == null) {
            getPageModel().showMessage(config.getText(AppLog.TITLE_STRING), config.getText(AppLog.MESSAGE_STRING));
        } else if (!adapter.isEnabled()) {
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        } else if (((BaseActivity) getActivity()).ensurePermission(
                Manifest.permission.BLUETOOTH_SCAN, BLUETOOTH_REQUEST, AppLog.FLOORPLAN_BLUETOOTH_PERMISSION)) {
            adapter.startDiscovery();
        }
    }
}
