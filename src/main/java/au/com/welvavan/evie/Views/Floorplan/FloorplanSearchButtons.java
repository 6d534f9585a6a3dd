/*
 * A floorplan panel that offers a QR option and a Bluetooth option. setupView inflates both option
 * layouts, sets the prompt text from config and tints both icons with config colour 8.
 * showBluetoothOnly and showQrOnly each hide one option and restyle the other. They rely on
 * setupView having run first, since the layout fields are only assigned there.
 */
package au.com.welvavan.evie.Views.Floorplan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;

import za.co.Pridwinprep.pridwinprep.R;

public class FloorplanSearchButtons extends FloorplanPanel {
	
	private ConstraintLayout qrLayout;
	private ConstraintLayout bluetoothLayout;
	
	public FloorplanSearchButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	@Override
    protected void setupView() {
		super.setupView();
		
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root adds the inflated views as children of the panel itself.
        View view = inflater.inflate(R.layout.floorplan_search_buttons, this);
		this.qrLayout = (ConstraintLayout) view.findViewById(R.id.qrLayout);
		this.bluetoothLayout = (ConstraintLayout) view.findViewById(R.id.bluetoothLayout);
		
		// text
		AppConfig settings = AppConfig.getInstance(this.getContext());
		TextView wfLocation = (TextView)view.findViewById(R.id.editText);
		wfLocation.setText(settings.getString(AppLog.FLOORPLAN_BUTTONS_TEXT));
		
		// icons
		final ImageView bluetoothIcon = (ImageView)view.findViewById(R.id.bluetooth_icon);
		final ImageView qrIcon = (ImageView)view.findViewById(R.id.qr_icon);
		bluetoothIcon.setColorFilter(AppConfig.getInstance(this.getContext()).getColor(8));
		qrIcon.setColorFilter(AppConfig.getInstance(this.getContext()).getColor(8));
	}
	
	public void showBluetoothOnly(){
		this.qrLayout.setVisibility(View.GONE);
		// The remaining Bluetooth option gets the single-option background; nothing here brings
		// the QR layout back.
		this.bluetoothLayout.setBackground(this.getResources().getDrawable(R.drawable.floorplan_option_single));
	}
	
	public void showQrOnly(){
		this.bluetoothLayout.setVisibility(View.GONE);
		// Mirror of showBluetoothOnly: QR remains and takes the single-option background.
		this.qrLayout.setBackground(this.getResources().getDrawable(R.drawable.floorplan_option_single));
	}
}
