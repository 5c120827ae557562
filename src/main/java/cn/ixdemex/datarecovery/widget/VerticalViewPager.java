/*
 * ViewPager turned on its side: touch events have their x and y swapped before the stock
 * horizontal logic sees them, and a page transformer cancels the horizontal offset and moves pages
 * vertically instead.
 */
package cn.ixdemex.datarecovery.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VerticalViewPager extends ViewPager {
	public VerticalViewPager(Context context) {
		this(context, null);
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public boolean canScrollVertically(int direction) {
		// Vertical scrollability is answered with the pager's own horizontal check, since the
		// paging logic still runs horizontally.
		return super.canScrollHorizontally(direction);
	}

	private void init() {
		setPageTransformer(true, new VerticalPageTransformer());
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = super.onInterceptTouchEvent(convertEvent(ev));
		// Swapping twice restores the original coordinates, so the event goes back unchanged to
		// any later handler.
		convertEvent(ev);
		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean touchEvent = super.onTouchEvent(convertEvent(ev));
		convertEvent(ev);
		return touchEvent;
	}

	private MotionEvent convertEvent(MotionEvent swappedEvent) {
		float width = getWidth();
		float height = getHeight();
		// Coordinates are scaled as well as swapped so they span the other axis; on a 1080 by 1920
		// view, a touch at (0, 960) becomes (540, 0).
		float swappedX = swappedEvent.getY() / height * width;
		float swappedY = swappedEvent.getX() / width * height;
		swappedEvent.setLocation(swappedX, swappedY);
		return swappedEvent;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		return false;
	}

	private static final class VerticalPageTransformer implements ViewPager.PageTransformer {

		@Override
		public void transformPage(View view, float position) {
			int width = view.getWidth();
			int height = view.getHeight();

			if (position < -1) { // [-infinity,-1)
				view.setAlpha(0);

			} else if (position <= 1) { // [-1,1]
				view.setAlpha(1);
				// Cancels the horizontal slide that ViewPager applies and replaces it with a
				// vertical one; e.g. position 0.5 on an 800 px tall page moves it down 400 px.
				view.setTranslationX(width * -position);
				float yPosition = position * height;
				view.setTranslationY(yPosition);
			} else { // (1,+infinity]
				view.setAlpha(0);
			}
		}
	}
}
