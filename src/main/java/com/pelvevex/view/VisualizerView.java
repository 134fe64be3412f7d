/*
 * Draws a waveform line across the view from the byte samples passed to updateVisualizer. Each
 * call stores the array and schedules a redraw; nothing is drawn until samples have arrived.
 */
package com.pelvevex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.pelvevex.toeictest.R;

public class VisualizerView extends View {
    /**
     * Last sample array received; it is kept by reference, not copied.
     */
    private byte[] mBytes;
    /**
     * Line endpoints, four floats (x1, y1, x2, y2) for each pair of neighbouring samples.
     */
    private float[] mPoints;
    private Rect mRect = new Rect();

    private Paint mForePaint = new Paint();

    public VisualizerView(Context context) {
        super(context);
        init();
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mBytes = null;
        mForePaint.setStrokeWidth(1.5f);
        mForePaint.setAntiAlias(true);
        mForePaint.setColor(Color.parseColor(getResources().getString(R.color.white)));
    }

    /**
     * Call on the UI thread, since invalidate is used to request the redraw.
     */
    public void updateVisualizer(byte[] bytes) {
        mBytes = bytes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBytes == null) {
            return;
        }

        // The point buffer is reused across frames and grows only when a longer sample arrives.
        // Only the entries of the current sample are drawn.
        if (mPoints == null || mPoints.length < mBytes.length * 4) {
            mPoints = new float[mBytes.length * 4];
        }

        mRect.set(0, 0, getWidth(), getHeight());

        for (int i = 0; i < mBytes.length - 1; i++) {
            // Samples are spread evenly from x = 0 to the full width using integer division.
            mPoints[i * 4] = mRect.width() * i / (mBytes.length - 1);
            // Adding 128 and casting back to byte flips the sign bit. With height 200, a sample of
            // 0 becomes -128 and maps to y = 100 - 100 = 0, and a sample of -1 becomes 127 and
            // maps to y = 100 + 12700 / 128 = 199.
            mPoints[i * 4 + 1] = mRect.height() / 2
                    + ((byte) (mBytes[i] + 128)) * (mRect.height() / 2) / 128;
            mPoints[i * 4 + 2] = mRect.width() * (i + 1) / (mBytes.length - 1);
            mPoints[i * 4 + 3] = mRect.height() / 2
                    + ((byte) (mBytes[i + 1] + 128)) * (mRect.height() / 2) / 128;
        }

        // One segment is drawn per neighbouring pair, so a single sample produces no line.
        canvas.drawLines(mPoints, 0, (mBytes.length - 1) * 4, mForePaint);
    }
}
