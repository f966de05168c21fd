/*
 * Plays an animated GIF from a byte array by decoding it into a Movie and redrawing it
 * continuously. The frame time is taken from uptime since the first draw. If decoding throws,
 * movie stays null and onDraw draws nothing. getMovieWidth and getMovieHeight need a decoded
 * movie.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

public final class GifView extends View{
    private Movie movie;
    private long startTime;

    public GifView(Context context, byte[] gif) {
        super(context);
        try {
        movie = Movie.decodeByteArray(gif, 0, gif.length);
        } catch (Exception e) {
			e.printStackTrace();
		}
    }

    public final int getMovieHeight() {
        return movie.height();
    }

    public final int getMovieWidth() {
        return movie.width();
    }


    @Override
	protected final void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
        long curTime = SystemClock.uptimeMillis();
        int duration = 0;
        if (startTime == 0) {
            startTime = curTime;
        }
        if (movie != null) {

            duration = movie.duration();
            // A zero duration is treated as 1000 ms so the modulo below cannot divide by zero. For
            // example, with a duration of 800 ms and 2000 ms elapsed, the frame at 400 ms is
            // shown.
            if (duration == 0) {
                duration = 1000;
            }
            int relTime = (int) ((curTime - startTime) % duration);

            movie.setTime(relTime);
            // The offsets are the view size minus the movie size, which aligns the movie to the
            // view's bottom-right corner.
            movie.draw(canvas, getWidth() - movie.width(), getHeight() - movie.height());
            // Invalidating from onDraw schedules the next frame, so the animation loops for as
            // long as the view is drawn.
            invalidate();
        }
    }
}
