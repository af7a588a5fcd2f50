/*
 * Shows orders as rows in a RecyclerView, inflating one listrow_item_select_live_job row per
 * payload. Each bind first fills the row's fixed labels through the hosting BaseActivity using
 * preference labels. It then shows either a status line or a new-request badge depending on
 * toFrom, fills the order fields, and loads the customer photo with Glide. Row taps go to the
 * listener registered through setLiveJobOnClick.
 */
package com.elrotix.xllaundrypartner.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.elrotix.xllaundrypartner.R
import com.elrotix.xllaundrypartner.base.BaseActivity
import com.elrotix.xllaundrypartner.repository.RepoModel
import com.elrotix.xllaundrypartner.repository.response.OrdersApiResponse

import java.util.Locale

/**
 * array is read by index in both getItemCount and onBindViewHolder, so whoever changes it must
 * notify the adapter before the rows reflect the change.
 */
class LiveJobAdapter(
    var array: ArrayList<OrdersApiResponse.Payload>, var toFrom: String, var type: String?,
    var repo: RepoModel
) : RecyclerView.Adapter<LiveJobAdapter.ServiceViewHolder>() {

    /**
     * Taken from the parent in onCreateViewHolder, which RecyclerView always runs before any bind.
     * Every bind casts it to BaseActivity, so this list only works inside a BaseActivity; any
     * other host throws ClassCastException.
     */
    lateinit var context: Context
    /**
     * lateinit, so a row tapped before setLiveJobOnClick has been called throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listner: jobLiveJobModelOnClick
    fun setLiveJobOnClick(listner: LiveJobAdapter.jobLiveJobModelOnClick) {
        this.listner = listner
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceViewHolder {
        context = parent.context
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.listrow_item_select_live_job, parent, false)

        return ServiceViewHolder(view)
    }

    override fun getItemCount(): Int {
        return array.size
    }

    /**
     * Each setTexts call passes the view, the "TEXTVIEW" tag, an English fallback and the stored
     * label for a key. The labels are reapplied on every bind, not once per holder.
     */
    override fun onBindViewHolder(holder: ServiceViewHolder, position: Int) {

        (context as BaseActivity).setTexts(
            holder.tvNewOrderRequest,
            "TEXTVIEW",
            "New Order Request",
            repo.pref.getLabel("BTN_LIVE_JOBS_NEW_ORDER_REQUEST")
        )
        (context as BaseActivity).setTexts(
            holder.tvCollectFromCustomer,
            "TEXTVIEW",
            "Price",
            repo.pref.getLabel("LBL_MY_ORDER_PRICE")
        )
        (context as BaseActivity).setTexts(
            holder.itemView.findViewById<TextView>(R.id.tvPickupDateTimeLBL),
            "TEXTVIEW",
            "Pick-up Date/Time",
            repo.pref.getLabel("LBL_MY_ORDER_PICK_UP_DATE_TIME")
        )
        (context as BaseActivity).setTexts(
            holder.itemView.findViewById<TextView>(R.id.tvDeliveryDateTimeLBL),
            "TEXTVIEW",
            "Delivery Date/Time",
            repo.pref.getLabel("LBL_MY_ORDER_DELIVERY_DATE_TIME")
        )

        // Compared ignoring case, so "MyOrder" also selects the status mode.
        if (toFrom.equals("myorder", true)) {
            holder.tvStatus.visibility = View.VISIBLE
            holder.tvNewOrderRequest.visibility = View.GONE

            // Each known status, matched ignoring case, is shown as the preference label for its
            // key. The first matching branch wins.
            if (array[position].status.equals("waiting", true)) {
                holder.tvStatus.text = "" + repo.pref.getLabel("MY_ORDER_WIATING_FOR_CONFIRMATION")
            } else if (array[position].status.equals("assign_pickup", true)) {
                holder.tvStatus.text = "" + repo.pref.getLabel("LBL_MY_ORDER_CONFIRMED")
            } else if (array[position].status.equals("pending", true)) {
                holder.tvStatus.text = "" + repo.pref.getLabel("LBL_MY_ORDER_PENDING")
            } else if (array[position].status.equals("inprocess", true)) {
                holder.tvStatus.text = "" + repo.pref.getLabel("LBL_MY_ORDER_ASSIGN_FOR_PICKUP")
            } else if (array[position].status.equals("pickedup", true)) {
                holder.tvStatus.text = "" + repo.pref.getLabel("LBL_MY_ORDERS_PICK_UP")
            } else if (array[position].status.equals("at_the_shop", true)) {
                holder.tvStatus.text = "" + repo.pref.getLabel("SH_MY_ORDER_AT_THE_SHOP")
            } else if (array[position].status.equals("assign_delivered", true)) {
                holder.tvStatus.text = "" + repo.pref.getLabel("LBL_MY_ORDER_ASSIGN_FOR_DELIVER")
            } else if (array[position].status.equals("cancelled", true)) {
                holder.tvStatus.text = "" + repo.pref.getLabel("LBL_MY_ORDERS_CANCELED")
            } else if (array[position].status.equals("ready", true)) {
                holder.tvStatus.text = "" + repo.pref.getLabel("LBL_MY_ORDER_READY_FOR_DELIVERY")
            } else if (array[position].status.equals("delivered", true)) {
                holder.tvStatus.text = "" + repo.pref.getLabel("LBL_MY_ORDERS_DELIVERED")
            } else if (array[position].status.equals("confirmed", true)) {
                holder.tvStatus.text = "" + repo.pref.getLabel("LBL_MY_ORDER_INPROCESS")
            } else {
                // Any other status is shown raw with its first letter upper-cased, e.g. "on_hold"
                // becomes "On_hold".
                holder.tvStatus.text = array[position].status.capitalize()
            }
        } else {
            // In every mode except myorder, the badge replaces the status line. Both visibilities
            // are set on each bind because recycled holders keep the state of their last bind.
            holder.tvNewOrderRequest.visibility = View.VISIBLE
            holder.tvStatus.visibility = View.GONE
        }

        holder.tvName.text = array[position].customerName
        holder.tvOrderId.text = array[position].orderId
        holder.itemView.findViewById<TextView>(R.id.tvPickupDateTime).text =
            array[position].displayDate
        holder.itemView.findViewById<TextView>(R.id.tvDeliveryDateTime).text =
            array[position].deliveryDate
        holder.tvWashFold.text = array[position].displayCategory
        // Locale.US keeps a dot decimal separator and two places, e.g. currency "$" with total
        // 12.5 gives " : $ 12.50".
        holder.tvCollectAmount.text =
            " : ${array[position].defaultCurrency} ${String.format(
                Locale.US,
                "%.2f",
                array[position].total
            )}"

        // Passes the position captured at bind time together with the adapter's type, so the
        // listener resolves the order from its own copy of the list.
        holder.llMainLayout.setOnClickListener {
            listner.onLiveJobSelected(position, type)
        }

        // ic_user is shown while the image loads and also when loading fails.
        Glide.with(context).load(array[position].customerProfile)
            .error(R.drawable.ic_user)
            .placeholder(R.drawable.ic_user).into(holder.imgProfile)
    }

    class ServiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgProfile: ImageView = itemView.findViewById(R.id.imgProfile)
        var tvName: TextView = itemView.findViewById(R.id.tvName)
        var tvWashFold: TextView = itemView.findViewById(R.id.tvWashFold)
        var tvCollectAmount: TextView = itemView.findViewById(R.id.tvCollectAmount)
        var tvCollectFromCustomer: TextView = itemView.findViewById(R.id.tvCollectFromCustomer)
        var tvNewOrderRequest: TextView = itemView.findViewById(R.id.tvNewOrderRequest)
        var tvOrderId: TextView = itemView.findViewById(R.id.tvOrderId)
        var tvStatus: TextView = itemView.findViewById(R.id.tvStatus)
        var llMainLayout: LinearLayout = itemView.findViewById(R.id.llMainLayout)
    }

    /**
     * Implemented by the screen that owns the list and registered through setLiveJobOnClick.
     */
    interface jobLiveJobModelOnClick {
        fun onLiveJobSelected(position: Int, type: String?)
    }
}
