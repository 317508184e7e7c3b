package com.fm1031.app.util;

import android.view.View;

import com.fm1031.app.widget.ViewPager;

/**
 * 图片浏览翻页的景深效果：左滑出的页照常平移，右边进来的页淡入并从 75% 放大到原大小，像从后面
 * 浮上来。UrlPicBrowser 通过 ViewPager.setPageTransformer(true, ...) 使用。
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.75f;

	/**
	 * position：当前页为 0，右边一页为 1，左边一页为 -1，滑动时在其间连续变化。
	 */
	@Override
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();

		if (position < -1) { // [-Infinity,-1) 已完全移出左边
			view.setAlpha(0);
		} else if (position <= 0) { // [-1,0] 向左滑出的页：默认平移
			view.setAlpha(1);
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);
		} else if (position <= 1) { // (0,1] 右边进来的页：淡入，抵消平移，逐渐放大
			view.setAlpha(1 - position);
			// Cancels the pager's own slide, so the incoming page stays in place while it fades in
			// and grows.
			view.setTranslationX(pageWidth * -position);
			// For example, position 0.5 gives 0.75 + 0.25 * 0.5 = 0.875.
			float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);
		} else { // (1,+Infinity] 已完全在右边之外
			view.setAlpha(0);
		}
	}
}
