/*
 * Builds its whole UI in code on each onCreateView. A MediaStore query fills a list of file paths,
 * and a Send label sits above a four-column grid. The grid's adapter toggles paths in the picked
 * list, and Send hands that list back. Send sets the activity result, then posts 2 to the
 * ImageSelectViewModel scoped to the activity.
 */
package mediaselect

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import imageselect.ImageSelectViewModel
import java.io.File

/**
 * The chat's picture picker in IMMediaSelectUI: the device's pictures (newest first) in a grid, up to
 * maxCount picked with a tap (a picked one is framed), and "Send", which returns their paths to the
 * chat as the "_data_image" list and closes the page (2 on the page's ImageSelectViewModel).
 */
class ImMediaSelectFragment : Fragment() {

    companion object {
        fun newInstance(mediaType: Int, maxCount: Int): ImMediaSelectFragment {
            val fragment = ImMediaSelectFragment()
            fragment.arguments = Bundle().apply {
                putInt("_media_type", mediaType)
                putInt("_media_max_count", maxCount)
            }
            return fragment
        }
    }

    /**
     * Holds the picked paths in tap order. Because it is a field, picks outlive a rebuild of the
     * view for as long as the fragment lives.
     */
    private val picked = ArrayList<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // Missing arguments give a maximum of 1. A maximum of 0 lets nothing be picked, because
        // picked.size < 0 never holds.
        val maxCount = arguments?.getInt("_media_max_count", 1) ?: 1
        val paths = ArrayList<String>()
        // Sorting by DATE_ADDED descending puts the newest picture first. use closes the cursor,
        // and a null cursor leaves paths empty and the grid blank.
        context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA),
            null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")?.use { cursor ->
            while (cursor.moveToNext()) {
                // Rows whose DATA is null or no longer a regular file are skipped, so only files
                // present at load time appear.
                cursor.getString(0)?.takeIf { File(it).isFile }?.let { paths.add(it) }
            }
        }
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        val send = TextView(context)
        send.text = "Send"
        send.gravity = Gravity.END
        send.setPadding(32, 32, 32, 32)
        send.setOnClickListener {
            // Send does nothing while no picture is picked.
            if (picked.isNotEmpty()) {
                // Sends a copy, so later taps cannot change the list already returned.
                requireActivity().setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra("_data_image", ArrayList(picked)))
                // The view model comes from the activity, so it is the instance shared across that
                // activity.
                ViewModelProvider(requireActivity()).get(ImageSelectViewModel::class.java).setIntValue(2)
            }
        }
        root.addView(send)
        val grid = RecyclerView(context)
        grid.layoutManager = GridLayoutManager(context, 4)
        grid.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val image = ImageView(parent.context)
                // The cell side is a quarter of the grid's width at creation time. The 6-pixel
                // padding leaves a ring where the background shows.
                image.layoutParams = ViewGroup.LayoutParams(parent.width / 4, parent.width / 4)
                image.scaleType = ImageView.ScaleType.CENTER_CROP
                image.setPadding(6, 6, 6, 6)
                return object : RecyclerView.ViewHolder(image) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val path = paths[position]
                val image = holder.itemView as ImageView
                // A blue background shows only in the padding ring, which frames a picked cell.
                // Rebinding refreshes the frame.
                image.setBackgroundColor(if (path in picked) Color.BLUE else Color.TRANSPARENT)
                Glide.with(image).load(File(path)).into(image)
                image.setOnClickListener {
                    // Tapping a picked path unpicks it. An unpicked path is added only while fewer
                    // than maxCount are picked, so with maxCount 3 a fourth new tap is ignored.
                    if (path in picked) picked.remove(path) else if (picked.size < maxCount) picked.add(path)
                    // Redraws just this cell so its frame matches the picked list.
                    notifyItemChanged(holder.adapterPosition)
                }
            }

            override fun getItemCount(): Int = paths.size
        }
        root.addView(grid, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return root
    }
}
