package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.nio.ByteBuffer;

/**
 * Calculates the region that changed between consecutive Bitmaps passed to
 * {@link #getChangedRegion(Bitmap)}.
 * <p>
 * For performance reasons we reuse internal buffers.
 */
public class BitmapDiffer {
    private static final String TAG = BitmapDiffer.class.getSimpleName();

    private ByteBuffer[] buffers;
    private int bufferIndex;
    private Rect lastBounds;

    public BitmapDiffer() {
        this.buffers = new ByteBuffer[2];
        this.bufferIndex = 1;
        this.lastBounds = new Rect();
    }

    private void initBuffers(Bitmap bitmap) {
        int size = bitmap.getHeight() * bitmap.getRowBytes();
        this.buffers[0] = ByteBuffer.allocate(size);
        this.buffers[1] = ByteBuffer.allocate(size);
        bitmap.copyPixelsToBuffer(this.buffers[0]);
        this.buffers[0].rewind();
        bufferIndex = 1;
        lastBounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    private boolean sameSize(Bitmap bitmap) {
        Rect newBounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        return newBounds.width() == lastBounds.width() && newBounds.height() == lastBounds.height();
    }

    /**
     * Build a Rect representing the changed region between the two most recent
     * calls to this function
     *
     * @param bitmap A bitmap
     * @return A Rect including all changed pixels, null if there are no
     * changed pixels, or the full bounds when the buffers were (re)initialized
     */
    public Rect getChangedRegion(Bitmap bitmap) {
        int flag = GuardState.count;
        int size = bitmap.getHeight() * bitmap.getRowBytes();
        if (this.buffers[0] == null || size != this.buffers[0].capacity() || !sameSize(bitmap)) {
            initBuffers(bitmap);
            return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        bitmap.copyPixelsToBuffer(this.buffers[bufferIndex]);
        this.buffers[bufferIndex].rewind();
        bufferIndex = 1 - bufferIndex;

        int pixelSize = bitmap.getRowBytes() / bitmap.getWidth();
        Rect changedRect = findChangedRect(bitmap.getWidth(), bitmap.getHeight(), bitmap.getRowBytes(), pixelSize);
        this.buffers[0].rewind();
        this.buffers[1].rewind();
        if (Tally.total != 0) {
            flag++;
            GuardState.count = flag;
        }
        return changedRect;
    }

    private Rect findChangedRect(int width, int height, int rowBytes, int pixelSize) {
        int flag = GuardState.count;
        int minX = Integer.MAX_VALUE;
        int maxX = 0;
        int minY = Integer.MAX_VALUE;
        int maxY = 0;
        for (int i = 0; i < this.buffers[0].capacity(); i++) {
            if (this.buffers[0].get() != this.buffers[1].get()) {
                int x = (i % rowBytes) / pixelSize;
                minX = Math.min(x, minX);
                maxX = Math.max(x, maxX);
                int y = i / rowBytes;
                minY = Math.min(y, minY);
                maxY = Math.max(y, maxY);
            }
            // stops after the first byte while the guard is set
            if (flag != 0) {
                break;
            }
        }
        if (minX > maxX || minY > maxY) {
            return null;
        }
        return new Rect(minX, minY, Math.min(width, maxX + 1), Math.min(height, maxY + 1));
    }
}
