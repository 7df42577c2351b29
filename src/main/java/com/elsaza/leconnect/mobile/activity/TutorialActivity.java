/*
 * Runs a five-page image tutorial in a ViewPager, with five indicator dots and a cancel button
 * that shows only on the last page. PAGE_IMAGES is copied into a list for TutorialPagerAdapter,
 * and a page-change listener calls updateIndicators on page selection and on every scroll frame.
 * updateIndicators selects one dot and toggles cancel, and cancel closes the activity.
 */
package com.elsaza.leconnect.mobile.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.adapter.TutorialPagerAdapter;
import com.elsaza.leconnect.mobile.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class TutorialActivity extends AppCompatActivity {

    /**
     * The order of entries sets the page order. There are five entries, matching the five
     * indicator views and the five cases in updateIndicators.
     */
    private static final int[] PAGE_IMAGES = {R.drawable.ieconnect_preview_page_1, R.drawable.ieconnect_preview_page_2, R.drawable.ieconnect_preview_page_3, R.drawable.ieconnect_preview_page_4, R.drawable.ieconnect_preview_page_5};
    ViewPager viewPager;
    TutorialPagerAdapter pagerAdapter;
    private ImageView indicator1;
    private ImageView indicator2;
    private ImageView indicator3;
    private ImageView indicator4;
    private ImageView indicator5;
    private ImageView cancelButton;

    /**
     * Each case selects exactly one dot and deselects the other four. Position 4 also makes cancel
     * visible, and positions 0 to 3 hide it again. A position outside 0 to 4 matches no case and
     * leaves every view unchanged.
     */
    void updateIndicators(int position) {
        switch (position) {
            case 0:
                indicator1.setSelected(true);
                indicator2.setSelected(false);
                indicator3.setSelected(false);
                indicator4.setSelected(false);
                indicator5.setSelected(false);
                cancelButton.setVisibility(View.GONE);
                break;
            case 1:
                indicator1.setSelected(false);
                indicator2.setSelected(true);
                indicator3.setSelected(false);
                indicator4.setSelected(false);
                indicator5.setSelected(false);
                cancelButton.setVisibility(View.GONE);
                break;
            case 2:
                indicator1.setSelected(false);
                indicator2.setSelected(false);
                indicator3.setSelected(true);
                indicator4.setSelected(false);
                indicator5.setSelected(false);
                cancelButton.setVisibility(View.GONE);
                break;
            case 3:
                indicator1.setSelected(false);
                indicator2.setSelected(false);
                indicator3.setSelected(false);
                indicator4.setSelected(true);
                indicator5.setSelected(false);
                cancelButton.setVisibility(View.GONE);
                break;
            case 4:
                indicator1.setSelected(false);
                indicator2.setSelected(false);
                indicator3.setSelected(false);
                indicator4.setSelected(false);
                indicator5.setSelected(true);
                cancelButton.setVisibility(View.VISIBLE);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        indicator1 = (ImageView) findViewById(R.id.tutorial_1);
        indicator2 = (ImageView) findViewById(R.id.tutorial_2);
        indicator3 = (ImageView) findViewById(R.id.tutorial_3);
        indicator4 = (ImageView) findViewById(R.id.tutorial_4);
        indicator5 = (ImageView) findViewById(R.id.tutorial_5);
        cancelButton = (ImageView) findViewById(R.id.cancel);

        // The adapter takes a List<Integer>, so each int is boxed one by one; Arrays.asList on an
        // int[] would give a list holding the array itself.
        List<Integer> imageList = new ArrayList<>();
        for (int imageRes : PAGE_IMAGES) {
            imageList.add(imageRes);
        }

        pagerAdapter = new TutorialPagerAdapter(this, imageList);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                DebugLog.info("TutorialActivity", "onPageSelected =" + position);
                updateIndicators(position);

            }

            // The position passed here is the leftmost page on screen. While dragging from the
            // last page back toward page 3, the position is already 3, so cancel hides before the
            // swipe settles. This callback also logs on every frame.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                DebugLog.info("TutorialActivity", "onPageScrolled =" + position);
                updateIndicators(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                DebugLog.info("TutorialActivity", "onPageScrollStateChanged ");
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes the tutorial without setting a result.
                finish();
            }
        });

    }


}
