/*
 * Lists notification payloads in a RecyclerView, one listrow_notification row each, showing
 * message, description and creation time as plain text. The adapter keeps the list it is given,
 * and updateList replaces that list's contents in place before every row is redrawn.
 */
package com.elrotix.xllaundrypartner.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elrotix.xllaundrypartner.R
import com.elrotix.xllaundrypartner.repository.response.NotificationApiResponse

class NotificationAdapter(
    private var arrayList: MutableList<NotificationApiResponse.Payload>
) : RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {

    lateinit var contextNotification: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        contextNotification = parent.context
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.listrow_notification, parent, false)
        return NotificationViewHolder(view)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    /**
     * Clears and refills the list object the constructor received, so the caller's list changes
     * too. notifyDataSetChanged then rebinds all visible rows, because no per-item change is
     * reported.
     */
    fun updateList(updateList : List<NotificationApiResponse.Payload>){
        arrayList.clear()
        arrayList.addAll(updateList)
        notifyDataSetChanged()
    }

    /**
     * Fields are set exactly as received; createdAt is not reformatted.
     */
    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        holder.tvNotificationTitle.text = arrayList[position].message
        holder.tvNotificationDesc.text = arrayList[position].description
        holder.tvNotificationTime.text = arrayList[position].createdAt
    }

    class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvNotificationTitle: TextView = itemView.findViewById(R.id.tvNotificationTitle)
        var tvNotificationDesc: TextView = itemView.findViewById(R.id.tvNotificationDesc)
        var tvNotificationTime: TextView = itemView.findViewById(R.id.tvNotificationTime)
    }
}
