/*
 * Keeps AViewPager's selectedPos and prevPos in step with the adapter: a newly selected page is
 * committed only if the adapter's nativeChange agrees, and once scrolling goes idle the adapter
 * receives nativeOnSize with the last two positions.
 */
package oz.viewer.ui.main;

import android.support.v4.view.ViewPager;

class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final AViewPager pager;

    PageChangeListener(AViewPager _pager) {
        pager = _pager;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE && pager.isChange) {
            ((ViewPagerAdapter) pager.getAdapter()).nativeOnSize(pager.prevPos, pager.selectedPos);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (pager.selectedPos != position) {
            // Example: on page 2 a swipe to 3 calls nativeChange(3, 2); if it returns true,
            // prevPos becomes 2 and selectedPos 3, and the idle state then reports nativeOnSize(2,
            // 3).
            boolean change = ((ViewPagerAdapter) pager.getAdapter()).nativeChange(position, pager.selectedPos);
            if (change) {
                pager.prevPos = pager.selectedPos;
                pager.selectedPos = position;
            } else {
                // Snaps back to the old page; the onPageSelected call this triggers sees the same
                // position and does nothing.
                pager.setCurrentItem(pager.selectedPos);
            }
            pager.isChange = true;
        }
    }

}
