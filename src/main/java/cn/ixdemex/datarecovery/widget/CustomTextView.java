/*
 * Text view that shifts its drawing up by the gap between the font's top and ascent, so glyphs sit
 * closer to the view's top edge.
 */
package cn.ixdemex.datarecovery.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomTextView extends AppCompatTextView {
	private boolean adjustBaseline = true;
	private Paint.FontMetricsInt fontMetrics;

	public CustomTextView(Context context) {
		super(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adjustBaseline) {
			// Metrics are read from the view's paint on the first draw and reused afterwards; e.g.
			// a top of -30 and an ascent of -26 translate the canvas by -4 pixels.
			if (fontMetrics == null) {
				fontMetrics = new Paint.FontMetricsInt();
				getPaint().getFontMetricsInt(fontMetrics);
			}
			canvas.translate(0, fontMetrics.top - fontMetrics.ascent);
		}

		super.onDraw(canvas);
	}
}
