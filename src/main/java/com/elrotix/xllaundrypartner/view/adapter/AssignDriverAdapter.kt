/*
 * Shows delivery staff as rows with a name, a photo and an assign button whose caption depends on
 * whether the assignment is for pick up or for delivery. The context is stored when a row view is
 * created and is then cast to BaseActivity to set the caption, so the adapter must be hosted by a
 * BaseActivity. A tap on the button goes to the listener given through setAssignDriverOnClick.
 */
package com.elrotix.xllaundrypartner.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.elrotix.xllaundrypartner.R
import com.elrotix.xllaundrypartner.base.BaseActivity
import com.elrotix.xllaundrypartner.repository.RepoModel
import com.elrotix.xllaundrypartner.repository.response.DeliveryStaffListApiResponse
import com.elrotix.xllaundrypartner.view.fragment_home.AssignDriverFragment
import kotlinx.android.synthetic.main.listrow_item_assign_driver.view.*

class AssignDriverAdapter(var arrayList: ArrayList<DeliveryStaffListApiResponse.Payload>,
                          var repo: RepoModel, var assignDelivered: Boolean) :
        RecyclerView.Adapter<AssignDriverAdapter.ServiceViewHolder>() {
    // This is set in onCreateViewHolder, so it is ready before the first onBindViewHolder uses it
    // for Glide and for the caption.
    lateinit var context: Context
    lateinit var listner: assignDriverOnClick

    interface assignDriverOnClick {
        fun onAssignDriverSelected(deliveryStaff: DeliveryStaffListApiResponse.Payload, position: Int)
    }

    // This accepts only AssignDriverFragment, so that fragment has to implement
    // assignDriverOnClick. Without this call, a tap throws because listner is lateinit.
    public fun setAssignDriverOnClick(listner: AssignDriverFragment) {
        this.listner = listner
    }
    class ServiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName = itemView.ntvtv_name
        var tvAssign = itemView.ntvtv_assign_driver
        var imgProfile = itemView.img_driver

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssignDriverAdapter.ServiceViewHolder {
        context = parent.context
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.listrow_item_assign_driver, parent, false)
        return AssignDriverAdapter.ServiceViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun onBindViewHolder(holder: AssignDriverAdapter.ServiceViewHolder, position: Int) {

        // False selects the pick-up caption and true selects the delivery caption. Each one passes
        // a default text and a label key to setTexts.
        if (assignDelivered == false) {
            (context as BaseActivity).setTexts(
                    holder.tvAssign, "TEXTVIEW", "Assign For Pick Up",
                    repo.pref.getLabel("LBL_ASSIGN_DRIVER_ASSIGN_FOR_PICK_UP")
            )
        } else {
            (context as BaseActivity).setTexts(
                    holder.tvAssign, "TEXTVIEW", "Assign For Deliver",
                    repo.pref.getLabel("LBL_JOB_DETAIL_ASSIGN_FOR_DELIVER")
            )
        }

        holder.tvName.text = arrayList.get(position).name
        // ic_user shows while the picture loads and also when loading fails.
        Glide.with(context).load(arrayList.get(position).profilePicture)
                .error(R.drawable.ic_user)
                .placeholder(R.drawable.ic_user)
                .into(holder.imgProfile)
        // The click hands over the item and position captured at this bind.
        holder.tvAssign.setOnClickListener({
            listner.onAssignDriverSelected(arrayList.get(position),
                    position)
        })
    }


}
