/*
 * Presenter for a profile screen. On first creation it fetches one profile through the mediator,
 * acting as the Retrofit callback itself, and keeps the profile and its adapter across
 * configuration changes. The view is held weakly and replaced on each onConfiguration, so results
 * reach whichever activity instance is current.
 */
package com.lorvobex.androidapp.sfkat.presenter;

import com.lorvobex.androidapp.sfkat.common.ConfigurableOps;
import com.lorvobex.androidapp.sfkat.common.ContextView;
import com.lorvobex.androidapp.sfkat.model.POJOs.Profile;
import com.lorvobex.androidapp.sfkat.model.mediators.ProfileDataMediator;
import com.lorvobex.androidapp.sfkat.utils.Helpers;
import com.lorvobex.androidapp.sfkat.views.ui.adapters.AdapterProfile;
import com.rollbar.android.Rollbar;

import java.lang.ref.WeakReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This class provides operations the ProfileActivity can use
 * to interact with the ProfileView. It plays the role in the Presenter.
 */
public class ProfileOps implements ConfigurableOps<ProfileOps.View>, Callback<Profile> {

    private WeakReference<ProfileOps.View> mProfileView;
    private ProfileDataMediator mProfileDataMediator;
    private AdapterProfile mAdapter;
    private Profile mProfile;

    public interface View extends ContextView {
        void displayResults();

        int getProfileId();

        void displayDrawer();

        void showContactDialog();

        void startProfileDealsActivity(int profileId);

        void finish();
    }

    @Override
    public void onConfiguration(View view, boolean firstTimeIn) {
        // Replaced every time so that callbacks go to the newest activity. The weak reference lets
        // a destroyed activity be collected.
        mProfileView = new WeakReference<>(view);
        if (firstTimeIn) {
            mProfileDataMediator = new ProfileDataMediator(view.getActivityContext());
            // The adapter starts with no profile; success fills it in later.
            mAdapter = new AdapterProfile(null, view);
            mProfileDataMediator.getProfile(view.getProfileId(), this);
        } else if (mProfile != null) {
            view.displayResults();
        }
        // The drawer list is static and filled by the other screens.
        if (StaticDrawer.getmDomainDrawerList() != null)
            view.displayDrawer();
    }

    public AdapterProfile getAdapter() {
        return mAdapter;
    }

    public Profile getmProfile() {
        return mProfile;
    }

    @Override
    public void success(Profile profile, Response response) {
        mProfile = profile;
        mAdapter.setmProfile(profile);
        mProfileView.get().displayResults();
    }

    @Override
    public void failure(RetrofitError error) {
        Rollbar.reportException(error, "error");
        // exceptionHandler returns true only for a 404, so the screen closes only when the profile
        // does not exist. Network and other errors just show a message.
        if (Helpers.exceptionHandler(mProfileView.get().getActivityContext(), error,
                "الحساب الذي طلبته غير موجود!"))
            mProfileView.get().finish();
    }
}
