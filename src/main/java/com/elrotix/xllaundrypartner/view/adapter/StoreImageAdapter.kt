/*
 * Shows each string in the list as an image thumbnail loaded by Glide and reports a tapped item's
 * string and position to the listener registered with setOnClick. updateList swaps in a new list
 * and redraws every row. The listener must be set before the first tap.
 */
package com.elrotix.xllaundrypartner.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.NonNull
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.elrotix.xllaundrypartner.R
import com.elrotix.xllaundrypartner.repository.RepoModel

class StoreImageAdapter(
    var arraylist: ArrayList<String>
) : RecyclerView.Adapter<StoreImageAdapter.ViewHolder>() {

    lateinit var repo: RepoModel
    lateinit var listner: imageOnClick
    lateinit var context: Context
    interface imageOnClick {
        fun getItemUri(uri: String, position: Int)
    }
    @NonNull
    override fun onCreateViewHolder(@NonNull parent: ViewGroup, viewType: Int): ViewHolder {

        val v: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_store_image, parent, false)
        // Kept for onBindViewHolder, which reads the thumbnail size from its resources.
        context = parent.context
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Glide decodes to a square of the _85sdp dimension, with the float pixel value truncated
        // by toInt.
        Glide.with(holder.ivImage.context)
            .load(arraylist[position])
            .apply(RequestOptions().override(context.resources.getDimension(R.dimen._85sdp).toInt(), context.resources.getDimension(R.dimen._85sdp).toInt()))
            .into(holder.ivImage)

        // The position is captured at bind time and indexes arraylist when tapped.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                listner.getItemUri(arraylist[position], position)
            }

        })
    }

    override fun getItemCount(): Int {
        return arraylist.size
    }

    //implement our listener here
    fun setOnClick(listner: imageOnClick) {
        this.listner = listner
    }

    /**
     * Replaces the list reference rather than copying it, then rebinds all rows.
     */
    fun updateList(list: ArrayList<String>) {

        arraylist = list
        notifyDataSetChanged()

    }

    class ViewHolder(@NonNull itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val ivImage: ImageView = itemView.findViewById(R.id.ivImage)
    }


}
