/*
 * Displays one card per cart entry of an order, each with a title, a nested list of its items, an
 * optional weight field and an optional attributes card. Every bind builds a fresh
 * JobDetailsItemsAdapter and a fresh weight watcher, both capturing the row's position, and
 * forwards amount and weight edits to the single jobDetailsModelOnClick listener together with
 * that outer position. Each view holder owns its attribute adapter, created once when the holder
 * is built and refilled on bind. The listener must be set through setJobDetailsModelOnClick before
 * any edit fires, since it is a lateinit field.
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

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.elrotix.xllaundrypartner.R
import com.elrotix.xllaundrypartner.model.JobDetailsSubModel
import com.elrotix.xllaundrypartner.repository.RepoModel
import com.elrotix.xllaundrypartner.repository.response.OrdersApiResponse

class JobDetailsMainAdapter(
    var arrayList: ArrayList<OrdersApiResponse.Payload.CartInfo>,
    var defaultCurrency: String,
        var weightDisplay: Boolean,
        var repo: RepoModel,
        var status: String
) :
    RecyclerView.Adapter<JobDetailsMainAdapter.ServiceViewHolder>() {
    lateinit var context: Context
    /**
     * Holds only the items adapter of the most recently bound row, because each bind replaces it.
     */
    lateinit var jobDetailsItemsAdapter: JobDetailsItemsAdapter
    /**
     * Reset to the single "Men" entry by setDataJobDetailsSubArray each time a view holder is
     * created.
     */
    var jobDetailsSubArray = ArrayList<JobDetailsSubModel>()
    lateinit var listner: jobDetailsModelOnClick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceViewHolder {
        context = parent.context
        setDataJobDetailsSubArray()
        val v = LayoutInflater.from(parent.context).inflate(R.layout.listrow_item_job_details_main, parent, false)
        return ServiceViewHolder(v)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun onBindViewHolder(holder: ServiceViewHolder, position: Int) {
        holder.tvTitle.text = arrayList[position].title
        // A new items adapter per bind, so a recycled row shows the items of its new cart entry
        // rather than the previous one's.
        jobDetailsItemsAdapter = JobDetailsItemsAdapter(arrayList[position].items,
            defaultCurrency, arrayList[position].serviceCode
        , status)
        jobDetailsItemsAdapter.setItemChange(object : JobDetailsItemsAdapter.itemAmountChange {
            override fun onAmountChange(amount: String, innerposition: Int) {
                // position is the outer cart index captured at bind time and innerposition the
                // item index, e.g. editing the second item of the first entry reports (amount, 0,
                // 1).
                listner.onChangeAmount(amount, position, innerposition)
            }
        })
        holder.rvJobDetailsItems.adapter = jobDetailsItemsAdapter
        // Each cart entry takes its own weight, reported with the entry's position. A recycled row
        // drops the watcher of its earlier position first.
        holder.edtWeight.visibility = if (weightDisplay) View.VISIBLE else View.GONE
        holder.edtWeight.removeTextChangedListener(holder.weightWatcher)
        holder.weightWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                listner.onChangeWeight(s.toString(), position)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        holder.edtWeight.addTextChangedListener(holder.weightWatcher)
        if (arrayList[position].attributes.isNotEmpty()) {
            holder.cardItemAttribute.visibility = View.VISIBLE
            // The holder's adapter is always the LalaAttributeMyOrderAdapter set in init, so the
            // cast holds; updateList copies the entry's attributes into that adapter's own list.
            holder.rvItemAttribute.adapter
                .apply {
                    (this as LalaAttributeMyOrderAdapter).updateList(this@JobDetailsMainAdapter.arrayList[position].attributes)
                }
        } else {
            holder.cardItemAttribute.visibility = View.GONE
        }


    }

    fun setJobDetailsModelOnClick(listner: jobDetailsModelOnClick) {
        this.listner = listner
    }

    private fun setDataJobDetailsSubArray() {
        jobDetailsSubArray.clear()
        jobDetailsSubArray.add(JobDetailsSubModel("Men"))
    }

    /**
     * Inner so that init can read the outer defaultCurrency; the currency is fixed when the holder
     * is created, so later changes to defaultCurrency reach only new holders.
     */
    inner class ServiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
        var rvJobDetailsItems = itemView.findViewById<RecyclerView>(R.id.rvJobDetailsItems)
        var cardItemAttribute=itemView.findViewById<CardView>(R.id.cardItemAttribute)
        var rvItemAttribute = itemView.findViewById<RecyclerView>(R.id.rvItemAttribute)
        var edtWeight = itemView.findViewById<EditText>(R.id.edtEntryWeight)
        var weightWatcher: TextWatcher? = null


        init {
            // Starts empty; filled per item in onBindViewHolder via updateList
            val attributeWashList: MutableList<OrdersApiResponse.Payload.CartInfo.Attribute> =
                mutableListOf()
            val attributeLalaAdapter =
                LalaAttributeMyOrderAdapter(attributeWashList, currency = defaultCurrency)
            rvItemAttribute.adapter = attributeLalaAdapter
        }


    }

    interface jobDetailsModelOnClick {
        fun onJobDetailsSelected(view: ServiceViewHolder, position: Int)
        fun onChangeAmount(amount: String, position: Int, innerPosition: Int)
        fun onChangeWeight(weight: String, position: Int)

    }
}
