package com.lorbelia.riva.SwipeRevealLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the open or closed state of swipe rows in a list across view recycling, and with
 * setOpenOnlyOne(true) closes the other rows when one opens.
 */
public class ViewBinderHelper {
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private final Set<String> openIds = new HashSet<>();
    private boolean openOnlyOne;

    public void bind(SwipeRevealLayout layout, String id) {
        layouts.values().remove(layout);
        layouts.put(id, layout);
        layout.stateListener = null;
        if (openIds.contains(id)) layout.open(false);
        else layout.close(false);
        layout.stateListener = (changed, open) -> {
            if (!open) {
                openIds.remove(id);
                return;
            }
            if (openOnlyOne) {
                for (Map.Entry<String, SwipeRevealLayout> e : layouts.entrySet()) {
                    if (e.getValue() != changed) e.getValue().close(true);
                }
                openIds.clear();
            }
            openIds.add(id);
        };
    }

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }
}
