package app.image2;

import android.graphics.Bitmap;

/**
 * Stack blur of a bitmap: each pixel becomes a weighted average of its neighbours within radius,
 * the weights falling off linearly (a horizontal pass, then a vertical one).
 */
public final class StackBlur {

    private StackBlur() {
    }

    /**
     * Blurs sentBitmap with the given radius. With canReuseInBitmap the given bitmap is blurred in
     * place (it must be mutable), else a copy is. A radius below 1 returns the bitmap unblurred.
     */
    public static Bitmap blurBitmap(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig(), true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        int[] r = new int[w * h];
        int[] g = new int[w * h];
        int[] b = new int[w * h];
        int[] a = new int[w * h];
        for (int i = 0; i < pix.length; i++) {
            a[i] = (pix[i] >>> 24) & 0xff;
            r[i] = (pix[i] >> 16) & 0xff;
            g[i] = (pix[i] >> 8) & 0xff;
            b[i] = pix[i] & 0xff;
        }
        // Weight of offset k is radius + 1 - |k|, so the weights sum to (radius + 1)^2.
        int div = (radius + 1) * (radius + 1);
        int[][] channels = {a, r, g, b};
        int[] line = new int[Math.max(w, h)];
        for (int[] c : channels) {
            for (int y = 0; y < h; y++) {
                blurLine(c, y * w, 1, w, radius, div, line);
            }
            for (int x = 0; x < w; x++) {
                blurLine(c, x, w, h, radius, div, line);
            }
        }
        for (int i = 0; i < pix.length; i++) {
            pix[i] = (a[i] << 24) | (r[i] << 16) | (g[i] << 8) | b[i];
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs one row or column of a channel: count values from start, step apart. Edge pixels are
     * repeated beyond the ends. The sums are kept running: sumIn holds the rising half of the
     * window, sumOut the falling half.
     */
    private static void blurLine(int[] c, int start, int step, int count, int radius, int div, int[] line) {
        for (int i = 0; i < count; i++) {
            line[i] = c[start + i * step];
        }
        int last = count - 1;
        long sum = 0;
        long sumIn = 0;
        long sumOut = 0;
        for (int k = -radius; k <= radius; k++) {
            int v = line[Math.min(last, Math.max(0, k))];
            sum += (long) v * (radius + 1 - Math.abs(k));
            if (k <= 0) {
                sumOut += v;
            } else {
                sumIn += v;
            }
        }
        for (int i = 0; i < count; i++) {
            c[start + i * step] = (int) (sum / div);
            // Move the window one to the right: the left half loses a weight each, the right half
            // gains one, the value leaving drops out and the value entering joins.
            int entering = line[Math.min(last, i + 1 + radius)];
            int centre = line[Math.min(last, i + 1)];
            sum += sumIn + entering - sumOut;
            sumOut += centre - line[Math.min(last, Math.max(0, i - radius))];
            sumIn += entering - centre;
        }
    }
}
