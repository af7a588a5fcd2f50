/*
 * Shows cart sections, one row per section, each with a title and a nested RecyclerView. On every
 * bind, that nested list gets a new OrderActionItemsAdapter built from the section's items and the
 * shared currency. The row view is inflated from one layout, and the section-level data is read
 * from arrayList by position each time.
 */
package com.elrotix.xllaundrypartner.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elrotix.xllaundrypartner.R
import com.elrotix.xllaundrypartner.model.JobDetailsSubModel
import com.elrotix.xllaundrypartner.repository.response.OrderActionApiResponse

class OrderActionMainAdapter(
    var arrayList: ArrayList<OrderActionApiResponse.Payload.CartInfo>,
    var defaultCurrency: String
) : RecyclerView.Adapter<OrderActionMainAdapter.ServiceViewHolder>() {

    lateinit var context: Context
    /**
     * Holds the callback passed to setJobDetailsModelOnClick; since it is lateinit, reading it
     * before that call throws.
     */
    lateinit var listner: jobDetailsModelOnClick

   var JobDetailsSubArray: ArrayList<JobDetailsSubModel> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceViewHolder {
        context = parent.context

        // Clears the list and adds one entry each time a row view is created, so it holds exactly
        // one entry however many rows are inflated.
        setDataJobDetailsSubArray()

        return ServiceViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.listrow_item_job_details_main,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun onBindViewHolder(holder: ServiceViewHolder, position: Int) {

        holder.tvTitle.text = arrayList.get(position).title


        // A new child adapter is created on each bind, so a recycled row drops the previous
        // section's items and shows only those of the section now at this position.
        val jobDetailsSubAdapter =
            OrderActionItemsAdapter(arrayList.get(position).items, defaultCurrency)
        holder.rvJobDetailsItems.adapter = jobDetailsSubAdapter
    }

    fun setJobDetailsModelOnClick(listner: jobDetailsModelOnClick) {
        this.listner = listner
    }


    private fun setDataJobDetailsSubArray() {
        JobDetailsSubArray.clear()
        JobDetailsSubArray.add(JobDetailsSubModel("Men"))
    }


    class ServiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        var rvJobDetailsItems: RecyclerView = itemView.findViewById(R.id.rvJobDetailsItems)


    }


    /**
     * Callback contract that passes the row's view holder together with its adapter position.
     */
    interface jobDetailsModelOnClick {
        fun onJobDetailsSelected(view: ServiceViewHolder, position: Int)
    }


}
