package app.lifecycle.log

import android.os.Bundle
import android.os.Parcel

object BundleSizer {

    /**
     * The parcel is recycled even if writing throws.
     */
    fun parcelSize(bundle: Bundle): Int {
        val p = Parcel.obtain()
        try {
            p.writeBundle(bundle)
            return p.dataSize()
        } finally {
            p.recycle()
        }
    }

    // measures each entry by removing it and checking how much the parcelled bundle shrinks
    fun buildSizeTree(bundle: Bundle): SizeTree {
        // Keys come from the copy, because removing entries while iterating the bundle's own key
        // set would break the loop.
        val subTrees = ArrayList<SizeTree>(bundle.size())
        val backupBundle = Bundle(bundle)
        try {
            // Example: the bundle parcels to 100 bytes and removing "a" leaves 60, so "a" gets 40.
            // Removing "b" next leaves 45, so "b" gets 15.
            var prevSize = parcelSize(bundle)
            for (key in backupBundle.keySet()) {
                bundle.remove(key) // remove a key-value pair
                val size = parcelSize(bundle) // see how much smaller the bundle became
                subTrees.add(SizeTree(key, prevSize - size, listOf())) // and that's the size of the serialized value
                prevSize = size
            }
        } finally {
            // The restore runs in finally, so the caller's bundle is refilled even if parcelling
            // throws. The total is measured after restoring.
            bundle.putAll(backupBundle) // restore the removed items
        }
        val name = "Bundle" + System.identityHashCode(bundle)
        return SizeTree(name, parcelSize(bundle), subTrees)
    }
}
