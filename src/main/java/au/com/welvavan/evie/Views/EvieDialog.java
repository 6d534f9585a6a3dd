/*
 * Dialog fragment that shows one message with a single OK button, whose label comes from the app
 * configuration. newInstance puts the message in the arguments bundle, onCreateDialog reads it
 * back, and onDismiss tells an optional listener once the dialog closes.
 */
package au.com.welvavan.evie.Views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;

public class EvieDialog extends DialogFragment {

    public interface EvieDialogResultListener {
        void dialogDismissed();
    }

    private EvieDialogResultListener resultListener;

    public static EvieDialog newInstance(String message) {
        EvieDialog dialog = new EvieDialog();
        Bundle args = new Bundle();
        // Keeping the message in the arguments, rather than in a field, lets it survive the
        // fragment being recreated by the framework.
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    public void setResultListener(EvieDialogResultListener listener) {
        resultListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has no click listener, so pressing it just closes the dialog, and that
        // path still reaches onDismiss.
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(AppConfig.getInstance(getActivity()).getString(AppLog.BTN_OK), null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (resultListener != null) {
            resultListener.dialogDismissed();
        }
    }
}
