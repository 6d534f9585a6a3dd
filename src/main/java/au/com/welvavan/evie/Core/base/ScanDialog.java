/*
 * Scan popup with an optional title and message. Its submit button sends the typed code, trimmed,
 * to the activity's scan payload handler.
 */
package au.com.welvavan.evie.Core.base;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import au.com.welvavan.evie.Views.PopupDialog;
import au.com.welvavan.evie.Views.ScanDialogData;

import za.co.Pridwinprep.pridwinprep.R;

class ScanDialog extends PopupDialog implements View.OnClickListener {

    final BaseActivity screen;
    final EditText codeInput;

    ScanDialog(BaseActivity activity, BaseActivity screen, ViewGroup host, ScanDialogData data) {
        super(activity);
        this.screen = screen;
        setContentView(R.layout.dialog_scan);
        // The width is 90% of the host: 1000 px gives 900. A host not yet laid out leaves the
        // default width.
        if (host != null && host.getWidth() > 0) {
            getWindow().setLayout(host.getWidth() * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        showText((TextView) findViewById(R.id.scan_dialog_title), data.title);
        showText((TextView) findViewById(R.id.scan_dialog_message), data.message);

        codeInput = (EditText) findViewById(R.id.scan_dialog_input);
        findViewById(R.id.scan_dialog_submit).setOnClickListener(this);
    }

    private void showText(TextView view, String text) {
        view.setText(text);
        // Null or empty text hides the view instead of leaving a blank line.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    void onCodeDecoded(String payload) {
        // Blank input, including whitespace only, is dropped without calling the handler.
        if (TextUtils.isEmpty(payload) || TextUtils.isEmpty(payload.trim())) return;
        screen.handleScanPayload(getContext(), payload.trim());
    }

    @Override
    public void onClick(View view) {
        onCodeDecoded(codeInput.getText().toString());
    }
}
