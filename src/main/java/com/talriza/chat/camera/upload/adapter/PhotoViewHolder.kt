/*
 * Holds the single image view for a photo row of SelectedPhotoAdapter.
 */
package com.talriza.chat.camera.upload.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.talriza.chat.R

class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageView: ImageView = itemView.findViewById(R.id.iv)

}
