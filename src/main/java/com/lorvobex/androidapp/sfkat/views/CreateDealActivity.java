/*
 * Runs the screen where a user builds a new deal and sends it through the NewDealOps presenter.
 * When the presenter holds no tags yet, a domain picker is shown first; picking a domain makes the
 * presenter load that domain's tags, and displayTags then builds the city spinner and one group of
 * tag choices per tag type. Photos come from the camera or an album picker; addPhoto shows a
 * scaled preview and records each URI in imgsUrls, kept in step with the preview row. clickDone
 * validates the form, re-encodes every photo to base64 off the UI thread and fills the NewDeal.
 * The deal is then either sent at once or sent after a stepwise photo upload that reports back
 * through publishUploadPhoto; dealSent opens the created deal or restores the form.
 */
package com.lorvobex.androidapp.sfkat.views;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.lorvobex.androidapp.sfkat.R;
import com.lorvobex.androidapp.sfkat.common.GenericActivity;
import com.lorvobex.androidapp.sfkat.common.SfkatApp;
import com.lorvobex.androidapp.sfkat.model.POJOs.Cities;
import com.lorvobex.androidapp.sfkat.model.POJOs.DomainTag;
import com.lorvobex.androidapp.sfkat.model.POJOs.ImageUploadResponse;
import com.lorvobex.androidapp.sfkat.model.POJOs.MyImage;
import com.lorvobex.androidapp.sfkat.model.POJOs.NewDeal;
import com.lorvobex.androidapp.sfkat.model.POJOs.OwnerContactInfo;
import com.lorvobex.androidapp.sfkat.presenter.NewDealOps;
import com.lorvobex.androidapp.sfkat.presenter.StaticDrawer;
import com.lorvobex.androidapp.sfkat.utils.Helpers;
import com.lorvobex.androidapp.sfkat.views.ui.ToggleButtonGroupTableLayout;
import com.galdevo.apps.imagewindow.ImageWindow;
import com.rollbar.android.Rollbar;

import eu.inmite.android.lib.validations.form.FormValidator;
import eu.inmite.android.lib.validations.form.annotations.MinLength;
import eu.inmite.android.lib.validations.form.annotations.MinValue;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;
import eu.inmite.android.lib.validations.form.callback.SimpleErrorPopupCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import me.drakeet.materialdialog.MaterialDialog;

public class CreateDealActivity extends GenericActivity<NewDealOps.View, NewDealOps> implements NewDealOps.View {
	/**
	 * Checked by FormValidator, both live and on clickDone: the title must be non-empty and at
	 * least 8 characters, and both rules share order 1.
	 */
	@NotEmpty(order = 1, messageId = R.string.msg_validate_dealname)
	@MinLength(value = 8, order = 1, messageId = R.string.msg_validate_dealname)
	EditText title;
	/**
	 * Must be non-empty and at least 0; clickDone parses it with Float.parseFloat only after
	 * validation has passed.
	 */
	@NotEmpty
	@MinValue(value = 0L, order = 2, messageId = R.string.msg_validate_price)
	EditText price;
	EditText desc;
	EditText address, mobile, phone, wts, viber, email;
	LinearLayout tagsLayout, linearLayoutphotos, progress;
	ScrollView scrollView;
	/**
	 * Generated ids of the per-type containers built by displayTags, in tag-list order;
	 * getDealTags finds the containers through them, so it needs displayTags to have run first.
	 */
	List<Integer> TagsLayoutsIds;
	/**
	 * Set when a domain is picked in the dialog, then used for the tag request, returned by
	 * getDomainId and stored on the deal; it stays 0 if no domain is picked.
	 */
	int domainId;
	Spinner citiesSpinner;
	CheckBox checkBoxDefault;
	/**
	 * Built up in steps: clickDone fills the form fields and tags, and publishUploadPhoto adds the
	 * image responses before sending.
	 */
	NewDeal deal;
	/**
	 * Base64 strings, one per photo URI in imgsUrls order, rebuilt on each clickDone; it is read
	 * only after that rebuild ends.
	 */
	List<String> encoded;
	/**
	 * Created only when there are photos to upload; publishUploadPhoto drives its progress, and
	 * dealSent dismisses it on failure when it exists.
	 */
	ProgressDialog uploadDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_create_deal);
		super.onCreate(savedInstanceState, NewDealOps.class, this);

		// The domain dialog appears only when the presenter holds no tag list; otherwise domainId
		// keeps its default of 0 here.
		if (getOps().getTagsList() == null || getOps().getTagsList().isEmpty())
			showDomainsDialog(CreateDealActivity.this);

		// The progress row stays visible until displayTags hides it, and clickDone shows it again
		// while the deal is being sent.
		progress = (LinearLayout) findViewById(R.id.LyoutProgress);

		init();
	}

	/**
	 * Creates fresh lists and a new deal, binds the views, and fills the contact fields from the
	 * saved owner info. The city spinner is disabled here, and setupSpinner keeps it disabled
	 * while preselecting the saved city.
	 */
	void init() {
		deal = new NewDeal();
		encoded = new ArrayList<>();
		imgsUrls = new ArrayList<>();
		title = (EditText) findViewById(R.id.edtxt_title);
		// The keyboard request is posted 200 ms later rather than made at once, so the title field
		// has time to be laid out before showSoftInput runs.
		title.postDelayed(new Runnable() {

			@Override
			public void run() {

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(title, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 200);
		price = (EditText) findViewById(R.id.edtxt_price);
		desc = (EditText) findViewById(R.id.edtxt_desc);
		tagsLayout = (LinearLayout) findViewById(R.id.lyout_tags);
		address = (EditText) findViewById(R.id.edtxt_address);
		mobile = (EditText) findViewById(R.id.edtxt_mobileNum);
		phone = (EditText) findViewById(R.id.edtxt_phoneNum);
		wts = (EditText) findViewById(R.id.edtxt_wtsNum);
		viber = (EditText) findViewById(R.id.edtxt_viberNum);
		email = (EditText) findViewById(R.id.edtxt_email);
		citiesSpinner = (Spinner) findViewById(R.id.spinner_cities);
		scrollView = (ScrollView) findViewById(R.id.scrlV_newDeal);
		linearLayoutphotos = (LinearLayout) findViewById(R.id.lyout_newdeal_photoes);
		checkBoxDefault = (CheckBox) findViewById(R.id.chkbx_create_saveContactData);
		citiesSpinner.setEnabled(false);
		citiesSpinner.setClickable(false);
		OwnerContactInfo info = OwnerContactInfo
				.getSavedPreferences(getApplicationContext());
		mobile.setText(info.getMobile_number());
		phone.setText(info.getPhone_number());
		wts.setText(info.getWts_number());
		viber.setText(info.getViber_number());
		email.setText(info.getEmail());

		// Show the Up button in the action bar.
		ActionBar ab = getActionBar();
		// Shows the Up arrow; a tap on it arrives in onOptionsItemSelected as android.R.id.home.
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Nothing is inflated, so the only item handled is the action bar's home arrow.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The home arrow acts like the back key; the call still falls through to the superclass
		// afterwards.
		if (id == android.R.id.home) {
			super.onBackPressed();

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Live validation is attached to the form container in onStart and detached in onStop, so
		// the two calls stay paired across visibility changes.
		FormValidator.startLiveValidation(this,
				findViewById(R.id.lyout_newdeal_container),
				new SimpleErrorPopupCallback(this, false));

	}

	@Override
	protected void onStop() {
		super.onStop();
		FormValidator.stopLiveValidation(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		encoded.clear();
	}

	void showDomainsDialog(final Context context) {
		// The names are copied in list order, so an adapter position maps back to the same entry
		// in the drawer's domain list when an item is clicked.
		String[] values = new String[StaticDrawer.getmDomainDrawerList().size()];
		for (int i = 0; i < StaticDrawer.getmDomainDrawerList().size(); i++) {
			values[i] = StaticDrawer.getmDomainDrawerList().get(i).getName();
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.adapter_domains_dialog, values);
		ListView listView = (ListView) LayoutInflater.from(CreateDealActivity.this)
				.inflate(R.layout.dialog_domains, null);
		listView.setAdapter(adapter);
		final MaterialDialog dialog = new MaterialDialog(CreateDealActivity.this);
		// A final holder lets the two anonymous listeners share the flag: the click sets it and
		// the dismiss listener reads it.
		final AtomicBoolean itemClicked = new AtomicBoolean(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				domainId = StaticDrawer.getmDomainDrawerList().get(position)
						.getId();
				// The flag is set before dismiss() because dismissing fires the dismiss listener,
				// which would otherwise finish the activity.
				itemClicked.set(true);
				dialog.dismiss();
				getTags();

			}
		});
		// Closing the dialog without picking a domain leaves the screen
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (itemClicked.get() == false)
					finish();

			}
		});

		dialog.setTitle("اختر مجال لإضافة الصفقة فيه").setContentView(listView);
		dialog.show();

	}

	public void getTags() {
		// Logs an analytics event with the domain id before the request; displayTags later reads
		// the loaded list back through getOps().getTagsList().
		SfkatApp.getInstance().trackEvent("deals", "create",
				"in Domain " + domainId);
		getOps().getDomainTags(domainId);

	}

	public void selectImage(View view) {
		// The click handler compares the chosen label with these same literals, so any change to a
		// label must be made in both places.
		final String[] items = {"التقاط صورة", "الاختيار من الاستوديو", "إغلاق"};

		final MaterialDialog dialog = new MaterialDialog(CreateDealActivity.this);
		dialog.setTitle("إضافة صور");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.adapter_domains_dialog, items);
		ListView listView = (ListView) LayoutInflater.from(this).inflate(
				R.layout.dialog_domains, null);
		listView.setAdapter(adapter);
		try {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					if (items[position].equals("التقاط صورة")) {
						dialog.dismiss();
						File file = getOutputMediaFile(1);
						// No camera without a file for the photo.
						if (file == null)
							return;
						// The URI is kept in a field because the camera writes to EXTRA_OUTPUT,
						// and onActivityResult reads the photo location from picUri rather than
						// from the result intent.
						picUri = Uri.fromFile(file);
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);

						startActivityForResult(intent, REQUEST_CAMERA);

					} else if (items[position]
							.equals("الاختيار من الاستوديو")) {
						dialog.dismiss();
						Intent intent = new Intent(CreateDealActivity.this,
								AlbumSelectActivity.class);
						// set limit on number of images that can be selected
						intent.putExtra("limit", 4);
						// The literal 2000 is the album request code that onActivityResult checks
						// for.
						startActivityForResult(intent, 2000);

					} else if (items[position].equals("إغلاق")) {
						dialog.dismiss();

					}

				}

			});
		} catch (Exception e) {
			Rollbar.reportException(e, "warning");
		}

		dialog.setContentView(listView);

		dialog.show();

	}

	int REQUEST_CAMERA = 12, SELECT_FILE = 13;
	Uri picUri;
	/**
	 * Photo URIs in the same order as their previews in linearLayoutphotos; closing a preview
	 * removes its entry, and clickDone encodes from this list.
	 */
	List<Uri> imgsUrls;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results add photos; a cancelled camera or album pick leaves the form
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CAMERA) {
				if (picUri != null) {
					addPhoto(picUri);

				}

			} else if (requestCode == 2000 && data != null) {

				ArrayList<Image> images = data
						.getParcelableArrayListExtra("images");
				// Each album image path is wrapped in a file URI; a failure on one image is
				// reported and the loop goes on with the rest.
				for (Image image : images) {
					try {
						addPhoto(Uri.fromFile(new File(image.path)));

					} catch (Exception e) {
						Rollbar.reportException(e, "critical");
					}

				}

			}
		}
	}

	/**
	 * Decodes a preview off the UI thread and, in onPostExecute, adds it to the photo row. If the
	 * bitmap cannot be decoded, nothing is shown and the URI is not recorded, so that photo is
	 * never uploaded.
	 */
	private void addPhoto(final Uri uri) {
		final AsyncTask asyncTask = new AsyncTask() {
			Bitmap bm;

			@Override
			protected Object doInBackground(Object[] params) {
				String selectedImagePath = null;

				String[] projection = {MediaStore.MediaColumns.DATA};
				Cursor cursor = getActivityContext().getContentResolver().query(
						uri, projection, null, null, null);

				// The DATA column gives a file path for content URIs; when the query returns no
				// cursor, the URI's own path is used, as with the file URIs made for camera and
				// album photos.
				if (cursor != null) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
					cursor.moveToFirst();
					selectedImagePath = cursor.getString(column_index);
					cursor.close();
				} else {
					selectedImagePath = uri.getPath();
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ALPHA_8;
				bm = BitmapFactory.decodeFile(selectedImagePath, options);
				if (bm != null) {
					// Shrunk with a bound of 600 for the preview and turned by the orientation
					// Helpers reads from the file; clickDone decodes the file again at 700 for
					// upload.
					bm = Helpers.scaleDown(bm, 600, true);
					bm = Helpers.rotateBitmap(bm, Helpers.getPhotoOrientation(selectedImagePath));

				}

				return null;
			}

			@Override
			protected void onPostExecute(Object o) {
				if (bm != null) {
					final ImageWindow tmp = new ImageWindow(CreateDealActivity.this);
					DisplayMetrics displaymetrics = getActivityContext().getResources()
							.getDisplayMetrics();
					int width = displaymetrics.widthPixels;

					// The preview size comes from the screen width: at 1080 px wide it is 216 by
					// 324 px.
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
							width / 5, (width * 3) / 10);
					tmp.setLayoutParams(param);
					tmp.getImageView().setImageBitmap(bm);
					tmp.getImageView().setScaleType(
							ImageView.ScaleType.FIT_CENTER);
					tmp.setPadding(2, 2, 2, 2);
					tmp.setCloseColor(Color.GRAY);
					tmp.setCloseIcon(R.drawable.ic_close_white);
					tmp.setLayoutDirection(LinearLayout.HORIZONTAL);
					// The URI is appended before the view is inserted, so indexOf gives the slot
					// that keeps preview order and list order the same.
					imgsUrls.add(uri);
					int location = imgsUrls.indexOf(uri);
					linearLayoutphotos.addView(tmp, location);
					// Closing a preview removes both the view and its URI, which keeps the two
					// lists aligned.
					tmp.setOnCloseListener(new ImageWindow.OnCloseListener() {
						@Override
						public void onCloseClick(View v) {
							linearLayoutphotos.removeView(tmp);
							imgsUrls.remove(uri);
						}
					});

					super.onPostExecute(o);
				}
			}
		};
		asyncTask.execute();

	}

	/**
	 * Called for each URI inside clickDone's background task. It finds the file path the same way
	 * addPhoto does, decodes at full size, scales with a bound of 700, rotates, and appends the
	 * base64 result to encoded.
	 */
	private void proccessImageUri(Uri uri) {
		String[] projection = {MediaStore.MediaColumns.DATA};
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		String selectedImagePath;
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
			cursor.moveToFirst();
			selectedImagePath = cursor.getString(column_index);
		} else {
			selectedImagePath = uri.getPath();

		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bm = BitmapFactory.decodeFile(selectedImagePath, options);
		bm = Helpers.scaleDown(bm, 700, true);

		bm = Helpers.rotateBitmap(bm, Helpers.getPhotoOrientation(selectedImagePath));

		encoded.add(Helpers.encodeTobase64(bm));

	}

	@Override
	public int getDomainId() {
		// Lets the presenter read the domain picked in the dialog.
		return domainId;
	}

	/**
	 * Uses the presenter's city list when it has one, otherwise the bundled cities array. The
	 * saved cityid (default 0) is matched against the server city ids to choose the start
	 * position; with ids [3,7,9] and a saved 7, position 1 is selected. With no match, or with the
	 * bundled array, position 0 is selected.
	 */
	private void setupSpinner() {
		ArrayAdapter<String> adapter;
		if (getOps().getCities() != null) {
			String[] cityNames = new String[getOps().getCities().size()];
			for (int i = 0; i < getOps().getCities().size(); i++) {
				cityNames[i] = getOps().getCities().get(i).getName();

			}
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, cityNames);
		} else {
			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(
					R.array.cities));

		}
		citiesSpinner.setAdapter(adapter);
		citiesSpinner.setEnabled(false);
		SharedPreferences settings = getSharedPreferences("com.ideastrom.androidapp.sfkat", MODE_PRIVATE);
		int defpos = 0;
		long defCity = settings.getLong("cityid", 0);

		if (getOps().getCities() != null)
			for (int i = 0; i < getOps().getCities().size(); i++) {
				if (defCity == getOps().getCities().get(i).getId()) {
					defpos = i;
					break;
				}

			}

		citiesSpinner.setSelection(defpos);
	}

	@Override
	public void displayTags() {

		setupSpinner();
		progress.setVisibility(View.GONE);

		TagsLayoutsIds = new ArrayList<>();
		for (int i = 0; i < getOps().getTagsList().size(); i++) {
			LinearLayout tmp = new LinearLayout(this);
			tmp.setOrientation(LinearLayout.VERTICAL);
			tmp.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			int lyoutid;
			// View.generateViewId exists only from API 17, so older devices get ids from Helpers.
			if (Build.VERSION.SDK_INT < 17) {
				lyoutid = Helpers.generateViewId();
			} else {
				lyoutid = View.generateViewId();
			}
			tmp.setId(lyoutid);
			TagsLayoutsIds.add(lyoutid);
			// This local TextView hides the title field inside the loop; the requestFocus after
			// the loop uses the field again.
			TextView title = new TextView(getActivityContext());

			title.setTextAppearance(getApplicationContext(), R.style.AppTheme_DrawerArrowToggle);
			title.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			title.setText(getOps().getTagsList().get(i)
					.getType_name());

			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources()
					.getDimension(R.dimen.text_size_app_default_minilarg));
			tmp.addView(title);
			if (getOps().getTagsList().get(i).isType_multi_selected()) {
				TableLayout tableLayout = new TableLayout(getActivityContext());

				TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams();
				tableLayout.setLayoutParams(tableLayoutParams);
				TableRow tr = new TableRow(getActivityContext());
				TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams();
				tableRowParams.setMargins(1, 1, 1, 1);
				tableRowParams.weight = 1;
				for (int j = 0; j < getOps().getTagsList().get(i)
						.getTags().size(); j++) {
					// A new row starts at each even index, so the options sit two to a row. With
					// three tags: j=0 starts row 1, j=1 closes it, and j=2 starts row 2, which is
					// added because it is the last tag.
					if (j % 2 == 0) {
						tr = new TableRow(getActivityContext());

					}
					CheckBox checkBox = new CheckBox(getActivityContext());
					checkBox.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					checkBox.setText(getOps().getTagsList().get(i)
							.getTags().get(j).getName());
					checkBox.setTextAppearance(getApplicationContext(),
							R.style.AppTheme_DrawerArrowToggle);
					// The DomainTag object rides on the view's tag, and getDealTags reads it back
					// from any checked box.
					checkBox.setTag(getOps().getTagsList().get(i)
							.getTags().get(j));
					checkBox.setLayoutDirection(LinearLayout.VERTICAL);
					checkBox.setTextAlignment(LinearLayout.TEXT_ALIGNMENT_GRAVITY);
					checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, this
							.getResources().getDimension(
									R.dimen.text_size_app_default_small));
					checkBox.setGravity(Gravity.RIGHT);

					tr.addView(checkBox, tableRowParams);

					// two tags per row; a row is added once full or at the last tag
					if (j % 2 == 1 || (j % 2 != 1)
							&& (j == getOps().getTagsList()
							.get(i).getTags().size() - 1)) {
						tableLayout.addView(tr, tableLayoutParams);

					}

				}
				tmp.addView(tableLayout);
			} else {
				ToggleButtonGroupTableLayout rg = new ToggleButtonGroupTableLayout(
						this);
				TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams();

				TableRow tr = new TableRow(this);
				TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams();
				tableRowParams.setMargins(1, 1, 1, 1);
				tableRowParams.weight = 1;
				for (int j = 0; j < getOps().getTagsList().get(i)
						.getTags().size(); j++) {

					if (j % 2 == 0) {
						tr = new TableRow(this);

					}
					RadioButton rb = new RadioButton(this);
					rb.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));

					rb.setLayoutDirection(LinearLayout.VERTICAL);
					rb.setTextAlignment(LinearLayout.TEXT_ALIGNMENT_GRAVITY);
					rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, this
							.getResources().getDimension(
									R.dimen.text_size_app_default_small));
					rb.setGravity(Gravity.RIGHT);
					rb.setText(getOps().getTagsList().get(i)
							.getTags().get(j).getName());
					// As with the checkboxes, the DomainTag is stored on the button so the chosen
					// one can be read back later.
					rb.setTag(getOps().getTagsList().get(i)
							.getTags().get(j));
					rb.setTextAppearance(getApplicationContext(),
							R.style.AppTheme_DrawerArrowToggle);

					tr.addView(rb, tableRowParams);
					if (j % 2 == 1 || (j % 2 != 1)
							&& j == getOps().getTagsList()
							.get(i).getTags().size() - 1) {
						rg.addView(tr, tableLayoutParams);
					}
				}
				// select the first option by default
				((TableRow) rg.getChildAt(0)).getChildAt(0)
						.callOnClick();

				tmp.addView(rg);
			}
			tagsLayout.addView(tmp);
		}
		title.requestFocus();

	}

	/**
	 * Reads the choices back through the ids from displayTags, using child 1's type to tell the
	 * kind of group. For a radio group every button is scanned and the last checked one wins; if
	 * none is checked, nothing is added for that type. For a checkbox table, every checked box is
	 * added in row order.
	 */
	private List<DomainTag> getDealTags() {
		List<DomainTag> result = new ArrayList<>();
		for (int i = 0; i < TagsLayoutsIds.size(); i++) {
			LinearLayout tagLayout = (LinearLayout) findViewById(TagsLayoutsIds
					.get(i));
			if (tagLayout.getChildAt(1) instanceof ToggleButtonGroupTableLayout) {
				ToggleButtonGroupTableLayout rg = (ToggleButtonGroupTableLayout) tagLayout
						.getChildAt(1);
				RadioButton rb = null;
				for (int k = 0; k < rg.getChildCount(); k++) {
					for (int j = 0; j < ((TableRow) rg
							.getChildAt(k)).getChildCount(); j++) {
						if (((RadioButton) ((TableRow) rg
								.getChildAt(k)).getChildAt(j)).isChecked())
							rb = (RadioButton) ((TableRow) rg
									.getChildAt(k)).getChildAt(j);
					}
				}

				if (rb != null)
					result.add((DomainTag) rb.getTag());

			} else {
				CheckBox c;
				for (int k = 0; k < ((TableLayout) tagLayout.getChildAt(1))
						.getChildCount(); k++) {
					for (int j = 0; j < ((TableRow) ((TableLayout) tagLayout
							.getChildAt(1)).getChildAt(k)).getChildCount(); j++) {
						c = ((CheckBox) ((TableRow) ((TableLayout) tagLayout
								.getChildAt(1)).getChildAt(k)).getChildAt(j));
						if (c.isChecked()) {
							result.add((DomainTag) c.getTag());
						}
					}
				}
			}

		}
		return result;
	}

	@Override
	public void finishActivity() {
		finish();

	}

	public void clickDone(View v) {
		// The keyboard is hidden first so validation popups and the wait dialog are not covered.
		Helpers.hideKeyboard(this, desc.getWindowToken());
		boolean valid = FormValidator.validate(this, new SimpleErrorPopupCallback(
				this, false));

		if (valid == false) {
			// On invalid input the form scrolls to the top, where the first validated fields are.
			scrollView.scrollTo(0, 0);

		} else {
			final AsyncTask task = new AsyncTask() {
				MaterialDialog dialog;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					dialog = new MaterialDialog(getActivityContext());
					dialog.setCanceledOnTouchOutside(false);
					View view = LayoutInflater.from(
							getActivityContext()).inflate(
							R.layout.progressbar_item, null);
					dialog.setView(view);
					((TextView) view.findViewById(R.id.title))
							.setText("انتظر قليلاً");
					((TextView) view.findViewById(R.id.message))
							.setText("رجاء انتظر قليلاً ريثما تتم معالجة الصور");
					dialog.show();
				}

				@Override
				protected Object doInBackground(Object[] params) {

					// Cleared first so repeated taps on done do not stack encodings from earlier
					// attempts.
					encoded.clear();
					for (Uri uri : imgsUrls)
						proccessImageUri(uri);

					return null;
				}

				@Override
				protected void onPostExecute(Object o) {
					super.onPostExecute(o);
					dialog.dismiss();

					deal.setTitle(title.getText().toString());
					deal.setDesc(desc.getText().toString());
					deal.setPrice(Float.parseFloat(price.getText().toString()));
					deal.setAddress(address.getText().toString());
					// The bundled array is indexed by city id, but the server lists its cities in
					// its own order, so the id is looked up by the chosen name.
					int city = citiesSpinner.getSelectedItemPosition();
					if (getOps().getCities() != null)
						for (Cities.City c : getOps().getCities())
							if (c.getName().equals(citiesSpinner.getSelectedItem()))
								city = c.getId();
					deal.setCity(city);
					deal.setDomain_id(domainId);
					deal.setContact_info(new OwnerContactInfo("", mobile
							.getText().toString(),
							wts.getText().toString(), viber.getText()
							.toString(), phone.getText().toString(),
							email.getText().toString()));
					deal.setIs_req(false);// setting if it is request for
					// Deal creation

					List<MyImage> images = new ArrayList<>();
					for (int i = 0; i < encoded.size(); i++) {
						// Parts are named img0, img1 and so on, in encoded order.
						images.add(new MyImage("img" + i, encoded.get(i)));
					}

					deal.setTags(getDealTags());
					// When the box is checked, the entered contact fields are saved as the new
					// defaults before sending, and the deal is flagged the same way.
					if (checkBoxDefault.isChecked()) {
						setContactDataDefault();
						deal.setMake_contact_default(true);
					} else {
						deal.setMake_contact_default(false);
					}
					// With no photos the deal is sent at once; otherwise the upload starts at
					// index 0 with an empty response list, and the deal is sent later from
					// publishUploadPhoto.
					if (images.size() == 0) {
						getOps().sendDealData(deal);
					} else {
						uploadDlg = new ProgressDialog(
								getActivityContext());
						uploadDlg.setCancelable(false);
						TextView title = new TextView(getActivityContext());
						title.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						title.layout(10, 8, 10, 8);
						title.setText("جاري ارسال الصور");
						title.setPadding(5, 3, 5, 3);
						title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								getResources()
										.getDimension(
												R.dimen.text_size_app_default_larg));
						title.setLayoutDirection(LinearLayout.VERTICAL);
						title.setTextAppearance(getApplicationContext(),
								R.style.AppTheme_DrawerArrowToggle);
						uploadDlg.setCustomTitle(title);
						uploadDlg.setMessage("الرجاء الانتظار قليلاً");
						uploadDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						uploadDlg.show();
						getOps().uploadPhotos(images, 0,
								new ArrayList<ImageUploadResponse>());

					}

					// Shown in both paths; dealSent hides it again on failure.
					progress.setVisibility(View.VISIBLE);
				}

			};
			task.execute();

		}
	}

	@Override
	public void publishUploadPhoto(List<MyImage> img, int id,
								   List<ImageUploadResponse> responses) {
		// Like onProgressUpdate
		uploadDlg.setProgress((id * 100) / img.size());
		// id equal to the photo count means every photo has a response, so the responses are
		// attached and the deal is finally sent.
		if (id == img.size()) {
			deal.setImages(responses);
			uploadDlg.dismiss();
			getOps().sendDealData(deal);

		}

	}

	/**
	 * Loads the saved owner info, overwrites its five contact fields with the form values and
	 * saves it, so init fills them in next time.
	 */
	private void setContactDataDefault() {
		OwnerContactInfo info = OwnerContactInfo
				.getSavedPreferences(getApplicationContext());
		info.setMobile_number(mobile.getText().toString());
		info.setPhone_number(phone.getText().toString());
		info.setWts_number(wts.getText().toString());
		info.setViber_number(viber.getText().toString());
		info.setEmail(email.getText().toString());
		info.saveToPreferencses(getActivityContext());

	}

	@Override
	public void startDealActivity(int dealId) {

	}

	@Override
	public void dealSent(boolean flag, int dealid) {
		if (flag) {
			Intent intent = new Intent(CreateDealActivity.this,
					DealShowActivity.class);
			intent.putExtra("deal_id", dealid);
			startActivity(intent);
			Toast.makeText(getActivityContext(),
					"تم انشاء الصفقة بنجاح", Toast.LENGTH_SHORT)
					.show();
			finishActivity();

		} else {
			progress.setVisibility(View.GONE);
			// a failed photo upload ends here too
			if (uploadDlg != null)
				uploadDlg.dismiss();
		}
	}

	/**
	 * Builds a timestamped path under the public Pictures/Sfkat folder, creating the folder first.
	 * It returns null when the folder cannot be made or when the type is not 1; the camera path
	 * then stops without launching.
	 */
	private File getOutputMediaFile(int type) {
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Sfkat");

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File mediaFile;
		if (type == 1) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".png");
		} else {
			return null;
		}
		return mediaFile;
	}

	@Override
	public int getOrientation() {
		// Returns the current configuration orientation constant for the presenter.
		return getResources().getConfiguration().orientation;
	}
}
