/*
 * Parent rows handle their own clicks. The adapter sets adapter and parentPosition when it creates
 * and binds the holder. onClick flips the local expanded flag, lets subclasses react through
 * onExpansionToggled, and then asks the adapter to toggle the row and rebuild the list.
 */
package com.lorbelia.riva.Category.Algolia.ExpandableRecyler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** The holder of a parent row; a tap on the row opens or closes its children. */
public class ParentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    ExpandableRecyclerAdapter<?, ?, ?, ?> adapter;
    int parentPosition;
    private boolean expanded;

    public ParentViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** Called on a tap with the state the row had before it. */
    public void onExpansionToggled(boolean expanded) {
    }

    @Override
    public void onClick(View view) {
        // A holder not created by ExpandableRecyclerAdapter has no adapter, so taps on it do
        // nothing.
        if (adapter == null) return;
        boolean was = expanded;
        setExpanded(!was);
        onExpansionToggled(was);
        adapter.toggleParent(parentPosition);
    }
}
