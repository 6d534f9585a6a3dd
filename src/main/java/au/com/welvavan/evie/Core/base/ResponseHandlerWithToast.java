package au.com.welvavan.evie.Core.base;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

class ResponseHandlerWithToast extends ResponseHandler {

    final boolean notify;

    ResponseHandlerWithToast(BaseActivity screen, String url, boolean notify) {
        super(screen, url);
        this.notify = notify;
    }

    @Override
    public void onResponse(JSONObject result) {
        if (notify) {
            super.onResponse(result);
            return;
        }
        screen.hideProgress();
        int response = result == null ? 0 : result.optInt("response");
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible() && f instanceof BaseLayoutFragment) {
                ((BaseLayoutFragment) f).onTabSelected(response);
            }
        }
    }
}
