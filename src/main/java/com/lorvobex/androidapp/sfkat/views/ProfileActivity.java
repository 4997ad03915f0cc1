/*
 * Shows one profile, whose id comes from the launching intent's "profile_id" extra, in a grid
 * RecyclerView fed by the ProfileOps adapter, and serves as that presenter's view. The ops object
 * calls displayResults when data is ready, which caches the profile in mProfile. The contact
 * dialog later builds its rows from that cached profile. The grid has 2 columns in portrait and 4
 * in landscape, with the first item spanning a whole row, and other screens are opened by intents
 * whose failures go to Rollbar.
 */
package com.lorvobex.androidapp.sfkat.views;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvobex.androidapp.sfkat.R;
import com.lorvobex.androidapp.sfkat.common.GenericActivityDrawer;
import com.lorvobex.androidapp.sfkat.common.SfkatApp;
import com.lorvobex.androidapp.sfkat.model.POJOs.Domain;
import com.lorvobex.androidapp.sfkat.model.POJOs.Profile;
import com.lorvobex.androidapp.sfkat.presenter.ProfileOps;
import com.lorvobex.androidapp.sfkat.presenter.StaticDrawer;
import com.rollbar.android.Rollbar;

/**
 * GenericActivityDrawer is typed with this view interface and its ops class, and getOps() returns
 * the ops instance that every method here relies on for the adapter and profile.
 */
public class ProfileActivity extends GenericActivityDrawer<ProfileOps.View, ProfileOps> implements ProfileOps.View {

    /**
     * Read from the intent in onCreate, and 0 when the extra is absent. getProfileId returns it
     * and startProfileDealsActivity forwards it.
     */
    private int profileID;
    LinearLayout progresslyout;
    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    FrameLayout resultsLayout;
    /**
     * Set only by displayResults from getOps().getmProfile(), so it is null until then;
     * DisplayContactDialog reads every contact field through it.
     */
    Profile mProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The id and the views are set before the base onCreate receives ProfileOps.class and this
        // view, and the adapter is attached only after that call, since it comes from getOps().
        profileID = getIntent().getIntExtra("profile_id",0);
        setContentView(R.layout.activity_profile);
        initialize();
        super.onCreate(savedInstanceState, ProfileOps.class, this);
        recyclerView.setAdapter(getOps().getAdapter());
        // Reports a screen view whose label carries the profile id, for example "Profile 7".
        SfkatApp.getInstance().trackEvent("Profile Screen", "view","Profile "+profileID);
    }



    private void initialize() {
        progresslyout = (LinearLayout) findViewById(R.id.LyoutProgress);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        resultsLayout = (FrameLayout) findViewById(R.id.frameLyout);
        recyclerView.setHasFixedSize(false);
        // Starts with 2 columns; in landscape the span count is raised to 4 below.
        gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // the header item spans the full row
                int span = 2;
                // Worked spans: position 0 gets 2 in portrait or 4 in landscape, matching the span
                // count so it fills the row; any other position gets 1 cell, giving 2 or 4 items
                // per row.
                if (position == 0) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        span = 4;
                    }

                } else {
                    span = 1;

                }
                return span;
            }
        });

        // The initial column count must match the orientation at creation, because
        // onConfigurationChanged only reacts to later changes.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridLayoutManager.setSpanCount(4);
        }
        recyclerView.setLayoutManager(gridLayoutManager);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the column count in step with the span lookup above, which returns 4 for the first
        // item in landscape and 2 in portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridLayoutManager.setSpanCount(4);
        } else {
            gridLayoutManager.setSpanCount(2);
        }
    }

    @Override
    public void displayResults() {
        // The progress layout is hidden only once the adapter already holds a profile; otherwise
        // the spinner stays up.
        if (progresslyout.getVisibility() != View.GONE && getOps().getAdapter().getmProfile() != null) {
            progresslyout.setVisibility(View.GONE);
        }
        try {
            // If the ops has no profile yet, toString throws, the catch reports it, and neither
            // the adapter refresh nor the results layout change happens.
            mProfile = getOps().getmProfile();
            Log.d(TAG, "displayResults: "+mProfile.toString());
            getOps().getAdapter().notifyDataSetChanged();
                resultsLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Rollbar.reportException(e,"critical");
        }
    }

    @Override
    public int getProfileId() {
        return profileID;
    }

    @Override
    public void startDealActivity(int dealId) {
        try {
            Intent intent = new Intent(this, DealShowActivity.class);
            intent.putExtra("deal_id", dealId);
            startActivity(intent);
        } catch (Exception e) {
            Rollbar.reportException(e,"critical");
        }
    }

    @Override
    public void displayDrawer() {
        // Fills the drawer from the shared StaticDrawer adapter, enables its toggle icon, then
        // attaches the item click handler.
        mDrawerList.setAdapter(StaticDrawer.getmDrawerAdapter());
        mDrawerToggle.setAnimateEnabled(true);
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        setDrawerOnclickListener();
    }

    @Override
    public int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    @Override
    public void showContactDialog() {
        DisplayContactDialog();
    }

    @Override
    public void startProfileDealsActivity(int profileId) {
        // Sends the id this screen was opened with, and a title made of a fixed prefix plus the
        // adapter's profile name, which ProfileDealsActivity shows as its heading.
        Intent i = new Intent(this, ProfileDealsActivity.class);
        i.putExtra("profile_id", profileID);
        i.putExtra("profile_name","صفقات "+getOps().getAdapter().getmProfile().getName());
        startActivity(i);

    }

    private void setDrawerOnclickListener() {
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes the same StaticDrawer list the drawer displays, and
                // that entry's id and name open its domain screen.
                startDomainActivity(StaticDrawer.getmDrawerAdapter().getDrawerList().get(position).getId(),StaticDrawer.getmDrawerAdapter().getDrawerList().get(position).getName());
            }
        });

    }

    /**
     * Opens the tapped domain's deals and finishes this screen, so Back does not return to it.
     */
    public void startDomainActivity(int domainId , String DomainTitle){
        try {
            Intent intent = new Intent(this, DomainDealsActivity.class);
            intent.putExtra("domain_id", domainId);
            intent.putExtra("domain_title", DomainTitle);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            Rollbar.reportException(e,"critical");
        }
    }


    private void DisplayContactDialog(){
        // Each contact row below is filled only when its value is non-null and not blank after
        // trim; otherwise its whole container is set GONE. For example, a WhatsApp number of "  "
        // trims to empty and hides that row.
        final Dialog dialog = new Dialog(ProfileActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_contact);
        try {
            if (mProfile.getContact_info().getWts_number()!= null &&  !mProfile.getContact_info().getWts_number().trim().isEmpty()) {
                TextView tv = (TextView) dialog.findViewById(R.id.tv_dialog_wts);
                tv.setText(mProfile.getContact_info().getWts_number());
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            // Passes the package name so sendMessage aims the message at that app
                            // only.
                            sendMessage("com.whatsapp", mProfile.getContact_info().getWts_number());
                    }
                });

                // Underline and link colour mark the number as tappable, since only the WhatsApp
                // and Viber rows get a click handler.
                tv.setPaintFlags(tv.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
                tv.setTextColor(tv.getLinkTextColors().getDefaultColor());
            } else {
                dialog.findViewById(R.id.lyout_dialog_wts).setVisibility(View.GONE);
            }

            if (mProfile.getContact_info().getViber_number()!= null &&  !mProfile.getContact_info().getViber_number().trim().isEmpty()) {

                TextView tv = (TextView) dialog.findViewById(R.id.tv_dialog_viber);
                tv.setText(mProfile.getContact_info().getViber_number());
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            sendMessage("com.viber.voip", mProfile.getContact_info().getViber_number());
                    }
                });
                tv.setPaintFlags(tv.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
                tv.setTextColor(tv.getLinkTextColors().getDefaultColor());
            }else{
                dialog.findViewById(R.id.lyout_dialog_viber).setVisibility(View.GONE);
            }

            // Phone, mobile and email rows are shown as text only, with no click action.
            if (mProfile.getContact_info().getPhone_number()!= null &&  !mProfile.getContact_info().getPhone_number().trim().isEmpty()) {
                ((TextView) dialog.findViewById(R.id.tv_dialog_phone)).setText(mProfile.getContact_info().getPhone_number());
            }else{
                dialog.findViewById(R.id.lyout_dialog_phone).setVisibility(View.GONE);
            }

            if (mProfile.getContact_info().getMobile_number()!= null &&  !mProfile.getContact_info().getMobile_number().trim().isEmpty()) {
                ((TextView) dialog.findViewById(R.id.tv_dialog_mobile)).setText(mProfile.getContact_info().getMobile_number());
            }else{
                dialog.findViewById(R.id.lyout_dialog_mobile).setVisibility(View.GONE);
            }

            if (mProfile.getContact_info().getEmail()!= null &&  !mProfile.getContact_info().getEmail().trim().isEmpty()) {
                ((TextView) dialog.findViewById(R.id.tv_dialog_email)).setText(mProfile.getContact_info().getEmail());
            }else{
                dialog.findViewById(R.id.lyout_dialog_email).setVisibility(View.GONE);
            }

            if (mProfile.getContact_info().getFb_link() != null &&  !mProfile.getContact_info().getFb_link().trim().isEmpty()) {
                TextView v =((TextView) dialog.findViewById(R.id.tv_dialog_facebook));
                // Shows a fixed label rather than the raw link, and turns off link clicking so
                // taps reach only the listener below.
                v.setText(getString(R.string.msg_facebook_url));
                v.setLinksClickable(false);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // open in the Facebook app when installed, otherwise fall back to the plain link
                        try {
                            if (mProfile.getContact_info().getFb_link().contains("profile")){
                                // Takes the text between "id=" and the first "&". For example
                                // "...profile.php?id=123&ref=x" yields "123". With no "&", indexOf
                                // gives -1, substring throws, and the catch opens the plain link
                                // instead.
                                String id = mProfile.getContact_info().getFb_link().substring(mProfile.getContact_info().getFb_link().indexOf("id=")+3,mProfile.getContact_info().getFb_link().indexOf("&"));
                                PackageManager packageManager = getPackageManager();
                                // getPackageInfo throws NameNotFoundException when the Facebook
                                // app is not installed, which also lands in the catch and falls
                                // back to the plain link.
                                packageManager.getPackageInfo("com.facebook.katana",0);
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + id)));
                            }else if (mProfile.getContact_info().getFb_link().contains("page")){
                                String id = mProfile.getContact_info().getFb_link().substring(mProfile.getContact_info().getFb_link().indexOf("id=")+3,mProfile.getContact_info().getFb_link().indexOf("&"));
                                PackageManager packageManager = getPackageManager();
                                packageManager.getPackageInfo("com.facebook.katana",0);
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + id)));
                            }else {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mProfile.getContact_info().getFb_link())));
                            }
                        } catch (Exception e) {
                            // Fallback for any failure above: opens the stored link with
                            // ACTION_VIEW, and only when no activity can handle it shows a short
                            // toast.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mProfile.getContact_info().getFb_link())));
                            } catch (ActivityNotFoundException anfe) {
                                Toast.makeText(getActivityContext(), "App not found", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }else{
                dialog.findViewById(R.id.lyout_dialog_facebook).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any failure during setup, such as mProfile still being null, skips the remaining
            // rows and is reported as a warning; the dialog is still shown with whatever rows were
            // set up.
            Rollbar.reportException(e,"warning");
        }

        // The close button is wired outside the try, so the dialog can always be dismissed even
        // when setup failed.
        dialog.findViewById(R.id.btn_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void sendMessage(String pkg, String number) {
        // An "smsto:" URI with ACTION_SENDTO, restricted by setPackage to the one app, opens a
        // chat with that number.
        Uri muri = Uri.parse("smsto:"+number);
        Intent intent = new Intent(Intent.ACTION_SENDTO, muri);
        intent.setPackage(pkg);
        String text = "تم التواصل بواسطة صفقات";
        // resolveActivity returns null when the target app cannot handle the intent, for example
        // when it is not installed, so the toast is shown instead of starting an activity.
        if (intent.resolveActivity(getPackageManager()) != null) {
            intent.putExtra("sms_body", text);
            intent.putExtra("chat", true);
            // Adds a fixed prefilled text, which also titles the chooser, and the "chat" extra
            // before launching.
            startActivity(Intent.createChooser(intent, text));
        } else {
            Toast.makeText(getActivityContext(), "App not found", Toast.LENGTH_SHORT).show();
        }
    }


}
