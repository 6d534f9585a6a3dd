// Stands in for the camera QR scanner (a device, not rebuilt here): the scan frame, and a typed code in place of a decoded one.
package au.com.welvavan.evie.Core.base;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import au.com.welvavan.evie.Views.PopupDialog;

import za.co.Pridwinprep.pridwinprep.R;

/**
 * Scan popup whose submit button sends the text in its code field down the same path a decoded
 * scan takes.
 */
class CameraScanDialog extends PopupDialog implements View.OnClickListener {

    final BaseActivity screen;
    final EditText codeInput;

    /**
     * The dialog is built on activity, while scan results go to screen.
     */
    CameraScanDialog(BaseActivity activity, BaseActivity screen, ViewGroup host) {
        super(activity);
        this.screen = screen;
        setContentView(R.layout.dialog_camera_scan);

        if (host != null) {
            // The square frame is two thirds of the host's shorter side: 1080 by 1920 gives 720.
            // Before layout the host measures 0, so the frame keeps its layout size.
            int side = Math.min(host.getWidth(), host.getHeight()) * 2 / 3;
            if (side > 0) {
                View frame = findViewById(R.id.scan_frame);
                ViewGroup.LayoutParams params = frame.getLayoutParams();
                params.width = side;
                params.height = side;
                frame.setLayoutParams(params);
            }
        }

        codeInput = (EditText) findViewById(R.id.scan_code_input);
        findViewById(R.id.scan_submit).setOnClickListener(this);
    }

    void onCodeDecoded(String payload) {
        // Null, empty and whitespace-only input is ignored. Anything else is trimmed before it
        // reaches handleScanPayload.
        if (TextUtils.isEmpty(payload) || TextUtils.isEmpty(payload.trim())) return;
        screen.handleScanPayload(getContext(), payload.trim());
    }

    @Override
    public void onClick(View view) {
        onCodeDecoded(codeInput.getText().toString());
    }
}
