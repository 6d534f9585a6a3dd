package au.com.welvavan.evie.Core.base;

import android.widget.ImageView;

import za.co.Pridwinprep.pridwinprep.R;

class NoDataResetRunnable implements Runnable {

    final BaseLayoutFragment screen;
    final ImageView image;

    NoDataResetRunnable(BaseLayoutFragment screen, ImageView image) {
        this.screen = screen;
        this.image = image;
    }

    @Override
    public void run() {
        image.setImageResource(R.drawable.no_data);
    }
}
