/*
 * RecyclerView adapter that shows one icon per payment item. Each row loads the item's icon
 * through Glide and uses a drawable chosen from the item's id as both the placeholder and the
 * error image. Row clicks go, with their position, to the single ItemClickListener. A null list
 * counts as empty, and update swaps the whole list and redraws every row.
 */
package com.cw.sdk.view.pay

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cw.sdk.R
import com.cw.sdk.pay.bean.PayWayItem

class PayListAdapter(val context:Context?, var list:List<PayWayItem>?):RecyclerView.Adapter<PayListAdapter.PayListHolder>() {

    private var mListener:ItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayListHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_pay_list, parent, false)
        return PayListHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list reports zero rows, so onBindViewHolder is not reached while it is null.
        return list?.size ?:0
    }

    override fun onBindViewHolder(holder:PayListHolder, position: Int) {
        // The safe calls pass a null icon and a null id onward, and a null id falls through to the
        // default drawable.
        val item = list?.get(position)
        // With a null context no load is made, and a recycled row keeps the image it already had.
        context?.let { context ->
            holder.imageView?.let { imageView ->
                Glide.with(context)
                    .load(item?.icon)
                    .apply(RequestOptions()
                    .placeholder(getPlaceHolderView(item?.id)).error(getPlaceHolderView(item?.id)))
                    .into(imageView)
            }
        }
        // The position is captured at bind time; update rebinds every row, so the position stays
        // in step with the new list.
        holder.itemView.setOnClickListener{
            mListener?.onItemClick(holder.itemView,position)
        }
    }

    /**
     * Ids are matched as strings, and several ids share a drawable: "1" and "8" both give
     * pay_google, and "6", "9" and "58" give pay_credit_cards. Any other id, or null, gets ic_cvc,
     * so "9" gives pay_credit_cards and "7" gives ic_cvc.
     */
    private fun getPlaceHolderView(id:String?):Int{
        return when (id) {
            //google
            "1" -> {
                R.drawable.pay_google
            }
            //molpoints
            "3" -> {
                R.drawable.pay_mol_normal
            }
            //paypal
            "5" -> {
                R.drawable.pay_paypal
            }
            //creditcard
            "6" -> {
                R.drawable.pay_credit_cards
            }
            //google
            "8" -> {
                R.drawable.pay_google
            }
            "9" -> {
                R.drawable.pay_credit_cards
            }
            //onestore
            "10" -> {
                R.drawable.pay_one_store
            }
            //tmoney
            "51" -> {
                R.drawable.pay_tmoney
            }
            //teencash
            "52" -> {
                R.drawable.pay_teencash
            }
            //cashbee
            "53" -> {
                R.drawable.pay_cashbee
            }
            //happy voucher
            "54" -> {
                R.drawable.pay_happy_voucher
            }
            //book and gift voucher
            "55" -> {
                R.drawable.pay_book_gift_voucher
            }
            //mint
            "56" -> {
                R.drawable.pay_mint
            }
            //culture voucher
            "57" -> {
                R.drawable.pay_culture_voucher
            }
            //credit card
            "58" -> {
                R.drawable.pay_credit_cards
            }
            //mobiamo
            "59" -> {
                R.drawable.pay_mobiamo
            }
            else -> {
                R.drawable.ic_cvc
            }
        }
    }

    inner class PayListHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        /**
         * Nullable because findViewById returns null when the row layout lacks this id; binding
         * then skips the image load.
         */
        var imageView:ImageView? = itemView.findViewById(R.id.image_pay_list)
    }

    fun update(list:List<PayWayItem>){
        this.list = list

        // No diff is computed, so every visible row is rebound.
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: ItemClickListener){
        // Only one listener is kept, so a later call replaces the earlier one.
        this.mListener = listener
    }
    interface ItemClickListener{
        fun onItemClick(view: View, index:Int)
    }

}
