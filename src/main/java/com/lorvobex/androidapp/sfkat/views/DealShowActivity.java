/*
 * Shows one deal by id: it loads it through the DealOps presenter, then fills a photo slider, text
 * fields, tag rows, owner details and contact options once displayResults is called back. The deal
 * id comes from the launching intent, and the presenter's loaded Deal is cached in the deal field,
 * which every later click handler reads. The contact dialog starts a one-time background thread
 * that sleeps, then asks the user how the contact went. onResume and onDestroy interrupt that
 * thread. The owner of a deal also gets buttons that change its status through the presenter and
 * then close the screen.
 */
package com.lorvobex.androidapp.sfkat.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.lorvobex.androidapp.sfkat.R;
import com.lorvobex.androidapp.sfkat.common.GenericActivityDrawer;
import com.lorvobex.androidapp.sfkat.common.SfkatApp;
import com.lorvobex.androidapp.sfkat.model.POJOs.Cities;
import com.lorvobex.androidapp.sfkat.model.POJOs.Deal;
import com.lorvobex.androidapp.sfkat.model.POJOs.DealPhotos;
import com.lorvobex.androidapp.sfkat.model.POJOs.DealStatus;
import com.lorvobex.androidapp.sfkat.model.POJOs.Domain;
import com.lorvobex.androidapp.sfkat.model.POJOs.DomainTag;
import com.lorvobex.androidapp.sfkat.model.POJOs.FacebookResponse;
import com.lorvobex.androidapp.sfkat.model.POJOs.TagType;
import com.lorvobex.androidapp.sfkat.presenter.DealOps;
import com.lorvobex.androidapp.sfkat.presenter.StaticDrawer;
import com.lorvobex.androidapp.sfkat.utils.Helpers;
import com.lorvobex.androidapp.sfkat.utils.Sharer;
import com.lorvobex.androidapp.sfkat.views.ui.ViewmoreTextView.InputObject;
import com.lorvobex.androidapp.sfkat.views.ui.ViewmoreTextView.MultiActionTextView;
import com.lorvobex.androidapp.sfkat.views.ui.ViewmoreTextView.MultiActionTextviewClickListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.pkmmte.view.CircularImageView;
import com.rollbar.android.Rollbar;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.drakeet.materialdialog.MaterialDialog;

import org.apmem.tools.layouts.FlowLayout;
import org.ocpsoft.prettytime.PrettyTime;

/**
 * Acts as the presenter's view and listens to the image slider for clicks and page changes. Deal
 * data is only valid after displayResults has run.
 */
public class DealShowActivity extends GenericActivityDrawer<DealOps.View, DealOps> implements DealOps.View,
		BaseSliderView.OnSliderClickListener,
		ViewPagerEx.OnPageChangeListener {

	/**
	 * Read from the "deal_id" intent extra and 0 when the extra is missing. getDealId exposes it
	 * to the presenter and to analytics labels.
	 */
	private int dealId;
	private LinearLayout progressLayout;
	private FrameLayout frameLayout;
	private SliderLayout mDemoSlider;
	private LinearLayout dealTagsLayout;
	CircularImageView contactImage;
	/**
	 * The delayed follow-up thread from DisplayContactDialog. It is null until the contact dialog
	 * is first opened.
	 */
	Thread t;
	/**
	 * Becomes true the first time the contact dialog opens, so the follow-up thread is created at
	 * most once per activity instance.
	 */
	boolean checkAfterContact = false;
	/**
	 * Null until displayResults copies the presenter's deal. Click handlers and shareDeal
	 * dereference it, so they rely on results having been shown.
	 */
	private Deal deal = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The id is read before the base class is set up, so getDealId already has a value when
		// the presenter is handed this view below.
		dealId = getIntent().getIntExtra("deal_id", 0);
		setContentView(R.layout.activity_dealshow);
		initialize();
		// The layout is set and the views are bound before the base class receives the DealOps
		// class and this view, so the slider and progress fields are not null by then.
		super.onCreate(savedInstanceState, DealOps.class, this);

		// Analytic code
		SfkatApp.getInstance().trackEvent("Deal Screen", "view",
				"deal " + dealId);


        // A notification id is present only when the screen was opened from a push notification.
        // -1 is the absent marker, and the presenter is told about it only when the network is up.
        long notid = getIntent().getLongExtra("notificationId", -1);
        if (notid != -1) {
            if (Helpers.isNetworkConnected(getActivityContext()))// push notifications
                getOps().registerNotificationWithServer(notid);
        }
	}

	/**
	 * Binds the views, hides the content frame until results arrive, and sets up the slider with
	 * an accordion transition, a 3.5 s cycle, no indicator and auto-cycling off until photos load.
	 */
	private void initialize() {
		mDemoSlider = (SliderLayout) findViewById(R.id.slider);
		progressLayout = (LinearLayout) findViewById(R.id.LyoutProgress);
		dealTagsLayout = (LinearLayout) findViewById(R.id.lyout_dealTags);
		contactImage = (CircularImageView) findViewById(R.id.imgbtn_contact);
		frameLayout = (FrameLayout) findViewById(R.id.frameLyout);
		frameLayout.setVisibility(View.GONE);
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
		mDemoSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
		mDemoSlider.setDuration(3500);
		mDemoSlider.addOnPageChangeListener(this);
        mDemoSlider.stopAutoCycle();
		int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		// The slider keeps a 5:3 aspect. For example, a 1080 px wide display gives 1080 * 3 / 5 =
		// 648 px of height.
		int height = width * 3 / 5;
		mDemoSlider.getLayoutParams().height = height;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_deal, menu);

		return true;
	}

	/**
	 * Only the share item is handled here. Every other item, such as the drawer toggle, goes to
	 * the base class so its default handling still works.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

            if (item.getItemId() == R.id.action_share) {
            shareDeal();
            handled = true;
        }
        else
            handled = super.onOptionsItemSelected(item);
        return handled;
	}


	@Override
	public void showCitiesDialog(List<Cities.City> cities) {
		super.citiesDialog(cities);
	}

	/**
	 * Hides the inherited floating action button while this screen is visible. onStop shows it
	 * again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
        if(fab.isVisible()){
            fab.setVisibility(View.INVISIBLE);
        }
	}

	/**
	 * If the follow-up thread is still sleeping when the user returns, it is interrupted and the
	 * "what happened" dialog shows at once, not after the full delay. The interrupt ends the sleep
	 * with InterruptedException, so that thread does not post a second dialog.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (t != null && t.isAlive()) {
			t.interrupt();
			whatHeppendDialog();
		}
	}

	/**
	 * Stops slide cycling and restores the floating button hidden in onStart.
	 */
	@Override
	protected void onStop() {
		mDemoSlider.stopAutoCycle();
        fab.setVisibility(View.VISIBLE);
		super.onStop();
	}

	/**
	 * Interrupting the sleeping thread keeps it from posting the follow-up dialog to a destroyed
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (t != null && t.isAlive()) {
			t.interrupt();
		}
	}

	/**
	 * The "extra" bundle value set in initSlider is the photo index. It becomes the starting page
	 * of the full-screen pager, which opens only when online.
	 */
	@Override
	public void onSliderClick(BaseSliderView slider) {
		if (Helpers.isNetworkConnected(getActivityContext()))
			startImagePagerActivity(slider.getBundle().getInt("extra", 0));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
							   int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * The activity handles configuration changes itself, so the slider height is recomputed for
	 * the new width, keeping the 5:3 ratio. The contact image is raised again so it stays drawn
	 * over the slider.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDemoSlider.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		int height = width * 3 / 5;
		mDemoSlider.getLayoutParams().height = height;
		contactImage.bringToFront();
	}

	/**
	 * Builds one center-cropped slide that loads through the app's shared Picasso instance. Index
	 * i is stored in the slide's bundle under "extra" so a click can report which photo it was.
	 */
	DefaultSliderView initSlider(String url, int i) {
		DefaultSliderView textSliderView = new DefaultSliderView(this);
		textSliderView.image(url)
				.setScaleType(BaseSliderView.ScaleType.CenterCrop)
				.setOnSliderClickListener(this);
		textSliderView.setPicasso(SfkatApp.built);
		textSliderView.bundle(new Bundle());
		textSliderView.getBundle().putInt("extra", i);
		return textSliderView;
	}

	/**
	 * Presenter callback once the deal is loaded. It swaps the progress layout for the content,
	 * then fills the slider, tags, timestamp, text, contact controls, owner block and owner-only
	 * actions in that order.
	 */
	@Override
	public void displayResults() {
		progressLayout.setVisibility(View.GONE);
		frameLayout.setVisibility(View.VISIBLE);
		deal = getOps().getmDeal();

		// The hint toast is shown once per process, because the flag lives in a static field on
		// Helpers.
		if (!Helpers.DEAL_TOAST_SHOWN) {
			Helpers.DEAL_TOAST_SHOWN = true;
			Toast.makeText(this,
					getResources().getString(R.string.toast_dealshow),
					Toast.LENGTH_LONG).show();
		}

		// Online, every photo URL becomes a slide, or the cover photo alone when the deal has no
		// photos. Only the multi-photo path turns on auto-cycling.
		if (Helpers.isNetworkConnected(getActivityContext())) {
			if (deal.getPhotos().size() > 0) {
				for (int i = 0; i < deal.getPhotos().size(); i++) {
					mDemoSlider.addSlider(initSlider(
							deal.getPhotos().get(i).getUrl(), i));
					mDemoSlider.startAutoCycle();
				}
			} else {
				mDemoSlider.addSlider(initSlider(deal.getCover_photo_url(), 0));
				mDemoSlider.stopAutoCycle();
			}
        }
		else {
			// Offline, a single slide is built from the disk-cached copy of the first photo, or of
			// the cover when there are no photos. If nothing is cached, the fallback below is
			// used.
			File ff;
			if(deal.getPhotos().size() > 0){
                ff = DiskCacheUtils.findInCache(deal.getPhotos().get(0).getUrl(), Helpers.imageLoader.getDiskCache());
            }
            else
                ff = DiskCacheUtils.findInCache(deal.getCover_photo_url(), Helpers.imageLoader.getDiskCache());
			if (ff != null) {
				mDemoSlider.addSlider(initSlider(Uri.fromFile(ff).toString(), 0));
				mDemoSlider.stopAutoCycle();
			} else {

				// The fallback is a packaged drawable picked by the deal's domain id. It is
				// addressed through an android.resource URI so the same slider code can load it.
				Uri resourceURI = Uri.parse("android.resource://com.lorvobex.androidapp.sfkat/"+ Helpers.getDomainPhotoId(deal.getDomain_id()));
				mDemoSlider.addSlider(initSlider(resourceURI.toString(), 0));
				mDemoSlider.stopAutoCycle();
			}

		}
		// With exactly one photo there is nothing to cycle, so the cycling started in the loop
		// above is undone.
		if (deal.getPhotos().size() == 1)
			mDemoSlider.stopAutoCycle();

		mDemoSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
		TextView dealTime = (TextView) findViewById(R.id.timestamp);
		TextView DealTitle = (TextView) findViewById(R.id.txt_deal_title);
		TextView DealDesc = (TextView) findViewById(R.id.txt_deal_desc);
		TextView price = (TextView) findViewById(R.id.txt_deal_price);
		TextView ownername = (TextView) findViewById(R.id.txt_ownername);
		TextView ownerRank = (TextView) findViewById(R.id.txt_ownerrank);
		TextView place = (TextView) findViewById(R.id.txt_deal_place);
		ImageView ownerPhoto = (ImageView) findViewById(R.id.img_owner_photo);
		Button rank = (Button) findViewById(R.id.btn_owner_rank);
		Button contact_info = (Button) findViewById(R.id.btn_owner_contact_info);
		TextView address = (TextView) findViewById(R.id.txt_deal_address);

		onProfileClickListener profileClickListener = new onProfileClickListener();

		// Tag inflation failures are reported but do not stop the rest of the screen from filling.
		try {
			inflateTags();
		} catch (Exception e) {
			Rollbar.reportException(e, "critical");
		}

		try {
			// created_at is parsed as a local ISO-like timestamp without a zone and shown as
			// relative Arabic text through PrettyTime. On a parse failure the timestamp view keeps
			// its layout text.
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			Date date = format.parse(deal.getCreated_at());
			PrettyTime p = new PrettyTime(new Locale("ar"));
			dealTime.setText(p.format(date));
		} catch (Exception e) {
			Rollbar.reportException(e, "warning");
			e.printStackTrace();
		}


		DealTitle.setText(deal.getTitle());
		DealDesc.setText(deal.getDesc());
		// Posting delays the read-more check until the view has taken the description text, so
		// manageReadmore measures the final content.
		DealDesc.post(new Runnable() {
			@Override
			public void run() {
				manageReadmore(DealDesc);
			}
		});
		address.setText(deal.getAddress());
		// Groups thousands with commas and drops decimals. For example, a price of 1234567 becomes
		// "1,234,567", followed by a fixed Arabic currency suffix.
		DecimalFormat formatter = new DecimalFormat("#,###");
		String priceText = formatter.format(deal.getPrice());
		price.setText(priceText + " ل.س");
		// The city is an index into the cities string array, so it must fall within that array's
		// range.
		place.setText(getResources().getStringArray(R.array.cities)[deal
				.getCity()]);

		// contactInfo visilbilty
		if (deal.getContact_info().getWts_number() == null
				&& deal.getContact_info().getEmail() == null
				&& deal.getContact_info().getFb_link() == null
				&& deal.getContact_info().getMobile_number() == null
				&& deal.getContact_info().getPhone_number() == null
				&& deal.getContact_info().getViber_number() == null) {
			// With no contact field set at all, both the contact button and its floating image are
			// hidden, so neither can open an empty dialog.
			contact_info.setVisibility(View.GONE);
			contactImage.setVisibility(View.GONE);
		} else {
			contact_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DisplayContactDialog();
				}
			});

			// The round contact image reuses the button's click, so both open the same dialog and
			// record the same analytics.
			contactImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					contact_info.callOnClick();
				}
			});
			contactImage.bringToFront();
		}

		// ownername
        if (deal.getOwner().getRole().equals("data_entry")) {
			// For data-entry deals the displayed name comes from the outer owner. If that object
			// or its name is missing, the exception hides the name view instead of showing
			// nothing.
			try {
				ownername
						.setText(deal.getOuter_owner().getName().replace("\n", ""));
			} catch (Exception e) {
				e.printStackTrace();
				ownername.setVisibility(View.GONE);
			}

			ownerRank.setText(getResources().getString(R.string.data_entry_msg));
			ownerRank.setClickable(true);
			ownerRank.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivityContext().startActivity(
							new Intent(getActivityContext(), LoginActivity.class));
				}
			});

			// In the data-entry branch, the rank line turns into a clickable message that opens
			// the login screen. It uses the price color, and the rank button layout is hidden.
			ownerRank.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimensionPixelSize(R.dimen.text_size_app_default_medium));
			ownerRank.setTextColor(getResources().getColor(R.color.dealprice));
			findViewById(R.id.lyout_btn_owner_rank).setVisibility(View.GONE);
			Helpers.imageLoader.displayImage(deal.getOwner().getPhoto_url(),
					ownerPhoto, Helpers.imageoptions);
		} else {
			// Newlines are stripped from the owner name so it stays on one line. Both the name and
			// the photo open the owner's profile.
			if (deal.getOwner().getName().contains("\n")){
				ownername.setText(deal.getOwner().getName().replace("\n", ""));
			} else {
				ownername.setText(deal.getOwner().getName());
			}
			ownername.setOnClickListener(profileClickListener);
			rank.setText(deal.getOwner().getRank() + "");
			ownerRank.setText("سمعة المستخدم: "
					+ deal.getOwner().getRank());
			// Copies the width into the height so the rank button is square.
			rank.getLayoutParams().height = rank.getLayoutParams().width;
			Helpers.imageLoader.displayImage(deal.getOwner().getPhoto_url(),
					ownerPhoto, Helpers.imageoptions);
			ownerPhoto.setOnClickListener(profileClickListener);
		}

		// check isOwner
		try {
			// The signed-in user's saved profile id is compared with the deal owner's id. Any
			// exception in this block is reported, and the owner controls stay hidden.
			int owner = FacebookResponse.FacebookUser.getSavedPreferences(
					getActivityContext()).getProfile_id();
			if (deal.getOwner().getProfile_id() == owner) {
				LinearLayout ownerLayout = (LinearLayout) findViewById(R.id.lyoutIsOwner);
				ownerLayout.setVisibility(View.VISIBLE);
				Button delete = (Button) ownerLayout
						.findViewById(R.id.btn_deleteDeal);
				final Button change = (Button) ownerLayout
						.findViewById(R.id.btn_soldDeal);
				// The status button toggles between "available" and "not_available". For any other
				// status its text and listener stay as in the layout.
				if (deal.getStatus().equals("available")) {
					change.setText("تم البيع");
					change.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							final MaterialDialog mMaterialDialog = new MaterialDialog(
									DealShowActivity.this).setTitle("تنبيه")
									.setMessage("هل تريد حقاً تغيير حالة الصفقة؟");
							mMaterialDialog.setPositiveButton("نعم",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mMaterialDialog.dismiss();
											// After confirmation the status change is sent through
											// the presenter and the screen closes right away,
											// without waiting for the result.
											getOps().changeDealStatus(deal.getId(),new DealStatus("not_available"));
											finish();
										}
									}).setNegativeButton("لا",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mMaterialDialog.dismiss();
										}
									});
							mMaterialDialog.show();

						}
					});
				} else if (deal.getStatus().equals("not_available")) {
					change.setText("متوفرة");
					change.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							final MaterialDialog mMaterialDialog = new MaterialDialog(
									DealShowActivity.this).setTitle("تنبيه")
									.setMessage("هل تريد حقاً تغيير حالة الصفقة؟");
							mMaterialDialog.setPositiveButton("نعم",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mMaterialDialog.dismiss();
											getOps().changeDealStatus(deal.getId(),new DealStatus("available"));
											finish();
										}
									}).setNegativeButton("لا",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mMaterialDialog.dismiss();
										}
									});
							mMaterialDialog.show();

						}
					});
				}

				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final MaterialDialog mMaterialDialog = new MaterialDialog(
								DealShowActivity.this).setTitle("تنبيه")
								.setMessage("هل تريد حقاً حذف الصفقة؟");
						mMaterialDialog.setPositiveButton("نعم",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
										// Deleting is a status change to "hidden", confirmed the
										// same way as the toggle, and it also closes the screen.
										getOps().changeDealStatus(deal.getId(),new DealStatus("hidden"));
										finish();
									}
								}).setNegativeButton("لا",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
									}
								});
						mMaterialDialog.show();
					}
				});
			}
		} catch (Exception e) {
			Rollbar.reportException(e, "warning");
		}
	}

	/**
	 * Adds one right-to-left flow row per selected tag group. Each row has the group's type label
	 * followed by one colored chip per tag, so long tag lists wrap within the row.
	 */
	@SuppressLint("NewApi")
	private void inflateTags() {
		LayoutInflater inflater = (LayoutInflater) getActivityContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < deal.getSelected_tags().size(); i++) {
			FlowLayout tmp = (FlowLayout) inflater.inflate(R.layout.item_tags_line, dealTagsLayout, false);
			tmp.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			TextView tagType = (TextView) tmp.findViewById(R.id.txt_TagType);
			// The ": " separator is added only when the type name has visible text, so a blank
			// type does not leave a stray colon.
			if (!deal.getSelected_tags().get(i).getType_name().trim().isEmpty())
				tagType.setText(deal.getSelected_tags().get(i).getType_name() + ": ");
			else
				tagType.setText(deal.getSelected_tags().get(i).getType_name());
			for (int j = 0; j < deal.getSelected_tags().get(i).getTags().size(); j++) {
				TextView tag = new TextView(getActivityContext());
				tag.setPadding(4, 0, 4, 0);
				FlowLayout.LayoutParams flp = new FlowLayout.LayoutParams(
						FlowLayout.LayoutParams.WRAP_CONTENT,
						FlowLayout.LayoutParams.WRAP_CONTENT);
				flp.setMargins(3, 1, 3, 1);
				tag.setLayoutParams(flp);
				tag.setTextColor(Color.WHITE);
				tag.setBackgroundColor(Color.parseColor("#5bc0de"));
				tag.setText(deal.getSelected_tags().get(i).getTags().get(j).getName());
				tag.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_app_default_small));
				tmp.addView(tag);
			}
			dealTagsLayout.addView(tmp);
		}
	}

	/**
	 * Builds the contact dialog from the deal's contact info. Each channel row shows only when its
	 * value is non-null and not blank after trimming, and is hidden otherwise.
	 */
	private void DisplayContactDialog() {
		// Analytic code
		SfkatApp.getInstance().trackEvent("contacts", "view",
				"deal " + getDealId());
        final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_contact);

		// The contact rank event is sent on every opening, unlike the follow-up thread, which is
		// created only once.
		getOps().sendRankUser("deal.contact-info");
        TextView tv;
		// One try covers all rows. If a row throws, the exception is reported and the rows after
		// it keep their default visibility.
		try {
			// wts
			if (deal.getContact_info().getWts_number() != null
					&& deal.getContact_info().getWts_number().trim().length() != 0) {
                tv= (TextView) dialog.findViewById(R.id.tv_dialog_wts);
				tv.setText(deal.getContact_info().getWts_number());
				tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The messaging and Viber numbers are underlined and colored like links.
                        // Tapping one opens an SMS-style chat restricted to that app's package.
                        sendMessage("com.whatsapp", deal.getContact_info().getWts_number());
                    }
                });
				tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				tv.setTextColor(tv.getLinkTextColors().getDefaultColor());
			} else
				dialog.findViewById(R.id.lyout_dialog_wts)
						.setVisibility(View.GONE);

			// viber
			if (deal.getContact_info().getViber_number() != null
					&& deal.getContact_info().getViber_number().trim().length() != 0) {
                tv= (TextView) dialog.findViewById(R.id.tv_dialog_viber);
                tv.setText(deal.getContact_info().getViber_number());
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendMessage("com.viber.voip", deal.getContact_info().getViber_number());
                    }
                });
                tv.setPaintFlags(tv.getPaintFlags()
                        | Paint.UNDERLINE_TEXT_FLAG);
                tv.setTextColor(tv.getLinkTextColors().getDefaultColor());
            } else
                dialog.findViewById(R.id.lyout_dialog_viber).setVisibility(
                        View.GONE);

            // phone
            if (deal.getContact_info().getPhone_number() != null
                    && deal.getContact_info().getPhone_number().trim().length() != 0) {

                ((TextView) dialog.findViewById(R.id.tv_dialog_phone))
                        .setText(deal.getContact_info().getPhone_number());
            } else
                dialog.findViewById(R.id.lyout_dialog_phone).setVisibility(
                        View.GONE);

            // mobile
            if (deal.getContact_info().getMobile_number() != null
                    && deal.getContact_info().getMobile_number().trim().length() != 0) {
                ((TextView) dialog.findViewById(R.id.tv_dialog_mobile))
                        .setText(deal.getContact_info().getMobile_number());
            } else
                dialog.findViewById(R.id.lyout_dialog_mobile).setVisibility(
                        View.GONE);

            // email
            if (deal.getContact_info().getEmail() != null
                    && deal.getContact_info().getEmail().trim().length() != 0) {
                ((TextView) dialog.findViewById(R.id.tv_dialog_email))
                        .setText(deal.getContact_info().getEmail());
            } else
                dialog.findViewById(R.id.lyout_dialog_email).setVisibility(
                        View.GONE);

            // facebook
            if ((deal.getContact_info().getFb_link() != null && deal
                    .getContact_info().getFb_link().trim().length() != 0)
                    || deal.getOwner().getUid() != null
                    || deal.getOuter_owner().getUid() != null) {
                // The social row shows if a profile link is set or either owner has a uid. It is
                // styled as a link and handles the click itself.
                final TextView v = (TextView) dialog
                        .findViewById(R.id.tv_dialog_facebook);
                v.setText(getString(R.string.msg_facebook_url));
                v.setLinksClickable(false);
                v.setPaintFlags(v.getPaintFlags()
                        | Paint.UNDERLINE_TEXT_FLAG);
                v.setTextColor(v.getLinkTextColors().getDefaultColor());
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (deal.getOwner().getRole().equals("data_entry")) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("fb://messaging/"
                                                + deal.getOuter_owner().getUid())));
                            } else
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("fb://messaging/"
                                                + deal.getOwner().getUid())));
                        } catch (Exception e) {
                            // If no activity can open the fallback link either, the user gets a
                            // short toast instead of a crash.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(deal.getContact_info()
                                                .getFb_link())));
                            } catch (ActivityNotFoundException anfe) {
                                Toast.makeText(DealShowActivity.this, "App not found", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            } else
                dialog.findViewById(R.id.lyout_dialog_facebook).setVisibility(
                        View.GONE);
        } catch (Exception e) {
            Rollbar.reportException(e, "warning");
        }

        // The close button only dismisses. The follow-up below is scheduled whether or not the
        // dialog is still open.
        dialog.findViewById(R.id.btn_dialog_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
        // The flag is set as the thread is made, so only the first opening of the contact dialog in
        // this activity schedules a follow-up; later openings still report the contact rank.
        // 180000 ms is 3 minutes.
        if (!checkAfterContact) {
            checkAfterContact = true;
            t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(180000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                whatHeppendDialog();
                            }
                        });
                    } catch (InterruptedException e) {
                    } catch (Exception e) {
                    }
                }
            });
            t.start();
        }
    }

    /**
     * Asks whether contact happened. "Contacted" reveals the hidden outcome row, while every other
     * button sends one rank event to the presenter and closes the dialog.
     */
    private void whatHeppendDialog() {
        final MaterialDialog dialog = new MaterialDialog(getActivityContext());
        dialog.setTitle(getApplicationContext().getResources().getString(
                R.string.dlg_what_happend));
        View view = LayoutInflater.from(getActivityContext()).inflate(
                R.layout.dialog_after_contact, null);
        Button contacted = (Button) view.findViewById(R.id.btn_dlg_contacted);
        Button notcontacted = (Button) view
                .findViewById(R.id.btn_dlg_notcontacted);
        Button deal = (Button) view.findViewById(R.id.btn_deal);
        Button notdeal = (Button) view.findViewById(R.id.btn_notdeal);
        final LinearLayout l = (LinearLayout) view
                .findViewById(R.id.lyout_dlg_what);
        // The outcome buttons sit in layout l and can be reached only after choosing "contacted",
        // so a success or failure is never reported without it.
        contacted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                l.setVisibility(View.VISIBLE);
            }
        });
        notcontacted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOps().sendRankUser("deal.confirmed_not_contact_yet");
                dialog.dismiss();
            }
        });
        deal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOps().sendRankUser("deal.confirmed_done_contact_successfully");
                dialog.dismiss();
            }
        });

        notdeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOps().sendRankUser("deal.confirmed_done_contact_failed");
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.show();
    }

    /**
     * Lets the presenter know which deal to load. The value is 0 when the intent had no id.
     */
    @Override
    public int getDealId() {
        return dealId;
    }

    /**
     * The drawer is wired only once both shared drawer structures exist. Before that, the drawer
     * has no adapter or item listener.
     */
    @Override
    public void displayDrawer() {
        if (StaticDrawer.getmDrawerAdapter() != null
                && StaticDrawer.getmDomainDrawerList() != null){
            mDrawerList.setAdapter(StaticDrawer.getmDrawerAdapter());
            mDrawerToggle.setAnimateEnabled(true);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            setDrawerOnclickListener();
        }
	}

	/**
	 * A tapped drawer item opens its domain, using the id and name at the same position in the
	 * shared adapter's list. Lookup failures are reported instead of crashing.
	 */
	private void setDrawerOnclickListener() {

		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
									long id) {
				try {
					startDomainActivity(StaticDrawer.getmDrawerAdapter().getDrawerList().get(pos).getId(), StaticDrawer.getmDrawerAdapter().getDrawerList().get(pos).getName());
				} catch (Exception e) {
					Rollbar.reportException(e, "critical");
				}
			}
		});
	}


    /**
     * Opens the deals list for one domain and finishes this screen, so pressing back skips the
     * deal.
     */
    public void startDomainActivity(int domainId, String domainTitle) {
        Intent intent = new Intent(this, DomainDealsActivity.class);
        intent.putExtra("domain_id", domainId);
        intent.putExtra("domain_title", domainTitle);
        startActivity(intent);
	    finish();
    }

	/**
	 * Sends full-size photo URLs and the tapped index to the pager. With no photos, a one-item
	 * array with the cover's large image is sent and the index is 0.
	 */
	public void startImagePagerActivity(int position) {
        String[] imageUrls;
        if (deal.getPhotos().size() == 0) {
            imageUrls = new String[1];
            imageUrls[0] = deal.getCover_photo().getLarg();
        } else {
            imageUrls = new String[deal.getPhotos().size()];
            for (int i = 0; i < deal.getPhotos().size(); i++) {
                imageUrls[i] =deal
                        .getPhotos().get(i).getFullsize_url();
            }
        }
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("pager_urls", imageUrls);
		intent.putExtra("pager_position", position);
		startActivity(intent);

	}

	/**
	 * Opens a chat with the number through an smsto: URI, limited to package pkg. A fixed Arabic
	 * signature is prefilled and also used as the chooser title.
	 */
	private void sendMessage(String pkg,String number) {

		Uri muri = Uri.parse("smsto:"+number);
		Intent intent = new Intent(Intent.ACTION_SENDTO, muri);
		intent.setPackage(pkg);

		String text = "تم التواصل بواسطة صفقات";
		// resolveActivity is checked first because starting an intent whose package is not
		// installed would throw. In that case the user is told the app was not found.
		if (intent.resolveActivity(getPackageManager()) != null) {
			intent.putExtra("sms_body", text);
			intent.putExtra("chat", true);
			startActivity(Intent.createChooser(intent, text));

		} else {
			Toast.makeText(this, "App not found", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void startDealActivity(int dealId) {

	}

	/**
	 * Collapsing applies only to text longer than 100 characters. Shorter descriptions are shown
	 * in full with no toggle.
	 */
	private void manageReadmore(final TextView tv) {
        String text = tv.getText().toString();
		if(text.length() > 100)
            collapse(tv);

	}

	/**
	 * Shows the first 100 characters of the description, then "... " and a clickable read-more
	 * label. Clicking it calls expand, so collapse and expand rebuild the text in turn.
	 */
	private void collapse(final TextView tv){
        String text =deal.getDesc();
        final String subtext = text.substring(0, 100) + "... ";
		String view_more = "إقرأ المزيد";
		// The link span starts right after the 104-character prefix (100 characters plus "... ").
		// It ends 104 characters plus the label's length in.
		final int startSpan = subtext.length(), endSpan = startSpan + view_more.length();
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(subtext);
		stringBuilder.append(view_more);
		InputObject expandClick = new InputObject();
		expandClick.setStartSpan(startSpan);
		expandClick.setEndSpan(endSpan);
		expandClick.setStringBuilder(stringBuilder);
		expandClick.setMultiActionTextviewClickListener(new MultiActionTextviewClickListener() {
			@Override
			public void onTextClick(InputObject inputObject) {
                expand(tv);
			}
		});
		MultiActionTextView.addActionOnTextViewWithLink(expandClick);
		MultiActionTextView.setSpannableText(tv, stringBuilder, Color.parseColor("#428bca"));
	}

    /**
     * Shows the whole description with a trailing space and a show-less link that calls collapse
     * again.
     */
    private void expand(final TextView tv){
        String text =deal.getDesc() + " ";
        String view_less = "إظهار أقل";
        // For a 150-character description, the span starts at 151, after the added space, and runs
        // for the length of the show-less label.
        final int startSpan = text.length(), endSpan = startSpan + view_less.length();
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(text);
        stringBuilder.append(view_less);
        InputObject collapseClick = new InputObject();
        collapseClick.setStartSpan(startSpan);
        collapseClick.setEndSpan(endSpan);
        collapseClick.setStringBuilder(stringBuilder);
        collapseClick.setMultiActionTextviewClickListener(new MultiActionTextviewClickListener() {
            @Override
            public void onTextClick(InputObject inputObject) {
                collapse(tv);
            }
        });
        MultiActionTextView.addActionOnTextViewWithLink(collapseClick);
        MultiActionTextView.setSpannableText(tv, stringBuilder, Color.parseColor("#428bca"));
    }


	/**
	 * Reports the current orientation constant from the resource configuration.
	 */
	@Override
	public int getOrientation() {
		return getResources().getConfiguration().orientation;
	}

	/**
	 * Sends the deal through the Sharer helper. A null or empty address becomes "", so the text
	 * never contains "null".
	 */
	public void shareDeal() {

		try {
			String address ="";
			if(deal.getAddress()!=null && !deal.getAddress().isEmpty())
				address = deal.getAddress();
			String city = getResources().getStringArray(R.array.cities)[deal.getCity()];
			// The shared text is the title, city name and optional address, then a link to the
			// deal by id. Any failure, such as a city index out of range or a deal not loaded yet,
			// is reported with the screen's deal id.
			Sharer.shareTextUrl(this, deal.getTitle(), "",
					deal.getTitle() + " " + city + " " + address + "\n" + "https://deals-site.example/deals/"+ deal.getId() ,
							getResources().getString(R.string.deal));
		} catch (Exception e) {
			Rollbar.reportException(e, "warning", "deal " + getDealId());
		}
	}

    /**
     * One instance is shared by the owner name and photo. It opens the deal owner's profile.
     */
    class onProfileClickListener implements View.OnClickListener{


        public onProfileClickListener(){

        }

        @Override
        public void onClick(View v) {
            {
                // Without a network connection the profile is not opened and a short no-network
                // toast is shown.
                if (Helpers.isNetworkConnected(getActivityContext())) {

                    Intent i = new Intent(getActivityContext(),
                            ProfileActivity.class);
                    i.putExtra("profile_id",deal.getOwner_id());
                    startActivity(i);
                } else {
                    Toast.makeText(DealShowActivity.this,
                            getString(R.string.msg_no_net),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
