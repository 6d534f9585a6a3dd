/*
 * Builds the floorplan search panel: it inflates its layout, colours the header from AppConfig,
 * and attaches click and text listeners that each receive this panel. It then gathers sessions
 * from DataStore, keeps those whose required field is non-empty, sorts them alphabetically, and
 * hands them to a RecyclerView adapter. When SessionAttendance holds stored states, those states
 * are kept by id and a SessionImportTask is started with them. The QR and Bluetooth settings read
 * during setup later decide whether the search buttons are shown.
 */
package au.com.welvavan.evie.Views.Floorplan;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.SessionComparator;
import au.com.welvavan.evie.Models.SortType;
import au.com.welvavan.evie.Models.callbacks.FloorplanSearchCallback;
import au.com.welvavan.evie.Models.content.DataStore;
import au.com.welvavan.evie.Models.content.LocationState;
import au.com.welvavan.evie.Models.content.Session;
import au.com.welvavan.evie.Models.content.SessionAttendance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import za.co.Pridwinprep.pridwinprep.R;

public class FloorplanSearch extends FloorplanPanel {
	ImageView searchIcon;
	private ImageView backButton;
	TextView searchEditText;
	private FloorplanSearchButtons searchButtons;
	private RecyclerView searchList;
	RelativeLayout noDataLayout;
	/**
	 * allItems is the sorted, field-checked list that loadItems builds, and filteredItems starts
	 * as a shallow copy of it.
	 */
	ArrayList<Session> allItems;
	ArrayList<Session> filteredItems;
	FloorplanSearchAdapter adapter;
	/**
	 * This stays null unless stored states exist, and the adapter flag and the import task both
	 * test it for null.
	 */
	protected HashMap<Integer, LocationState> pagesById;
	
	FloorplanSearchCallback floorplanSearchCallback;
	
	private String qrEnabled;
	private String bluetoothEnabled;
	
    public FloorplanSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	@Override
	protected void setupView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.floorplan_search, this);
		this.searchIcon = (ImageView)view.findViewById(R.id.search);
		this.backButton = (ImageView)view.findViewById(R.id.back);
		this.searchEditText = (TextView)view.findViewById(R.id.search_edit_text);
		this.searchButtons = (FloorplanSearchButtons)view.findViewById(R.id.qr_waypoint);
		this.searchList = (RecyclerView)view.findViewById(R.id.search_list);
		this.noDataLayout = (RelativeLayout)view.findViewById(R.id.no_data);
		
		// colours
		AppConfig settings = AppConfig.getInstance(getContext());
		view.findViewById(R.id.header).setBackgroundColor(settings.getColor(8));
		this.searchEditText.setBackgroundColor(settings.getColor(8));
		this.searchEditText.setHint(settings.getString(AppLog.FLOORPLAN_SEARCH_TEXT));
		
		// Each listener receives this panel so it can reach its views and helper methods.
		this.backButton.setOnClickListener(new BackClickListener(this));
		this.searchButtons.findViewById(R.id.qrLayout).setOnClickListener(new QrClickListener(this));
		this.searchButtons.findViewById(R.id.bluetoothLayout).setOnClickListener(new BluetoothClickListener(this));
		this.searchIcon.setOnClickListener(new SearchIconClickListener(this));
		this.searchEditText.addTextChangedListener(new SearchTextWatcher(this));
		
		// This must run before the adapter is built, because the adapter takes allItems.
		this.loadItems();

		if (SessionAttendance.hasStates(this.getContext(), 86)) {
			this.pagesById = SessionAttendance.getStates(this.getContext(), 86);
		}
		
		ArrayList<LocationState> selectedLocations = SessionAttendance.getStateList(this.getContext(), 86);
		// The last argument is true only when stored states were found above.
		this.adapter = new FloorplanSearchAdapter(this, this.allItems, selectedLocations, this.pagesById != null);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
		this.searchList.setLayoutManager(mLayoutManager);
		this.searchList.setItemAnimator(new DefaultItemAnimator());
		
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this.getContext(), DividerItemDecoration.VERTICAL);
        this.searchList.addItemDecoration(dividerItemDecoration);
		
		this.searchList.setAdapter(adapter);
		
		if (this.pagesById != null) {
			// The import is started only when stored states exist, so a panel with no stored
			// states skips it.
			SessionImportTask sessionImportAsyncTask = new SessionImportTask(this, getContext(), pagesById, 86);
			sessionImportAsyncTask.execute();
		}
		
		// The values are kept as strings because updateButtonVisibility compares them against "1"
		// after setup.
		this.qrEnabled = AppConfig.getInstance(this.getContext()).getSetting(710, 1, 4);
		this.bluetoothEnabled = AppConfig.getInstance(this.getContext()).getSetting(710, 1, 5);
		
		if (!this.qrEnabled.equals("1")){
			this.searchButtons.showBluetoothOnly();
		}
		
		// the Bluetooth option is hidden whatever the setting says
		this.searchButtons.showQrOnly();

	}
	
    /**
     * Three DataStore queries are merged into one list, filtered, and sorted into allItems.
     */
    private void loadItems() {
		this.allItems = new ArrayList<>();
        ArrayList<Session> items = DataStore.getItems(getContext(), 85, 86);
        items.addAll(DataStore.getItems(getContext(), 96, 97));
		items.addAll(DataStore.getItems(getContext(), 711, 97));
		
        // keep only items that have the required field set
		AppConfig settings = AppConfig.getInstance(this.getContext());
        for (Session item : items) {
            // Items of type 86 must have field 150 set, while every other type needs field 3.
            // TextUtils.isEmpty treats both null and "" as empty, so, for example, an item of type
            // 96 with a blank field 3 is dropped.
            if (item.getType() == 86) {
                if (!TextUtils.isEmpty(settings.getItemField(item, 150))) {
                    this.allItems.add(item);
                }
            }
			else {
				if (!TextUtils.isEmpty(settings.getItemField(item, 3))) {
                    this.allItems.add(item);
                }
			}
        }
		
		// The sort is alphabetical, using the SessionComparator built with argument 1.
		Collections.sort(this.allItems, new SessionComparator(this.getContext(), 1, SortType.Alphabetical));

		// The clone is a separate list holding the same Session objects, so removing entries from
		// one list leaves the other intact.
		this.filteredItems = (ArrayList<Session>)this.allItems.clone();
		
	}
	
	@Override
	public void onPositionChanged(int y, int position) {
		super.onPositionChanged(y, position);
		// setFloorplanSearchCallback must have been called before any position change, or this
		// line dereferences null.
		this.floorplanSearchCallback.onSearchPositionChanged(y, position);
	}
	
	final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // This uses this panel's window token, so it only works while the panel is attached to a
        // window.
        imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
    }
	
	final void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state, so calling this while the keyboard is already
		// showing hides it.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
	
	public void setFloorplanSearchCallback(FloorplanSearchCallback callback) {
		this.floorplanSearchCallback = callback;
	}
	
	public void updateButtonVisibility(){
		// Only the exact string "1" counts as enabled, and the buttons show if either setting is
		// enabled. For example, QR "0" with Bluetooth "1" still shows them.
		if (this.qrEnabled.equals("1") || this.bluetoothEnabled.equals("1")){
			this.searchButtons.setVisibility(View.VISIBLE);
		}
		else {
			this.searchButtons.setVisibility(View.GONE);
		}
	}
	
	public void hideButtons(){
		this.searchButtons.setVisibility(View.GONE);
	}
}
