/*
 * Displays an HTML file from the app's assets folder in a white WebView, with the file name passed
 * in through the fragment arguments by forDocument.
 */
package au.com.welvavan.evie.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

// a document shipped with the app: the privacy policy, or with forDocument(LICENCES) the licence information
public class SubpageFragment extends Fragment {

    public static final String PRIVACY_POLICY = "privacy.html";
    public static final String LICENCES = "licences.html";

    /**
     * Keeping the name in the arguments lets the system recreate the fragment with the same
     * document.
     */
    public static SubpageFragment forDocument(String document) {
        SubpageFragment page = new SubpageFragment();
        Bundle args = new Bundle();
        args.putString("document", document);
        page.setArguments(args);
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        WebView view = new WebView(getActivity());
        view.setBackgroundColor(0xFFFFFFFF);
        view.loadUrl("file:///android_asset/" + (args == null ? PRIVACY_POLICY : args.getString("document")));
        return view;
    }
}
