/*
 * Base type that onCreateChildViewHolder implementations return. It adds no state, so child rows
 * handle their own binding and clicks.
 */
package com.lorbelia.riva.Category.Algolia.ExpandableRecyler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** The holder of a child row. */
public class ChildViewHolder extends RecyclerView.ViewHolder {
    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
