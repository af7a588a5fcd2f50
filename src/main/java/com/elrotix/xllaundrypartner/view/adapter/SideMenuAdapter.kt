/*
 * Shows side menu entries in a RecyclerView, drawing the entry whose isClicked is true in black
 * and every other entry in a dimmer color. Tapping a row marks it as the single clicked entry,
 * clears the rest, redraws the whole list and then reports the position to the registered
 * OnSelectSideMenu. Both lateinit fields must be set before use: the listener through
 * setSideMenuClickListener before any tap, and context in onCreateViewHolder before binding.
 */
package com.elrotix.xllaundrypartner.view.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.elrotix.xllaundrypartner.R
import com.elrotix.xllaundrypartner.model.SideMenuModel

class SideMenuAdapter(private var arrayList: List<SideMenuModel>) : RecyclerView.Adapter<SideMenuAdapter.SideMenuViewHolder>() {

    /**
     * Read in the row click handler, so a tap before setSideMenuClickListener is called throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onSelectSideMenu: OnSelectSideMenu
    /**
     * Taken from the parent in onCreateViewHolder, which always runs before a holder is bound, so
     * onBindViewHolder can resolve colors with it.
     */
    lateinit var context : Context
    interface OnSelectSideMenu {
        fun onSideMenuSelectedAt(position: Int)
    }

    fun setSideMenuClickListener(onSelectSideMenu: OnSelectSideMenu) {
        this.onSelectSideMenu = onSelectSideMenu
    }


    class SideMenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var llMainSideMenu = itemView.findViewById<LinearLayout>(R.id.llMainSideMenu)
        var tvSideMenuTitle = itemView.findViewById<TextView>(R.id.tvSideMenuTitle)
        var imgSideMenu = itemView.findViewById<ImageView>(R.id.imgSideMenu)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SideMenuViewHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.listrow_side_menu, parent, false)
        return SideMenuViewHolder(view)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun onBindViewHolder(holder: SideMenuViewHolder, position: Int) {
        holder.tvSideMenuTitle.text = "" + arrayList[position].sideMenuTitle
        holder.imgSideMenu.setImageResource(arrayList[position].sideMenuImage)
        // isClicked is nullable and forced with !!, so a model left with null throws here. Both
        // branches set color and filter because a recycled holder keeps the previous row's
        // styling.
        if (arrayList[position].isClicked!!) {
            holder.tvSideMenuTitle.setTextColor(ContextCompat.getColor(context, R.color.black))
            holder.imgSideMenu.setColorFilter(ContextCompat.getColor(context, R.color.black), PorterDuff.Mode.MULTIPLY);
        }else{
            holder.tvSideMenuTitle.setTextColor(ContextCompat.getColor(context, R.color.color20Black))
            holder.imgSideMenu.setColorFilter(ContextCompat.getColor(context, R.color.color20Black), PorterDuff.Mode.MULTIPLY);
        }
        // The handler captures the position passed to this bind, not the holder's current adapter
        // position.
        holder.llMainSideMenu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (arrayList.size > 0 && arrayList != null) {
                    // Sets only the tapped entry and clears every other one, e.g. tapping 2 in a
                    // list of 4 leaves 2 true and 0, 1, 3 false.
                    for (i in arrayList.indices) {
                        if (i == position) {
                            if (!arrayList[position].isClicked!!) {
                                arrayList[position].isClicked = true
                            }
                        } else {
                            arrayList[i].isClicked = false
                        }
                    }
                    // Rebinds all rows so the previously highlighted row is redrawn dimmed, then
                    // notifies the listener.
                    notifyDataSetChanged()
                    onSelectSideMenu.onSideMenuSelectedAt(position)
                }
            }
        })
    }
}
