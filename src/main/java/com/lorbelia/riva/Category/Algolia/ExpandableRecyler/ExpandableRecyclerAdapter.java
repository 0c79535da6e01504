/*
 * Flattens parents and their children into RecyclerView positions. The expanded array holds each
 * parent's open state, seeded from isInitiallyExpanded. buildRows rebuilds the rows list from that
 * array, and every position lookup goes through rows. A tap on a parent holder calls toggleParent,
 * which flips the state, rebuilds the rows, refreshes the whole list and then tells the listener.
 * Subclasses supply holder creation and binding; view type 0 marks a parent row and 1 a child row
 * unless overridden.
 */
package com.lorbelia.riva.Category.Algolia.ExpandableRecyler;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbelia.riva.Category.Algolia.ExpandableRecyler.Model.Parent;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of parent rows, each of which opens onto its child rows when tapped. Rows are kept as
 * (parent, child) pairs, child -1 standing for the parent row itself.
 */
public abstract class ExpandableRecyclerAdapter<P extends Parent<C>, C, PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ExpandCollapseListener {
        void onParentExpanded(int parentPosition);

        void onParentCollapsed(int parentPosition);
    }

    private final List<P> parentList;
    /**
     * Sized once from the list given to the constructor, so the parent list must not change length
     * afterwards, or parent indexes would no longer match this array.
     */
    private final boolean[] expanded;
    /**
     * Example: parent A with two children, open, and parent B, closed, give rows
     * [0,-1],[0,0],[0,1],[1,-1], so the item count is 4.
     */
    private final List<int[]> rows = new ArrayList<>();
    private ExpandCollapseListener expandCollapseListener;

    public ExpandableRecyclerAdapter(@NonNull List<P> parentList) {
        this.parentList = parentList;
        expanded = new boolean[parentList.size()];
        for (int i = 0; i < parentList.size(); i++) expanded[i] = parentList.get(i).isInitiallyExpanded();
        buildRows();
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup, int viewType);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int parentPosition, P parent);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int parentPosition, int childPosition, C child);

    /**
     * onCreateViewHolder receives only the view type, so overriding the type hooks requires
     * isParentViewType to keep recognising every parent type.
     */
    public int getParentViewType(int parentPosition) {
        return 0;
    }

    public int getChildViewType(int parentPosition, int childPosition) {
        return 1;
    }

    public boolean isParentViewType(int viewType) {
        return viewType == 0;
    }

    public void setExpandCollapseListener(ExpandCollapseListener listener) {
        expandCollapseListener = listener;
    }

    private void buildRows() {
        rows.clear();
        for (int p = 0; p < parentList.size(); p++) {
            rows.add(new int[]{p, -1});
            if (expanded[p]) {
                // Children are added only for open parents, so a closed parent contributes exactly
                // one row.
                for (int c = 0; c < parentList.get(p).getChildList().size(); c++) rows.add(new int[]{p, c});
            }
        }
    }

    /**
     * Package-private; it is reached from ParentViewHolder.onClick through the adapter link set in
     * onCreateViewHolder.
     */
    void toggleParent(int parentPosition) {
        expanded[parentPosition] = !expanded[parentPosition];
        buildRows();
        // The whole list is refreshed because every row position after this parent shifts. The
        // refresh also rebinds the parent holders, which updates their expanded flag.
        notifyDataSetChanged();
        // The listener hears the new state only after the rows are rebuilt, so it can read the
        // adapter's current rows.
        if (expandCollapseListener == null) return;
        if (expanded[parentPosition]) expandCollapseListener.onParentExpanded(parentPosition);
        else expandCollapseListener.onParentCollapsed(parentPosition);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        int[] row = rows.get(position);
        // A negative child index marks a parent row, so parents and children get their types from
        // separate hooks.
        return row[1] < 0 ? getParentViewType(row[0]) : getChildViewType(row[0], row[1]);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (isParentViewType(viewType)) {
            PVH holder = onCreateParentViewHolder(viewGroup, viewType);
            // Parent holders need the adapter to call toggleParent on a tap; child holders get no
            // such link.
            holder.adapter = this;
            return holder;
        }
        return onCreateChildViewHolder(viewGroup, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] row = rows.get(position);
        P parent = parentList.get(row[0]);
        if (row[1] < 0) {
            PVH parentHolder = (PVH) holder;
            // parentPosition is set on every bind because a recycled holder may have shown a
            // different parent before.
            parentHolder.parentPosition = row[0];
            parentHolder.setExpanded(expanded[row[0]]);
            onBindParentViewHolder(parentHolder, row[0], parent);
        } else {
            onBindChildViewHolder((CVH) holder, row[0], row[1], parent.getChildList().get(row[1]));
        }
    }
}
