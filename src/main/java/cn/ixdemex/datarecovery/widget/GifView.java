/*
 * View that decodes a fixed raw resource as a Movie and plays it as a looping animation by
 * redrawing itself every frame.
 */
package cn.ixdemex.datarecovery.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import cn.ixdemex.datarecovery.R;

public class GifView extends View {

	private Movie movie;
	private long startTime;

	@SuppressLint("ResourceType")
	public GifView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		InputStream gif = getResources().openRawResource(R.drawable.ico_color);
		movie = Movie.decodeStream(gif);
		try {
			gif.close();
		} catch (IOException ignored) {
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long currTime = SystemClock.uptimeMillis();
		// The first draw fixes the start time, and later draws take the elapsed time modulo the
		// duration; e.g. 2500 ms elapsed on a 1000 ms movie shows frame time 500.
		if (startTime == 0) {
			startTime = currTime;
		}

		if (movie != null) {
			int duration = movie.duration();
			int relativeTime = (int) ((currTime - startTime) % duration);
			movie.setTime(relativeTime);
			movie.draw(canvas, 0, 0);
			// invalidate schedules the next draw, which keeps the animation running while a movie
			// is loaded.
			invalidate();
		}
		super.onDraw(canvas);
	}

}
