/*
 * Click handler that asks its NotificationActionDialog to open the notification it shows.
 */
package au.com.welvavan.evie.Views;

import android.view.View;

class NotificationOpenListener implements View.OnClickListener {

    final NotificationActionDialog owner;

    NotificationOpenListener(NotificationActionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openNotification();
    }
}
