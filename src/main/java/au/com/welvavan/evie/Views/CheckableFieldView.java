/*
 * Check box that carries a form field key; getValue reports its state as the string 1 when checked
 * and 0 otherwise.
 */
package au.com.welvavan.evie.Views;

import android.content.Context;
import android.widget.CheckBox;

public class CheckableFieldView extends CheckBox {

    private String key;

    public CheckableFieldView(Context context) {
        super(context);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return isChecked() ? "1" : "0";
    }
}
