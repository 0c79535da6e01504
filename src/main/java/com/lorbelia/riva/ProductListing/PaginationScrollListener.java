/*
 * Drives paging and video for a product grid from its scroll events, through hooks that a screen
 * supplies. onScrolled toggles the up button by scroll direction and calls loadMoreItems once the
 * last item is on screen, if isLoading and isLastPage allow it. onScrollStateChanged passes the
 * first fully visible position to loadVideo when scrolling goes idle and to pauseVideo when a drag
 * begins.
 */
package com.lorbelia.riva.ProductListing;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Paging of a product grid: asks for the next page when the last row comes into view, hides the
 * "up" button while scrolling down and shows it while scrolling up, and plays the video of the
 * first fully visible row once scrolling stops, pausing it when scrolling starts.
 */
public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {
    private final GridLayoutManager layoutManager;

    public PaginationScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    protected abstract void hideUp();

    protected abstract void showUp();

    protected abstract void loadVideo(GridLayoutManager layoutManager, int firstCompletelyVisibleItemPosition);

    protected abstract void pauseVideo(GridLayoutManager layoutManager, int firstCompletelyVisibleItemPosition);

    public abstract int getTotalPageCount();

    public abstract boolean isLoading();

    protected abstract void loadMoreItems();

    /** True once the last page has arrived; no more pages are asked for then. */
    public boolean isLastPage() {
        // This returns false unless a subclass overrides it, so without an override only isLoading
        // holds back repeated page requests.
        return false;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        int first = layoutManager.findFirstCompletelyVisibleItemPosition();
        // A negative position means no item is fully visible, as with an empty grid, so neither
        // video hook runs.
        if (first < 0) return;
        if (newState == RecyclerView.SCROLL_STATE_IDLE) loadVideo(layoutManager, first);
        else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) pauseVideo(layoutManager, first);
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // A dy of 0, which RecyclerView sends after a layout change, leaves the up button as it is
        // but still runs the page check below.
        if (dy > 0) hideUp();
        else if (dy < 0) showUp();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        // Example: with 6 children shown, the first visible at 14 and 20 items in all, 6 + 14 = 20
        // reaches the end, so the next page is requested. An empty grid gives -1 and skips the
        // call.
        if (!isLoading() && !isLastPage() && firstVisibleItemPosition >= 0 && visibleItemCount + firstVisibleItemPosition >= totalItemCount) {
            loadMoreItems();
        }
    }
}
