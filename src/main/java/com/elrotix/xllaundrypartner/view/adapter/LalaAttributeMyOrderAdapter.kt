/*
 * Lists a cart entry's attributes, each row showing its title above a nested
 * LalaSubAttributeMyOrderAdapter built on every bind from that attribute's subAttributes with the
 * shared currency. The list is replaced in place through updateList, which redraws every row.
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

class LalaAttributeMyOrderAdapter(
    var arrayList: MutableList<OrdersApiResponse.Payload.CartInfo.Attribute>,
    var currency: String
) :
    RecyclerView.Adapter<LalaAttributeMyOrderAdapter.LalaAttributeBagViewHolder>() {


    lateinit var context: Context
    lateinit var listener: OnSelectAttribute

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LalaAttributeBagViewHolder {
        context = parent.context
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.listrow_myorder_laundry_category_item, parent, false)
        return LalaAttributeBagViewHolder(v)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun onBindViewHolder(holder: LalaAttributeBagViewHolder, position: Int) {
        holder.tvTitle.text = "" + arrayList[position].title

        // subAttributes must be an ArrayList at runtime, or the cast throws ClassCastException; a
        // new nested adapter per bind keeps recycled rows from showing another attribute's
        // sub-attributes.
        val laLaSubAttributeWashAdapter =
            LalaSubAttributeMyOrderAdapter(
                arrayList[position].subAttributes as ArrayList<OrdersApiResponse.Payload.CartInfo.Attribute.SubAttribute>,
                currency,
                false
            )

        holder.rvSubItem.adapter = laLaSubAttributeWashAdapter

    }


    class LalaAttributeBagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
        var rvSubItem = itemView.findViewById<RecyclerView>(R.id.rvSubItem)
    }

    fun setAttributeClickEvent(listener: OnSelectAttribute) {
        this.listener = listener
    }

    interface OnSelectAttribute {
        fun getAttributeClickEventAt(outerPosition: Int, innerPosition: Int)
    }


    /**
     * Mutates the list given at construction rather than swapping it, so callers holding that list
     * see the change; passing that same list would empty it before copying.
     */
    fun updateList(attributes: List<OrdersApiResponse.Payload.CartInfo.Attribute>) {
        arrayList.clear()
        arrayList.addAll(attributes)
        notifyDataSetChanged()
    }
}
