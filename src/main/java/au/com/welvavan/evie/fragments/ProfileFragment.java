/*
 * Hosts a ProfilePage for one public profile id in a child container. The id is set before the
 * fragment is shown and is saved and restored under profileId, so it survives recreation. The page
 * is created only when the container is empty, since the child fragment manager restores an
 * existing page by itself.
 */
package au.com.welvavan.evie.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import au.com.welvavan.evie.Core.ItemLoader;
import au.com.welvavan.evie.Core.Page.ProfilePage;

import za.co.Pridwinprep.pridwinprep.R;

public class ProfileFragment extends Fragment {

    String profileId;

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getProfileId() {
        return profileId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation there is no bundle, so the id given through setProfileId stays.
        if (savedInstanceState != null) {
            profileId = savedInstanceState.getString("profileId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        if (fm.findFragmentById(R.id.profile_fragment_container) == null) {
            ProfilePage page = new ProfilePage();
            page.setup(ItemLoader.getTemplate(getActivity(), 125), 0, null);
            page.setPublicId(profileId);
            fm.beginTransaction().add(R.id.profile_fragment_container, page).commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("profileId", profileId);
    }
}
