package com.shuyu.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Stand-in for the wave view library's wave (not served by any registry): draws the recorder's
 * samples as bars, redrawing while started and not paused.
 */
public class AudioWaveView extends View {
    private final ArrayList<Short> recList = new ArrayList<>();
    private final Paint paint = new Paint();
    private boolean running;
    private boolean pause;

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x1E, 0x6F, 0xD9));
    }

    public ArrayList<Short> getRecList() {
        return recList;
    }

    public void startView() {
        running = true;
        invalidate();
    }

    public void stopView() {
        running = false;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float middle = getHeight() / 2f;
        for (int x = 0; x < recList.size() && x < getWidth(); x++) {
            float half = Math.abs(recList.get(x)) * middle / Short.MAX_VALUE;
            canvas.drawLine(x, middle - half, x, middle + half, paint);
        }
        if (running && !pause) {
            postInvalidateDelayed(50);
        }
    }
}
