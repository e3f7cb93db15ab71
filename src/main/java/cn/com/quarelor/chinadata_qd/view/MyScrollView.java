/*
 * A horizontal pager that interprets touches itself. A mainly upward swipe toggles a settings
 * popup. A horizontal swipe of more than 100 px scrolls one page forward or back, and anything
 * shorter snaps back. Page positions are multiples of a step of 0.87 view widths plus
 * MainActivity.index, and mPageActive holds the current page number.
 */
package cn.com.quarelor.chinadata_qd.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;

import cn.com.quarelor.chinadata_qd.MainActivity;
import cn.com.quarelor.chinadata_qd.R;
import cn.com.quarelor.chinadata_qd.dialog.SettingPopup;

public class MyScrollView extends HorizontalScrollView {

	private View inner;

	private float x1, x2, y1, y2, tempX, tempY;

	private Rect normal = new Rect();

	/**
	 * Page number that the step is multiplied by to get the scroll target.
	 */
	private int mPageActive = 0;

	private boolean isMoving = true;

	private GestureDetector mGestureDetector;

	private MotionEvent firstMotionEvent;

	private int index;

	private int SWIPE_MIN_DISTANCE;

	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(new MySimpleOnGestureListener());
	}

	@Override
	protected void onFinishInflate() {
		// inner is set only when a child exists; animation and isNeedMove read it without a null
		// check.
		if (getChildCount() > 0) {
			inner = getChildAt(0);
		}
		System.out.println("getChildCount():" + getChildCount());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		SWIPE_MIN_DISTANCE = this.getWidth() / 2;
		
		final int action = ev.getAction();
		boolean consumed = true;
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			
			x1 = ev.getX();
			y1 = ev.getY();
			tempX = x1;
			tempY = y1;
			break;

		case MotionEvent.ACTION_MOVE:

			// isMoving is true only until the first MOVE after an UP. So tempX/tempY hold the
			// first move position (the down position until a move comes), and distances on UP are
			// measured from there.
			if (isMoving) {
				firstMotionEvent = ev;
				tempX = firstMotionEvent.getX();
				tempY = firstMotionEvent.getY();
			}

			isMoving = false;
			break;
			
		case MotionEvent.ACTION_UP:

			isMoving = true;
			x2 = ev.getX();
			y2 = ev.getY();
			
			int distanceX = (int) (x2 - tempX);
			int distanceY = (int) (y2 - tempY);

			// For example, moving from (300,800) to (320,500) gives dX 20 and dY -300, which is
			// mainly upward, so the popup is toggled and no paging happens.
			if (distanceY < 0 && (Math.abs(distanceX) < Math.abs(distanceY))) {

				show();
				return true;
			} else if (distanceX < 0) {
				if (Math.abs(distanceX) > 100) {
					next();
				} else {
					current();
				}
			} else {
				if (Math.abs(distanceX) > 100) {
					previous();
				} else {
					current();
				}
			}
			return true;

		// Any other action, such as a second finger or a cancel, snaps to the current page.
		default:
			current();
			return true;
		}
		// Only DOWN and MOVE reach here, so the base class still scrolls the content during the
		// drag before UP snaps it.
		consumed = super.onTouchEvent(ev);

		return consumed;
	}

	public void previous() {

		index = MainActivity.index;
		// On the first page it counts from 1, so the scroll and mPageActive both stay at 0.
		mPageActive = (mPageActive > 0) ? mPageActive : 1;
		int pageWidth = getWidth();
		// For example, width 1000 and index 20 give a step of int(870+20) = 890; from page 2 this
		// scrolls to 890 and the page becomes 1.
		int prePage = (mPageActive - 1) * (int) (pageWidth * 0.87 + index);
		--mPageActive;
		smoothScrollTo(prePage, 0);
	}

	public void next() {

		index = MainActivity.index;
		int pageWidth = getWidth();
		int nextPage = (mPageActive + 1) * (int) (pageWidth * 0.87 + index);
		// It advances only when the target is within one view width of the current scroll. For
		// example, at scrollX 1500 the page-3 target 2670 is 1170 away, more than 1000, so it
		// stays where it is.
		if (nextPage - this.getScrollX() <= pageWidth) {
			smoothScrollTo(nextPage, 0);
			++mPageActive;
		} else {
			smoothScrollTo(this.getScrollX(), 0);
		}
	}

	public void current() {

		index = MainActivity.index;
		int pageWidth = getWidth();
		int currentPage = mPageActive * (int) (pageWidth * 0.87 + index);
		smoothScrollTo(currentPage, 0);
	}

	private SettingPopup settingPopup;

	public void show() {

		// The first call builds and shows the popup. A call while one is held dismisses it and
		// clears the field.
		if (settingPopup == null) {
			View view = LayoutInflater.from(this.getContext()).inflate(
					R.layout.setting_dialog, null);
			settingPopup = new SettingPopup(this.getContext(), view,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			settingPopup.setAnimationStyle(R.style.AnimPop);

			// A freshly built popup is not showing, so this first branch is the one taken.
			if (!settingPopup.isShowing()) {
				settingPopup.showAtLocation(MyScrollView.this, Gravity.BOTTOM
						| Gravity.CENTER, 0, 0);
			} else {
				settingPopup.dismiss();
			}

			// Any dismissal clears the field, so the next upward swipe builds a new popup.
			settingPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					settingPopup.dismiss();
					settingPopup = null;
				}
			});
		} else {
			settingPopup.dismiss();
			settingPopup = null;
		}
	}

	public void animation() {

		// It slides inner from its current top to normal.top over 200 ms and lays it out at
		// normal. Emptying normal afterwards makes isNeedAnimation false.
		TranslateAnimation ta = new TranslateAnimation(0, 0, inner.getTop(),
				normal.top);
		ta.setDuration(200);
		inner.startAnimation(ta);

		inner.layout(normal.left, normal.top, normal.right, normal.bottom);

		normal.setEmpty();
	}

	public boolean isNeedAnimation() {
		return !normal.isEmpty();
	}

	public boolean isNeedMove() {

		// offset is the largest scroll, so the result is true exactly at either end of the
		// content.
		int offset = inner.getMeasuredWidth() - getWidth();
		int scrollx = getScrollX();

		if (scrollx == 0 || scrollx == offset) {
			return true;
		}
		return false;
	}

	private class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (e1 == null || e2 == null)
				return false;

			// A leftward fling of more than 100 px at over 200 px per second goes to the next
			// page, and a rightward one goes to the previous page.
			if (e1.getX() - e2.getX() > 100
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// 向左滑动
				next();
				return true;
			} else if (e2.getX() - e1.getX() > 100
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// 向右滑动
				previous();
				return true;
			}
			return false;
		}
	}
}
