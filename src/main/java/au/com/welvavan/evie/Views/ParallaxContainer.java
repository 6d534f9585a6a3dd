/*
 * Contract for a container that exposes its view and stores a parallax offset.
 */
package au.com.welvavan.evie.Views;

import android.view.View;

public interface ParallaxContainer {

    View getView();

    void setParallaxOffset(int offset);

    int getParallaxOffset();
}
