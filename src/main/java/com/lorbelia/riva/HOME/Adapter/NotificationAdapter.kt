/*
 * Shows a list of NotificationModel entries as RecyclerView rows, inflating one
 * lv_notification_item layout per row. On each bind it sets fonts from AppController, shows or
 * hides the image by isNotification, loads the image through Global, fills in the trimmed title
 * and message, and passes a tapped row's deep_links value to OnNotificationClickListener. Rows
 * read the list by position on every bind.
 */
package com.lorbelia.riva.HOME.Adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.lorbelia.riva.HOME.Model.NotificationModel
import com.lorbelia.riva.HOME.OnNotificationClickListener
import com.lorbelia.riva.R
import com.lorbelia.riva.Util.AppController
import com.lorbelia.riva.Util.Global
import kotlinx.android.synthetic.main.lv_notification_item.view.*

class NotificationAdapter(private val arrListNotifications: ArrayList<NotificationModel>,
                          val activity: Activity,
                          val isNotification: Boolean,
                          val onNotificationClickListener: OnNotificationClickListener) :
    RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {

    // The holder keeps no fields, so each view is found through the synthetic accessors on
    // itemView.
    class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        /**
         * attachToRoot is false because RecyclerView attaches the row itself.
         */
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.lv_notification_item, parent, false)
        return NotificationViewHolder(view)
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {

        holder.itemView.txtTitle.typeface = AppController.getInstance().boldFont
        holder.itemView.txtSubTitle.typeface = AppController.getInstance().normalFont
        // isNotification is fixed for the whole adapter. When true, the image is hidden and the
        // title's top margin is 0. Otherwise the image shows and the margin is the ten_dp
        // dimension, truncated to whole pixels by toInt.
        if (isNotification) {
            holder.itemView.imgNotification.visibility = View.GONE
            (holder.itemView.txtTitle.layoutParams as ConstraintLayout.LayoutParams).topMargin = 0
        } else {
            holder.itemView.imgNotification.visibility = View.VISIBLE
            (holder.itemView.txtTitle.layoutParams as ConstraintLayout.LayoutParams).topMargin =
                activity.resources.getDimension(R.dimen.ten_dp).toInt()
        }

        Global.loadImagesUsingCoil(
            activity,
            arrListNotifications[position].imageurl,
            holder.itemView.imgNotification
        )
        // The title is trimmed before display; a null or empty title clears the view's
        // text.
        if (arrListNotifications[position].title?.isNotEmpty() == true) {
            holder.itemView.txtTitle.text = (arrListNotifications[position].title).toString().trim()
        } else {
            holder.itemView.txtTitle.text = ""
        }

        // The message follows the same rule as the title: trim it, or clear the text when it is
        // null or empty.
        if (arrListNotifications[position].message?.isNotEmpty() == true) {
            holder.itemView.txtSubTitle.text =
                (arrListNotifications[position].message).toString().trim()
        } else {
            holder.itemView.txtSubTitle.text = ""
        }

        // The lambda captures the position from bind time. Tapping a row whose deep_links is null
        // does nothing.
        holder.itemView.setOnClickListener {
            arrListNotifications[position].deep_links?.let { it1 ->
                onNotificationClickListener.onNotificationClicked(
                    it1
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return arrListNotifications.size
    }


}
