/*
 * Edit text that keeps the caret pinned to the end of the text and ignores a touch-down that
 * arrives within 500 ms of the previous one.
 */
package cn.ixdemex.datarecovery.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyEditText extends AppCompatEditText {
	private long lastTouchTime = 0;

	public MyEditText(Context context) {
		super(context);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		//不允许定位光标
		super.onSelectionChanged(selStart, selEnd);
		// Any new selection is replaced by a caret at the end of the text.
		setSelection(getText().length());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			long currentTimeMillis = System.currentTimeMillis();
			// Each down updates the timestamp even when it is consumed, so taps at 1000, 1300 and
			// 1600 ms are all swallowed after the first; the window is measured from the last tap.
			if (currentTimeMillis - lastTouchTime < 500) {
				lastTouchTime = currentTimeMillis;
				return true;
			} else {
				lastTouchTime = currentTimeMillis;
			}
		}

		return super.onTouchEvent(event);
	}
}
