/*
 * Supplies a list widget with one row per Domain, showing the domain's name, description and deal
 * count. The list is held by reference and can be swapped through setDrawerList.
 */
package com.lorvobex.androidapp.sfkat.views.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvobex.androidapp.sfkat.R;
import com.lorvobex.androidapp.sfkat.model.POJOs.Domain;

import java.util.List;

public class AdapterDrawerList extends BaseAdapter {
    Context mContext;
    List<Domain> mList;
    /**
     * This field is static, so each constructor call replaces the inflater that all instances
     * share.
     */
    private static LayoutInflater inflater = null;

    public AdapterDrawerList(Context con, List<Domain> viewList) {
        mList = viewList;
        mContext = con;
        inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<Domain> getDrawerList() {
        return mList;
    }

    public void setDrawerList(List<Domain> mList) {
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position; getdomainId returns the domain's own id for that same
        // position.
        return position;
    }

    public long getdomainId(int position) {
        return mList.get(position).getId();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View mview = convertView;
        if (mview == null) {
            // A row is inflated only when no recycled view is passed in. Every field is rewritten
            // each time, so a reused row shows no stale text.
            mview = inflater.inflate(R.layout.item_drawerlist, null);
        }
        TextView title = (TextView) mview.findViewById(R.id.txt_Drawer_DomainTitle); // title
        title.setText(mList.get(position).getName());
        TextView desc = (TextView) mview.findViewById(R.id.txt_Drawer_DomainDesc); // desc
        desc.setText(mList.get(position).getDesc());
        TextView count= (TextView) mview.findViewById(R.id.txt_Drawer_DomainCount); // count
        // The count is wrapped in spaces and parentheses; for example, 12 deals shows " (12) ".
        count.setText(" (" + mList.get(position).getDeals_count() + ") ");
        return mview;
    }
}
