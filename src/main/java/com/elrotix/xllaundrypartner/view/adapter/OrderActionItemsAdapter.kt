/*
 * Renders a flat list of cart items in a RecyclerView, inflating one row layout per item and
 * filling its title plus a single line that joins the item's count, the currency and the price.
 */
package com.elrotix.xllaundrypartner.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elrotix.xllaundrypartner.R
import com.elrotix.xllaundrypartner.repository.response.OrderActionApiResponse

class OrderActionItemsAdapter(
    var jobDetailsItemesArray: List<OrderActionApiResponse.Payload.CartInfo.Item>,
    var defaultCurrency: String
) : RecyclerView.Adapter<OrderActionItemsAdapter.ServiceViewHolder>() {
    /**
     * Set from the parent in onCreateViewHolder; because it is lateinit, reading it before the
     * first view holder is created throws.
     */
    lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceViewHolder {
        context = parent.context
        return ServiceViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.listrow_item_job_details_items,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return jobDetailsItemesArray.size
    }

    override fun onBindViewHolder(holder: ServiceViewHolder, position: Int) {
        holder.tvTitle.text = jobDetailsItemesArray.get(position).title
        // Builds text such as count 2, currency USD and price 15 giving "2x USD 15"; the price is
        // inserted in its own string form, with no number formatting.
        holder.tvItemCountPrice.text =
            "${jobDetailsItemesArray.get(position).itemCount}x $defaultCurrency ${
                jobDetailsItemesArray.get(position).price
            }"
    }


    /**
     * Looks up both text views once per inflated row, so each later bind reuses them instead of
     * searching the view tree again.
     */
    class ServiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvItemCountPrice: TextView = itemView.findViewById(R.id.tvItemCountPrice)
        var tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
    }
}
