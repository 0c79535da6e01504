/*
 * Captures everything a cart row click needs at creation time: the fragment, view holder, adapter,
 * item and position. When the row is clicked, it forwards these together with the clicked view to
 * the adapter's forwardBindClick.
 */
package com.lorbelia.riva.MyCart.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorbelia.riva.MyCart.AddToCartItemData;

// Click listener for a cart row; forwards to the adapter's click handler.
public final class CartListClickListener implements View.OnClickListener {
    public final CartDataFragment fragment;
    public final RecyclerView.ViewHolder holder;
    public final CartDataFragment.CartListAdapter adapter;
    public final AddToCartItemData.Item item;
    /**
     * The position is fixed when the listener is built. If rows move without the listener being
     * rebuilt, this value no longer matches the row.
     */
    public final int position;

    public CartListClickListener(CartDataFragment cartDataFragment, RecyclerView.ViewHolder viewHolder, CartDataFragment.CartListAdapter cartListAdapter, AddToCartItemData.Item item, int i) {
        this.fragment = cartDataFragment;
        this.holder = viewHolder;
        this.adapter = cartListAdapter;
        this.item = item;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        // The adapter is both the receiver and an argument, so forwardBindClick gets every
        // captured value in one call.
        this.adapter.forwardBindClick(this.fragment, this.holder, this.adapter, this.item, this.position, view);
    }
}
