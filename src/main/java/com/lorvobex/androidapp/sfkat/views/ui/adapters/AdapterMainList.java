/*
 * Builds the home screen's domain sections straight into a LinearLayout rather than through an
 * adapter widget. It adds one inflated section per domain that has recent deals. Each section
 * holds the domain name, a button that opens the domain, and up to four deal cards laid out two
 * per row. Card and image sizes come from the screen width and the orientation reported by the
 * HomeOps view. Clicks on the button or on a card go to that view, and exceptions there are
 * reported to Rollbar.
 */
package com.lorvobex.androidapp.sfkat.views.ui.adapters;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvobex.androidapp.sfkat.R;
import com.lorvobex.androidapp.sfkat.model.POJOs.Deal;
import com.lorvobex.androidapp.sfkat.model.POJOs.MainDomain;
import com.lorvobex.androidapp.sfkat.presenter.HomeOps;
import com.lorvobex.androidapp.sfkat.utils.Helpers;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rollbar.android.Rollbar;

import java.text.DecimalFormat;
import java.util.List;

public class AdapterMainList {
    Context mContext;
    ImageLoader mImageLoader = null;
    List<MainDomain> mMainDomainList = null;
    HomeOps.View mhomeView;
    /**
     * This field is static, so each constructor call replaces the inflater that all instances
     * share.
     */
    private static LayoutInflater inflater = null;

    public AdapterMainList(Context con, ImageLoader imageloader, List<MainDomain> viewList, HomeOps.View view) {
        mImageLoader = imageloader;
        mMainDomainList = viewList;
        mContext = con;
        mhomeView = view;
        inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<MainDomain> getmMainDomainList() {
        return mMainDomainList;
    }

    public void setmMainDomainList(List<MainDomain> mMainDomainList) {
        this.mMainDomainList = mMainDomainList;
    }


    /**
     * Adds nothing when list is null. Domains with an empty last-deals list are skipped, so
     * sections follow the order of mMainDomainList without those domains.
     */
    public void getViews(LinearLayout list) {
        int orientation = mhomeView.getOrientation();
        View vi = null;
        if (list != null) {
            for (int i = 0; i < mMainDomainList.size(); i++) {
                if (mMainDomainList.get(i).getLast_deals().size() > 0) {
                    vi = getView(i, null, orientation);
                    list.addView(vi);
                }
            }
        }
    }


    /**
     * A new view is tagged with its position. A reused view keeps the domain index from its tag,
     * so its content is filled for that index while the "more" button still uses position.
     */
    public View getView(final int position, View convertView, int orientation) {
        View mView = convertView;
        int ViewTag = position;

        if (mView == null) {
            mView = inflater.inflate(R.layout.adapter_mainlist, null);
            mView.setTag(position);
        } else {
            ViewTag = ((Integer) mView.getTag()).intValue();
        }
        fillView(mView, ViewTag, position, orientation);
        return mView;
    }

    private void fillView(View r, int j, final int position, int orientation) {
        TextView title = (TextView) r.findViewById(R.id.txt_DomainTitle_Home); // title
        title.setText(mMainDomainList.get(j).getName());
        Button more = (Button) r.findViewById(R.id.btn_moreDomainDeals); // show more Button
        more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    mhomeView.startDomainActivity(mMainDomainList.get(position).getId(), mMainDomainList.get(position).getName());
                } catch (Exception e) {
                    Rollbar.reportException(e, "error");
                }
            }
        });
        if (mMainDomainList.get(j).getLast_deals() != null) {
            for (int i = 0; i < mMainDomainList.get(j).getLast_deals().size(); i++) {
                LinearLayout layout;
                // Deals 0 and 1 go into the first row and deals 2 and 3 into the second. The loop
                // stops at the fifth deal, so at most four cards are shown.
                if (i < 2) {
                    layout = (LinearLayout) r.findViewById(R.id.lyout_main_num1);
                } else if (i < 4) {
                    layout = (LinearLayout) r.findViewById(R.id.lyout_main_num2);
                } else {
                    break;
                }
                View itemView = inflater.inflate(R.layout.item_mainlist, null);
                DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                // Each card is half the screen width, with the width halved first in landscape,
                // and weight 1 lets two cards share a row. A 1080 px portrait width gives 540 px
                // cards, and setFields gives them a 432 px image height.
                int width = metrics.widthPixels;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    width = width / 2;
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 2, ActionBar.LayoutParams.WRAP_CONTENT, 1f);
                params.setMargins(4, 4, 4, 4);
                itemView.setLayoutParams(params);
                layout.addView(itemView);
                setFields(itemView, i, j, width);
                // An odd count leaves a row half full, so an empty TextView of card size takes the
                // second slot. With one deal it follows card 0; with three it follows card 2, the
                // only index above 1 in that case.
                if (mMainDomainList.get(j).getLast_deals().size() == 1 || (mMainDomainList.get(j).getLast_deals().size() == 3 && i > 1)) {
                    TextView tv = new TextView(mContext);
                    tv.setLayoutParams(new LinearLayout.LayoutParams(width / 2, ActionBar.LayoutParams.WRAP_CONTENT, 1f));
                    layout.addView(tv);
                }
            }
        }
    }

    private void setFields(View r, int itm, int j, int width) {
        // Fills one card from deal itm of domain j. fillView has just inflated the card, so
        // nothing left from another deal needs resetting.
        final Deal deal = mMainDomainList.get(j).getLast_deals().get(itm);
        TextView title = (TextView) r.findViewById(R.id.txt_item_title); // title
        title.setText(deal.getTitle().toString());
        TextView desc = (TextView) r.findViewById(R.id.txt_item_desc); // desc
        desc.setText(deal.getDesc());
        FrameLayout image = (FrameLayout) r.findViewById(R.id.img_item); // img
        image.setLayoutParams(new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, width * 2 / 5));
        Helpers.displayImage(deal.getDomain_id(), deal.getCover_photo().getSmall(), image);
        TextView status = (TextView) r.findViewById(R.id.txt_item_status); //status
        try {
            status.setText(deal.getRight_label());
        } catch (Exception e) {
            Rollbar.reportException(e, "warning", "no right lable");
        }
        TextView price = (TextView) r.findViewById(R.id.txt_item_price); // price
        TextView newprice = (TextView) r.findViewById(R.id.txt_item_newprice); // price
        boolean oldprice = false;
        // A null or zero old price means no discount. Otherwise the old price, e.g. 15000, shows
        // as "15,000" struck through, and newprice shows the current price with the currency
        // string.
        if (deal.getOld_price() != null && deal.getOld_price() !=0) {
            oldprice = true;
        }
        if (oldprice) {
            DecimalFormat formatter = new DecimalFormat("#,###");
            String priceText = formatter.format(deal.getOld_price());
            price.setText(priceText);
            price.setTextColor(mContext.getResources().getColor(R.color.oldprice_color));
            price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            newprice.setVisibility(View.VISIBLE);
            String newpriceText = formatter.format(deal.getPrice());
            newprice.setText(newpriceText + " " + mContext.getResources().getString(R.string.currncy_SP));
        } else {
            DecimalFormat formatter = new DecimalFormat("#,###");
            String priceText = formatter.format(deal.getPrice());
            price.setText(priceText + " " + mContext.getResources().getString(R.string.currncy_SP));
        }


        // Tapping the card opens that deal; a failure is reported to Rollbar as critical.
        r.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    mhomeView.startDealActivity(deal.getId());
                } catch (Exception e) {
                    Rollbar.reportException(e, "critical");
                }
            }
        });
    }
}
