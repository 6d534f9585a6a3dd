/*
 * Sign-in popup that shows itself once constructed and uses text 60 for both its heading and its
 * submit button. On submit it hands itself, the trimmed email and the untrimmed password to the
 * menu page's signIn.
 */
package au.com.welvavan.evie.Core.Page;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Views.PopupDialog;

import za.co.Pridwinprep.pridwinprep.R;

class AccountLoader extends PopupDialog implements View.OnClickListener {

    final MenuPage owner;
    final EditText emailInput;
    final EditText passwordInput;

    AccountLoader(MenuPage owner, Activity activity) {
        super(activity);
        this.owner = owner;
        // The content view is set first because the lookups below search it.
        setContentView(R.layout.dialog_sign_in);

        String title = AppConfig.getInstance(activity).getText(60);
        ((TextView) findViewById(R.id.sign_in_title)).setText(title);
        emailInput = (EditText) findViewById(R.id.sign_in_email);
        passwordInput = (EditText) findViewById(R.id.sign_in_password);
        Button submit = (Button) findViewById(R.id.sign_in_submit);
        submit.setText(title);
        submit.setOnClickListener(this);
        show();
    }

    @Override
    public void onClick(View view) {
        owner.signIn(this, emailInput.getText().toString().trim(), passwordInput.getText().toString());
    }
}
