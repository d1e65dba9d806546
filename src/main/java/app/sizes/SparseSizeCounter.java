/*
 * Sums the per-size counts of the first SparseIntArray in an array into a total and two threshold
 * buckets. It returns them as a Totals value, which subtract can difference against another
 * Totals.
 */
package app.sizes;

import android.util.SparseIntArray;

public class SparseSizeCounter {

    public static Totals computeTotals(SparseIntArray[] totalInNPackets) {
        // Only element 0 is read. A null array gives all-zero totals, and a non-null array must
        // have at least one element.
        final SparseIntArray arr = totalInNPackets == null ? null : totalInNPackets[0];

        int total = 0, over700 = 0, over16 = 0;
        if (arr != null) {
            for (int i = 0; i < arr.size(); i++) {
                int key = arr.keyAt(i);
                int value = arr.valueAt(i);

                total += value;
                // Both thresholds are strict: entries {10:3, 100:2, 700:4, 800:1} give total 10,
                // over16 7 and over700 1.
                if (key > 700) {
                    over700 += value;
                }
                if (key > 16) {
                    over16 += value;
                }
            }
        }

        return new Totals(total, over16, over700);
    }

    public static class Totals {
        int total, over16, over700;

        public Totals(int total, int over16, int over700) {
            this.total = total;
            this.over16 = over16;
            this.over700 = over700;
        }

        public Totals subtract(Totals beam) {
            // Each field is subtracted on its own with no clamping, so any bucket can go negative.
            return new Totals(total - beam.getTotal(), over16 - beam.getOver16(), over700 - beam.getOver700());
        }

        public int getOver700() {
            return over700;
        }

        public int getOver16() {
            return over16;
        }

        public int getTotal() {
            return total;
        }
    }
}
