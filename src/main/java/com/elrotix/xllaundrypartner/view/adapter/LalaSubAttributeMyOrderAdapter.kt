/*
 * Binds order sub-attributes to rows that show each item's title and a formatted price. The
 * constructor's list is held by reference: updateList empties and refills that same list and then
 * redraws every row, so the caller's list changes too.
 */
package com.elrotix.xllaundrypartner.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elrotix.xllaundrypartner.R
import com.elrotix.xllaundrypartner.repository.response.OrdersApiResponse

import java.util.Locale

class LalaSubAttributeMyOrderAdapter(
        var arrayList: ArrayList<OrdersApiResponse.Payload.CartInfo.Attribute.SubAttribute>,
        var currancy: String,
        var isDelete:Boolean
) : RecyclerView.Adapter<LalaSubAttributeMyOrderAdapter.LalaSubAttributeOrderViewHolder>() {

    lateinit var context: Context
    lateinit var listener: OnSelectSubAttribute

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LalaSubAttributeOrderViewHolder {
        // This is set each time a row view is created, so context can be read only after the first
        // row exists.
        context = parent.context
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.listrow_yourbag_laundry_sub_attribute_item, parent, false)
        return LalaSubAttributeOrderViewHolder(view)
    }

    override fun getItemCount(): Int = arrayList.size

    override fun onBindViewHolder(holder: LalaSubAttributeOrderViewHolder, position: Int) {
        holder.tvTitle.text = "${arrayList[position].title}"
        // The title match ignores case, and only this item shows quantity times unit price.
        if (arrayList[position].title.equals("Air Dry/per item",true)){
            // With qty 2, currency "$" and price 3.5, this gives " 2x$3.50", keeping the leading
            // space.
            holder.tvPrice.text=" ${arrayList[position].qty}x${currancy}${String.format(Locale.US,"%.2f",arrayList[position].price)}"
        }
        else{
            // Locale.US keeps a dot as the decimal separator on any device locale, for example "$
            // 3.50".
            holder.tvPrice.text="${currancy} ${String.format(Locale.US,"%.2f",arrayList[position].price)}"
        }

    }

    fun setSubAttributeClickEvent(listener: OnSelectSubAttribute) {
        this.listener = listener
    }

    class LalaSubAttributeOrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        var tvPrice: TextView = itemView.findViewById(R.id.tvPrice)
    }

    /**
     * Passing arrayList itself would clear it before the copy, leaving no rows.
     */
    fun updateList(attributes: List<OrdersApiResponse.Payload.CartInfo.Attribute.SubAttribute>) {
        arrayList.clear()
        arrayList.addAll(attributes)
        notifyDataSetChanged()
    }


    interface OnSelectSubAttribute {
        fun getSubAttributeClickEventAt(innerPosition: Int)
    }
}
