/*
 * Lists the cart items of an order with their title, count and price, and shows an amount field
 * for some services. Each bind sets the field's visibility from serviceCode and status, fills in
 * the texts, and swaps the row's text watcher so that edits reach the listener. The adapter holds
 * no state apart from the list and the strings it was built with.
 */
package com.elrotix.xllaundrypartner.view.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elrotix.xllaundrypartner.R
import com.elrotix.xllaundrypartner.repository.response.OrdersApiResponse
import kotlinx.android.synthetic.main.listrow_item_job_details_items.view.*

class JobDetailsItemsAdapter(var jobDetailsItemesArray: List<OrdersApiResponse.Payload.CartInfo.Item>, var defaultCurrency: String, var serviceCode: String, var status: String) :
        RecyclerView.Adapter<JobDetailsItemsAdapter.ServiceViewHolder>() {
    lateinit var context: Context
    // This must be set through setItemChange before any amount is typed, since reading an unset
    // lateinit throws.
    lateinit var listner: itemAmountChange

    interface itemAmountChange {
        fun onAmountChange(amount: String, position: Int)
    }

    fun setItemChange(listner: itemAmountChange) {
        this.listner = listner
    }

    class ServiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvItemCountPrice = itemView.findViewById<TextView>(R.id.tvItemCountPrice)
        var tvTitle = itemView.ntv_title
        var edtAmount = itemView.findViewById<EditText>(R.id.edtAmount)
        // The amount watcher of the latest bind, removed when the row is bound again.
        var amountWatcher: TextWatcher? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceViewHolder {
        context = parent.context
        var itemView = LayoutInflater.from(parent.context).inflate(R.layout.listrow_item_job_details_items, parent, false)
        return ServiceViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return jobDetailsItemesArray.size
    }

    override fun onBindViewHolder(holder: ServiceViewHolder, position: Int) {
        // For these services the amount field is shown only while the order is at the shop
        if (serviceCode.equals("ALTERATION", true) || serviceCode.equals("ECO_DRY_CLEAN", true) || serviceCode.equals("LA_LA_SIGNATURE", true)) {
            // The status is compared ignoring case, so "AT_THE_SHOP" also shows the field.
            if (status.equals("at_the_shop", true))
                holder.edtAmount.visibility = View.VISIBLE
            else
                holder.edtAmount.visibility = View.GONE
        } else if (serviceCode.equals("WELL_HEELED", true) || serviceCode.equals("LA_LA_SIGNATURE", true)) {
            // A service code that matches neither branch leaves the visibility as the row already
            // has it, from the layout or from an earlier bind.
            holder.edtAmount.visibility = View.GONE
        }
        holder.tvTitle.text = jobDetailsItemesArray.get(position).title
        // With itemCount 3, currency "USD" and price 25, this gives "3x USD 25". The price is
        // appended as it is, with no formatting.
        holder.tvItemCountPrice.text = jobDetailsItemesArray.get(position).itemCount.toString() + "x " + defaultCurrency + " " + jobDetailsItemesArray.get(position).price

        // Reports the raw text on every change, possibly empty and not parsed, with the position
        // captured at bind time. A recycled row drops the watcher of its earlier position first.
        holder.edtAmount.removeTextChangedListener(holder.amountWatcher)
        // A new watcher is made on each bind, so the position it reports matches the item this row
        // now shows.
        holder.amountWatcher = object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                listner.onAmountChange(holder.edtAmount.text.toString(), position)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }
        }
        // The watcher is added only after the old one is removed, so each row carries at most one
        // watcher from this adapter.
        holder.edtAmount.addTextChangedListener(holder.amountWatcher)
    }

}
