/*
 * Lists languages and tracks a single selected row by its position in index, which starts at -1 so
 * no row is highlighted at first. A click stores that position, reports it to the listener, then
 * rebinds every row. During that rebind the clicked row takes the selected text and arrow colours
 * and the others take the plain ones. Both states use a white background.
 */
package com.elrotix.xllaundrypartner.view.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.elrotix.xllaundrypartner.R
import com.elrotix.xllaundrypartner.model.SelectLanguageModel
import com.elrotix.xllaundrypartner.view.fragment_login.SelectLanguageFragment

@Suppress("DEPRECATION")
class SelectLanguageAdapter(

    var arrayList: ArrayList<SelectLanguageModel>,

) :

    RecyclerView.Adapter<SelectLanguageAdapter.ServiceViewHolder>() {

    lateinit var context: Context
    lateinit var listner: selectLanguageModelOnClick
    /**
     * Stores a position, not an item, so if the list changes the highlight stays on the same slot
     * rather than following the language.
     */
    var index=-1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceViewHolder {
        context = parent.context
        return ServiceViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.listrow_item_select_language,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun onBindViewHolder(holder: ServiceViewHolder, position: Int) {

        holder.tvSelectLanguage.text = arrayList.get(position).strSelectLanguage
        // position is captured when the row is bound, and the notifyDataSetChanged below rebinds
        // every row, which refreshes each captured value.
        holder.LLayout.setOnClickListener{
             index=position
            // listner must be set through setSelectLanguageListner before the first click;
            // otherwise this throws because it is lateinit.
            listner.onLanguageSelected(holder, index)
            // Rebinding all rows is what clears the previous row's highlight; notifying only the
            // clicked item would leave the old row styled as selected.
            notifyDataSetChanged()
        }
        // Both branches set every styled property, so a recycled view never keeps the look of the
        // row it last showed.
        if (index==position) {
            holder.LLayout.setBackgroundColor(Color.parseColor("#FFFFFF"))
            holder.tvSelectLanguage.setTextColor(Color.parseColor("#292D78"))
                // Uses the context captured in onCreateViewHolder, which always runs for a holder
                // before it is bound.
                holder.imgRightArrow.imageTintList= ColorStateList.valueOf(ContextCompat.getColor(context,R.color.color292D78))
        }
        else{
            holder.LLayout.setBackgroundColor(Color.parseColor("#FFFFFF"))
            holder.tvSelectLanguage.setTextColor(Color.parseColor("#000000"))
                holder.imgRightArrow.imageTintList= ColorStateList.valueOf(ContextCompat.getColor(context,R.color.color000000))
        }


    }



    class ServiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
       var tvSelectLanguage: TextView = itemView.findViewById(R.id.tvSelectLanguage)
        var imgRightArrow:ImageView=itemView.findViewById(R.id.imgRightArrow)
        var LLayout:LinearLayout=itemView.findViewById(R.id.LLayout)
    }

    /**
     * Takes the fragment itself, so SelectLanguageFragment must implement
     * selectLanguageModelOnClick for this assignment to compile.
     */
    fun setSelectLanguageListner(listner: SelectLanguageFragment) {
        this.listner=listner
    }

    interface selectLanguageModelOnClick{
        fun onLanguageSelected(view: ServiceViewHolder, position: Int)
    }
}
