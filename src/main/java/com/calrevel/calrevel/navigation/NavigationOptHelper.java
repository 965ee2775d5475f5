/*
 * Keeps the navigation state shared across the tab bar. A single instance is created lazily, and
 * its mCurrentIndex is the selected tab, written by NavigationFragment and by each NavigationJump.
 * It also defines the four tab indexes and the tab names, maps a name to its normal or focused
 * icon, and builds the four buttons in index order, so list position, view id and index all
 * coincide.
 */
package com.calrevel.calrevel.navigation;

import android.content.Context;

import com.calrevel.calrevel.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationOptHelper {


    public static final int NAVIGATION_INDEX_0 = 0;
    public static final int NAVIGATION_INDEX_1 = 1;
    public static final int NAVIGATION_INDEX_2 = 2;
    public static final int NAVIGATION_INDEX_3 = 3;

    public int mCurrentIndex;

    private static NavigationOptHelper s_navigationOptHelper;

    public NavigationOptHelper() {
        // Tab 0 stays selected until something else writes the index.
        mCurrentIndex = 0;
    }


    /**
     * tag is compared with equals, so it must not be null. Any tag other than the home, category,
     * service and personal names, TABBAR_NAME_MALL included, gets the home normal icon.
     */
    public static int getDrawableId(String tag, boolean isNormal) {
        int drawableId = R.drawable.main_bottom_tab_home_normal;

        if (tag.equals(TABBAR_NAME_HOME)) {
            drawableId = isNormal ? R.drawable.main_bottom_tab_home_normal : R.drawable.main_bottom_tab_home_focus;
        } else if (tag.equals(TABBAR_NAME_CATEGORY)) {
            //分类
            drawableId = isNormal ? R.drawable.main_bottom_tab_category_normal : R.drawable.main_bottom_tab_category_focus;
        } else if (tag.equals(TABBAR_NAME_SERVICE)) {
            //服务
            drawableId = isNormal ? R.drawable.main_bottom_tab_service_normal : R.drawable.main_bottom_tab_service_focus;
        } else if (tag.equals(TABBAR_NAME_PERSONAL)) {
            //我的
            drawableId = isNormal ? R.drawable.main_bottom_tab_personal_normal : R.drawable.main_bottom_tab_personal_focus;
        }

        return drawableId;
    }

    public static final String TABBAR_NAME_HOME = "首页";
    public static final String TABBAR_NAME_MALL = "商城";
    public static final String TABBAR_NAME_CATEGORY = "分类";
    public static final String TABBAR_NAME_SERVICE = "服务";
    public static final String TABBAR_NAME_PERSONAL = "我的";

    public static NavigationOptHelper getInstance() {
        // Created on the first call and returned unchanged afterwards.
        if (s_navigationOptHelper == null) {
            s_navigationOptHelper = new NavigationOptHelper();
        }
        return s_navigationOptHelper;
    }

    public List<NavigationButton> createNavigationButtons(Context context) {
        // Each call creates new button views, and with them new NavigationJump instances, which
        // layoutButtons then swaps into the RadioGroup.
        List<NavigationButton> navigationButtons = new ArrayList<NavigationButton>();

        // 首页
        NavigationButton homeBtn = new NavigationButton(context, NAVIGATION_INDEX_0, TABBAR_NAME_HOME, R.drawable.main_bottom_tab_home_normal, R.drawable.main_bottom_tab_home_focus);
        navigationButtons.add(homeBtn);

        // 商城
        NavigationButton cateBtn = new NavigationButton(context, NAVIGATION_INDEX_1, TABBAR_NAME_MALL, R.drawable.main_bottom_tab_category_normal, R.drawable.main_bottom_tab_category_focus);
        navigationButtons.add(cateBtn);

        // 服务
        NavigationButton totalServiceBtn = new NavigationButton(context, NAVIGATION_INDEX_2, TABBAR_NAME_SERVICE, R.drawable.main_bottom_tab_service_normal, R.drawable.main_bottom_tab_service_focus);
        navigationButtons.add(totalServiceBtn);

        // 我的
        NavigationButton bestSellerBtn = new NavigationButton(context, NAVIGATION_INDEX_3, TABBAR_NAME_PERSONAL, R.drawable.main_bottom_tab_personal_normal, R.drawable.main_bottom_tab_personal_focus);
        navigationButtons.add(bestSellerBtn);


        return navigationButtons;
    }

}
