/*
 * Each URL from the extra becomes one page of a ViewPager: the adapter inflates an ImageView for a
 * position only when the pager asks for it, hands the URL to the shared image loader, and removes
 * the view again when the pager drops that page. The starting page is set only after the adapter
 * is attached.
 */
package com.lorvobex.androidapp.sfkat.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lorvobex.androidapp.sfkat.R;
import com.lorvobex.androidapp.sfkat.utils.Helpers;

/**
 * Full-screen pager of a deal's photos: the "pager_urls" extra, starting at "pager_position".
 */
public class ImagePagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_pager);
        final String[] imageUrls = getIntent().getStringArrayExtra("pager_urls");
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // A missing extra gives null, so the pager shows no pages instead of failing.
                return imageUrls == null ? 0 : imageUrls.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = (ImageView) getLayoutInflater()
                        .inflate(R.layout.item_image_pager, container, false);
                // The view is attached and returned at once, and the loader fills it with the
                // image later.
                Helpers.imageLoader.displayImage(imageUrls[position], imageView, Helpers.imageoptions);
                container.addView(imageView);
                // The view itself is the page key, which isViewFromObject matches by identity.
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // This undoes the addView in instantiateItem for pages the pager no longer keeps.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // With no extra the pager opens on the first page, and ViewPager clamps an index past the
        // end to the last page.
        pager.setCurrentItem(getIntent().getIntExtra("pager_position", 0));
    }
}
