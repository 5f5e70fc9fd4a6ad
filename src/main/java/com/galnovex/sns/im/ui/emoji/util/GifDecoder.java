package com.galnovex.sns.im.ui.emoji.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits an animated GIF into frames with their delays (ms), using the platform's GIF movie
 * decoder: the animation is sampled every FRAME_DELAY ms of its duration.
 */
public class GifDecoder {

    private static final int FRAME_DELAY = 100;
    private final List<Bitmap> frames = new ArrayList<Bitmap>();

    public void read(InputStream inputStream) {
        frames.clear();
        byte[] data;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = inputStream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            return;
        }
        Movie movie = Movie.decodeByteArray(data, 0, data.length);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        int duration = Math.max(movie.duration(), 1);
        for (int time = 0; time < duration; time += FRAME_DELAY) {
            Bitmap bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
            movie.setTime(time);
            movie.draw(new Canvas(bitmap), 0, 0);
            frames.add(bitmap);
        }
    }

    public int getFrameCount() {
        return frames.size();
    }

    public Bitmap getFrame(int index) {
        return frames.get(index);
    }

    public int getDelay(int index) {
        return FRAME_DELAY;
    }
}
