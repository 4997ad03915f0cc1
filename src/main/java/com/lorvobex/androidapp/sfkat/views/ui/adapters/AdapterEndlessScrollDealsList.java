/*
 * Binds a list of deals to a RecyclerView grid, where a null entry stands for a loading row with
 * an indeterminate progress bar. The list is handed out by reference through getmDomainDealsList,
 * so callers add and remove entries directly and then call the notify methods. Each deal row shows
 * its title, description, label, formatted prices, a Sold label and a cover image sized from the
 * screen width. Clicks go back through ContextView.startDealActivity. Whether images come from the
 * network or from the disk cache is decided once, when the adapter is built.
 */
package com.lorvobex.androidapp.sfkat.views.ui.adapters;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvobex.androidapp.sfkat.R;
import com.lorvobex.androidapp.sfkat.common.ContextView;
import com.lorvobex.androidapp.sfkat.model.POJOs.Deal;
import com.lorvobex.androidapp.sfkat.utils.Helpers;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.rollbar.android.Rollbar;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AdapterEndlessScrollDealsList
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type of the loading row. A deal row's type is its position, which is never negative, so
     * -1 cannot collide with it.
     */
    public static final int Progress = -1;

    List<Deal> mDealsList = null;
    ContextView mView;
    /**
     * Network state is read once in the constructor and is not updated if the connection changes
     * later.
     */
    boolean connectedToInternet;

    /**
     * Only creates an empty list; mView stays null and connectedToInternet stays false, so images
     * would take the offline path.
     */
    public AdapterEndlessScrollDealsList() {
        mDealsList = new ArrayList<Deal>();
    }

    public AdapterEndlessScrollDealsList(List<Deal> dealsList, ContextView view) {
        mDealsList = dealsList;
        mView = view;
        connectedToInternet = Helpers.isNetworkConnected(view.getActivityContext());
    }

    public List<Deal> getmDomainDealsList() {
        return mDealsList;
    }

    public void setmDomainDealsList(List<Deal> mDealsList) {
        this.mDealsList = mDealsList;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Because getItemViewType returns the position for deal rows, viewType here is the row's
        // index. Any value above -1 inflates a deal row whose click looks up mDealsList at that
        // index when tapped, and -1 inflates the loading row.
        if (viewType > Progress) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_mainlist, parent, false);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mView.startDealActivity(mDealsList.get(viewType).getId());
                }
            });
            holder = new RowViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_mediator, parent, false);
            holder = new ProgressViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RowViewHolder) {
            final RowViewHolder myRowHolder = (RowViewHolder) holder;
            final Deal deal = mDealsList.get(position);
            myRowHolder.title.setText(deal.getTitle());
            myRowHolder.desc.setText(deal.getDesc());      //Bind the data to the ViewHolder
            try {
                myRowHolder.status.setText(deal.getRight_label());
            }catch (Exception e) {
                Rollbar.reportException(e, "warning", "no right label");
            }
            // A null or zero old price means no discount. With an old price of 15000 and a price
            // of 12000, price shows "15,000" struck through in the old-price color, and newprice
            // shows "12,000" followed by the currency string.
            if (deal.getOld_price() != null && deal.getOld_price() !=0) {
                DecimalFormat formatter = new DecimalFormat("#,###");
                String priceText = formatter.format(deal.getOld_price());
                myRowHolder.price.setText(priceText);
                myRowHolder.price.setTextColor(mView.getActivityContext().getResources().getColor(R.color.oldprice_color));
                myRowHolder.price.setPaintFlags(myRowHolder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                myRowHolder.newprice.setVisibility(View.VISIBLE);
                String newpriceText = formatter.format(deal.getPrice());
                myRowHolder.newprice.setText(newpriceText + " " + mView.getActivityContext().getResources().getString(R.string.currncy_SP));

            } else {
                // Without a discount only price is shown; for example, 12000 becomes "12,000" plus
                // the currency string.
                DecimalFormat formatter = new DecimalFormat("#,###");
                String priceText = formatter.format(deal.getPrice());
                myRowHolder.price.setText(priceText + " " + mView.getActivityContext().getResources().getString(R.string.currncy_SP));
                // a reused holder may still show another deal's old price
                myRowHolder.price.setTextColor(mView.getActivityContext().getResources().getColor(R.color.dealprice));
                myRowHolder.price.setPaintFlags(myRowHolder.price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                myRowHolder.newprice.setVisibility(View.GONE);
            }

            // The image height is two fifths of the screen width, and in landscape that width is
            // halved first. A 1080 px width gives 432 px; a 1920 px landscape width gives 960 px,
            // then 384 px.
            DisplayMetrics metrics = mView.getActivityContext().getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            if (mView.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                width = width / 2;
            }
            myRowHolder.imgView.setLayoutParams(new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, width * 2 / 5));
            if (connectedToInternet) {
                Helpers.displayImage(deal.getDomain_id(), deal.getCover_photo().getSmall(), myRowHolder.imgView);
            } else {
                File f = DiskCacheUtils.findInCache(deal.getCover_photo().getSmall(), Helpers.imageLoader.getDiskCache());
                if (f != null) {
                    Helpers.displayImage(deal.getDomain_id(), Uri.fromFile(f).toString(), myRowHolder.imgView);
                } else {
                    String resourceURI = "drawable://" + Helpers.getDomainPhotoId(deal.getDomain_id());
                    Helpers.displayImage(deal.getDomain_id(), resourceURI, myRowHolder.imgView);
                }
            }

            // Any status other than "available" shows the Sold label; "available" hides it.
            if (!deal.getStatus().equals("available")) {
                myRowHolder.Sold.setVisibility(View.VISIBLE);
            } else {
                myRowHolder.Sold.setVisibility(View.GONE);
            }
        } else {
            ProgressViewHolder holder1 = (ProgressViewHolder) holder;
            // The loading row has no data to bind; it only needs its progress bar set to
            // indeterminate.
            holder1.progressBar.setIndeterminate(true);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return (null != mDealsList ? mDealsList.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading row, and any other entry uses its position as its type. As a
        // result, RecyclerView recycles a deal holder only for that same position, which keeps the
        // index captured by its click listener correct.
        if (mDealsList.get(position) == null) {
            return Progress;
        } else {
            return position;
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBarScrollMore);
        }
    }


    public static class RowViewHolder extends RecyclerView.ViewHolder {
        /**
         * The row's views are looked up once here, so binding does not search the layout again.
         */
        TextView title, desc, status, price, newprice, Sold;
        FrameLayout imgView;

        public RowViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.txt_item_title); // title
            desc = (TextView) itemView.findViewById(R.id.txt_item_desc); // desc
            imgView = (FrameLayout) itemView.findViewById(R.id.img_item); // img
            status = (TextView) itemView.findViewById(R.id.txt_item_status); //status
            price = (TextView) itemView.findViewById(R.id.txt_item_price); // price
            newprice = (TextView) itemView.findViewById(R.id.txt_item_newprice); // price
            Sold = (TextView) itemView.findViewById(R.id.txt_item_sold); // Sold

        }
    }
}
