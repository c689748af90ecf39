// Stand-in for ViewPagerIndicator (served only as an apklib): the page-change listener the app extends.
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

public abstract class a_2 implements ViewPager.OnPageChangeListener {
}
