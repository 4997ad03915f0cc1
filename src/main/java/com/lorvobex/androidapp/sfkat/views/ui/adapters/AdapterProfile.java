/*
 * Shows a profile as a scrolling list: a header at position 0 with the profile's photo, name, bio
 * and rank, followed by one row per deal. The deals are the profile's offers and then its
 * requests, copied into mDealsList by setmProfile, and every row position is shifted by one to
 * skip the header. Taps on a row, the contact button and the deals button are passed to the
 * ProfileOps.View callbacks. Network state is read once when the adapter is built and decides
 * where row images are loaded from.
 */
package com.lorvobex.androidapp.sfkat.views.ui.adapters;

import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvobex.androidapp.sfkat.R;
import com.lorvobex.androidapp.sfkat.model.POJOs.Deal;
import com.lorvobex.androidapp.sfkat.model.POJOs.Profile;
import com.lorvobex.androidapp.sfkat.presenter.ProfileOps;
import com.lorvobex.androidapp.sfkat.utils.Helpers;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.pkmmte.view.CircularImageView;
import com.rollbar.android.Rollbar;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AdapterProfile extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Only position 0 is the header; every other position is a deal row.
	 */
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	Profile mProfile = null;
	List<Deal> mDealsList = null;
	ProfileOps.View mView;
	/**
	 * Read only in the two-argument constructor and never refreshed, so the image source chosen
	 * for rows stays the same for the adapter's lifetime.
	 */
	boolean connectedToInternet;

    public AdapterProfile() {
        mProfile = new Profile();
    }

    public AdapterProfile(Profile prfile, ProfileOps.View mView) {
        this.mProfile = prfile;
		mDealsList = new ArrayList<>();
		this.mView = mView;
		connectedToInternet = Helpers.isNetworkConnected(mView.getActivityContext());
    }

	public Profile getmProfile() {
		return mProfile;
	}

	/**
	 * Offers are added before requests, and the list is not cleared first, so any deals already in
	 * it stay ahead of the new ones.
	 */
	public void setmProfile(Profile mProfile) {
		this.mProfile = mProfile;
		this.mDealsList.addAll(mProfile.getOffers());
		this.mDealsList.addAll(mProfile.getRequests());
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;
		// viewType comes from getItemViewType, so it is always one of the two constants unless
		// that method changes.
		if (viewType == TYPE_ITEM) {
			v= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mainlist, parent, false);
			// These values are raw pixels, not dp.
			v.setPadding(5, 5, 5, 5);
			v.setOnClickListener(new View.OnClickListener() {
									 @Override
									 public void onClick(View v) {
										 // open the deal of the row that was clicked
										 int position = ((RecyclerView) parent).getChildAdapterPosition(v);
										 // A row that is being removed or animated can report
										 // NO_POSITION (-1), and getItem(-1) would read index -2
										 // and throw.
										 if (position != RecyclerView.NO_POSITION)
											 mView.startDealActivity(getItem(position).getId());
									 }
							 });
			holder = new RowViewHolder(v);
		} else if (viewType == TYPE_HEADER) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_header, parent, false);
			holder = new ProfilePhotoViewHolder(v);
		} else {
			throw new RuntimeException("there is no type that matches the type "
				+ viewType + " + make sure your using types correctly");
		}


		return holder;
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //Controlling the content of each view
		if (holder instanceof RowViewHolder) {
			Deal deal = getItem(position);
			RowViewHolder myRowHolder = (RowViewHolder) holder;
			myRowHolder.title.setText(deal.getTitle());
			myRowHolder.desc.setText(deal.getDesc());
			// If reading the right label throws, the error is reported as a warning and the status
			// view keeps whatever text it had before.
			try {
				myRowHolder.status.setText(deal.getRight_label());
			} catch (Exception e) {
				Rollbar.reportException(e, "warning", "no right label");
			}
			// With an old price, the old price is struck through in the old-price colour and the
			// current price is shown beside it. For example, 12500 is formatted as "12,500". Only
			// the new price gets the currency suffix in this branch.
			if(deal.getOld_price() != null && deal.getOld_price() != 0) {
				DecimalFormat formatter = new DecimalFormat("#,###");
				String priceText = formatter.format(deal.getOld_price());
				myRowHolder.price.setText(priceText);
				myRowHolder.price.setTextColor(mView.getActivityContext().getResources().getColor(R.color.oldprice_color));
				myRowHolder.price.setPaintFlags(myRowHolder.price.getPaintFlags() |   Paint.STRIKE_THRU_TEXT_FLAG);

				myRowHolder.newprice.setVisibility(View.VISIBLE);
				String newpriceText = formatter.format(deal.getPrice());
				myRowHolder.newprice.setText(newpriceText + " " + mView.getActivityContext().getResources().getString(R.string.currncy_SP));

			} else {
				DecimalFormat formatter = new DecimalFormat("#,###");
				String priceText = formatter.format(deal.getPrice());
				myRowHolder.price.setText(priceText  + " " + mView.getActivityContext().getResources().getString(R.string.currncy_SP));
				// a recycled row may still show another deal's old price
				myRowHolder.price.setTextColor(mView.getActivityContext().getResources().getColor(R.color.dealprice));
				// The strike flag is cleared bit by bit, so the other paint flags are kept.
				myRowHolder.price.setPaintFlags(myRowHolder.price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				myRowHolder.newprice.setVisibility(View.GONE);
			}

			// The image height is two fifths of the width. A 1080 px portrait screen gives 432 px,
			// while landscape halves the width to 540 and gives 216.
			DisplayMetrics dm = mView.getActivityContext().getResources().getDisplayMetrics();
			int width = dm.widthPixels;
			if (mView.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
				width = width/2;
			LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					width * 2 / 5);
			myRowHolder.imgView.setLayoutParams(rl);
			// Online, the image loads from its URL. Offline, a disk-cached copy is tried first,
			// then the deal domain's drawable.
			if (connectedToInternet)
				Helpers.displayImage(deal.getDomain_id(), deal.getCover_photo().getSmall(), myRowHolder.imgView);
			else {
				File f = DiskCacheUtils.findInCache(deal.getCover_photo().getSmall(), Helpers.imageLoader.getDiskCache());
				if (f != null)
					Helpers.displayImage(deal.getDomain_id(), Uri.fromFile(f).toString(), myRowHolder.imgView);
				else {
					String resourceURI = "drawable://" + Helpers.getDomainPhotoId(deal.getDomain_id());
					Helpers.displayImage(deal.getDomain_id(), resourceURI, myRowHolder.imgView);
				}
			}

			// Any status other than exactly "available" shows the Sold label. The else branch
			// hides it again on recycled rows.
			if (!deal.getStatus().equals("available")) {
				myRowHolder.Sold.setVisibility(View.VISIBLE);
			} else {
				myRowHolder.Sold.setVisibility(View.GONE);
			}
		} else {
			ProfilePhotoViewHolder myRowHolder = (ProfilePhotoViewHolder) holder;
			myRowHolder.name.setText(mProfile.getName());
			myRowHolder.bio.setText(mProfile.getBio());
			Helpers.imageLoader.displayImage(mProfile.getPhoto_url(), myRowHolder.image);
			// The rank is concatenated into a String because setText(int) would treat the number
			// as a string resource id.
			myRowHolder.rank.setText("" + mProfile.getRank());

			// The listeners are set again on every bind, so they always use the current mProfile.
			myRowHolder.contact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mView.showContactDialog();
				}
			});

			myRowHolder.deals.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mView.startProfileDealsActivity(mProfile.getProfile_id());
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		// The extra 1 is the header row, so an empty deal list still shows the header. A null
		// profile shows nothing.
		return mProfile != null ? (mDealsList.size() + 1) : 0;

	}

	@Override
	public int getItemViewType(int position) {
		return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
	}


	private boolean isPositionHeader(int position) {
		return position == 0;
	}

	/**
	 * Subtracting one skips the header, so position 1 maps to the first offer at index 0.
	 */
	private Deal getItem(int position) {
		return mDealsList.get(position - 1);
	}

    /**
     * Looks up the row's views once when the holder is created, so binding does not search the
     * view tree again.
     */
    public static class RowViewHolder extends RecyclerView.ViewHolder{

        TextView title;
        TextView desc;
        FrameLayout imgView;
        TextView status;
        TextView price;
        TextView newprice;
        TextView Sold;
        public RowViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.txt_item_title);
            desc = (TextView) itemView.findViewById(R.id.txt_item_desc);
            imgView = (FrameLayout) itemView.findViewById(R.id.img_item);
			status = (TextView) itemView.findViewById(R.id.txt_item_status);
			price = (TextView) itemView.findViewById(R.id.txt_item_price);
			newprice = (TextView) itemView.findViewById(R.id.txt_item_newprice);
			Sold = (TextView) itemView.findViewById(R.id.txt_item_sold);

        }
    }

	/**
	 * Holds the header views. Its buttons get their listeners in onBindViewHolder, not here.
	 */
	public static class ProfilePhotoViewHolder extends RecyclerView.ViewHolder {
		CircularImageView image;
		Button rank;
        TextView name;
        TextView bio;
        Button deals;
        Button contact;

        public ProfilePhotoViewHolder(View v) {
            super(v);
			image = (CircularImageView) v.findViewById(R.id.img_contact);
            rank = (Button) v.findViewById(R.id.txt_rank);
            name = (TextView) v.findViewById(R.id.tv_profile_name);
            bio = (TextView) v.findViewById(R.id.tv_profile_bio);
            contact = (Button) v.findViewById(R.id.btn_contact);
            deals = (Button) v.findViewById(R.id.btn_deals);

        }
    }

}
