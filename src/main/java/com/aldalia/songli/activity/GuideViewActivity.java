/*
 * Shows a three-page swipeable guide of centred text built from PAGES, with a start button that
 * appears only on the last page. In this class, the button is the only path that clears the
 * first-run flag on MyApp. It then opens MainActivity and finishes, so Back does not return to the
 * guide. The header bar is turned off, and initView sets the layout and wires the pager and
 * button.
 */
package com.aldalia.songli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.aldalia.songli.R;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;

/**
 * First-run guide pages. Leaving them ends the first-run flag and opens MainActivity.
 */
public class GuideViewActivity extends BaseActivity {

    /**
     * Holds one page per entry; the page count, the page text and the last-page test all read this
     * array, so adding an entry adds a page.
     */
    private static final String[] PAGES = {"挑选心仪的礼物", "输入手机号即可送礼", "收到的礼物可领取或提现"};

    private ViewPager mViewPager;
    private Button btnStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler.sendEmptyMessage(0);
    }

    @Override
    protected boolean isShowHeaderView() {
        return false;
    }

    @Override
    public void initHeaderView() {

    }

    @Override
    public void initView() {
        setContentView(R.layout.guide_activity);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        btnStart = (Button) findViewById(R.id.btn_start);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so comparing identities
                // is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(GuideViewActivity.this);
                page.setGravity(Gravity.CENTER);
                page.setTextSize(22);
                page.setText(PAGES[position]);
                // The view is added to the container here and removed in destroyItem, as ViewPager
                // expects from these two methods.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The button is visible only at index PAGES.length - 1, which is 2 with three
                // pages; this callback fires only when the page changes, so the first page keeps
                // whatever visibility the layout sets.
                btnStart.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyApp) getApplication()).setGuideView(false);
                startActivity(new Intent(GuideViewActivity.this, MainActivity.class));
                // Finishing takes the guide off the back stack after MainActivity is started.
                finish();
            }
        });
    }

    @Override
    public void loadData() {

    }

    @Override
    public void setData() {

    }
}
