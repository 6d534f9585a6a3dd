/*
 * Shows a badge's title and detail, fields 5 and 6 of template 236 for the chosen module, and lets
 * the user type a passcode to claim it. The host sets moduleId and passcode before the view is
 * built, and both survive recreation through the saved-state bundle. The claim button gets a
 * BadgeClaimListener, and claimBadge checks the code and hands it to the hosting BaseActivity.
 */
package au.com.welvavan.evie.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Core.base.BaseActivity;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;

import org.json.JSONException;

import za.co.Pridwinprep.pridwinprep.R;

public class BadgeFragment extends Fragment {

    static final int BADGE_TEMPLATE_ID = 236;

    int moduleId;
    String passcode;
    EditText passcodeView;

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation there is no bundle, so the values given through the setters are kept.
        if (savedInstanceState != null) {
            moduleId = savedInstanceState.getInt("moduleId");
            passcode = savedInstanceState.getString("passcode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_badge, container, false);
        AppConfig config = AppConfig.getInstance(getActivity());

        ((TextView) view.findViewById(R.id.badge_title)).setText(config.getValue(BADGE_TEMPLATE_ID, moduleId, 5));
        ((TextView) view.findViewById(R.id.badge_detail)).setText(config.getValue(BADGE_TEMPLATE_ID, moduleId, 6));

        passcodeView = view.findViewById(R.id.badge_passcode);
        // Prefills the last stored passcode, so a code claimed before recreation reappears.
        passcodeView.setText(passcode);
        view.findViewById(R.id.badge_claim).setOnClickListener(new BadgeClaimListener(this));
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("moduleId", moduleId);
        outState.putString("passcode", passcode);
    }

    void claimBadge() {
        String code = passcodeView.getText().toString().trim();
        // An empty or all-space entry shows the hint as a field error and submits nothing.
        if (TextUtils.isEmpty(code)) {
            passcodeView.setError(getString(R.string.badge_passcode_hint));
            return;
        }
        // Storing the trimmed code lets onSaveInstanceState keep it; the host activity must be a
        // BaseActivity or the cast below throws.
        passcode = code;
        try {
            ((BaseActivity) getActivity()).submitAccessCode(code, BADGE_TEMPLATE_ID, moduleId, true);
        } catch (JSONException e) {
            AppLog.error(e.getMessage());
        }
    }
}
