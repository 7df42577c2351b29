/*
 * Pages through tutorial images: each entry in images is a drawable resource id, and each page
 * inflates tutorial_item, shows that image and adds itself to the container. The inflated view is
 * returned as the page key, so isViewFromObject compares identity. destroyItem casts that key to
 * LinearLayout, so tutorial_item's root has to be a LinearLayout.
 */
package com.elsaza.leconnect.mobile.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elsaza.leconnect.mobile.R;

import java.util.List;

public class TutorialPagerAdapter extends PagerAdapter {
    // Declare Variables
    private Context context;
    /**
     * Drawable resource ids, one per page; the page count equals its size.
     */
    private List<Integer> images;
    private LayoutInflater inflater;

    public TutorialPagerAdapter(Context context, List<Integer> images) {
        this.context = context;
        this.images = images;

    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.tutorial_item, container,
                false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.tutorial_image);
        imageView.setImageResource(images.get(position));
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);

    }
}
