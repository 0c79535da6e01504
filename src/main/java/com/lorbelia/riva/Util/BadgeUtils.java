/*
 * Removes the count on the launcher icon through ShortcutBadger, passing the caller's context
 * straight on.
 */
package com.lorbelia.riva.Util;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/** The unread count on the launcher icon. */
public class BadgeUtils {
    public static void clearBadge(Context context) {
        ShortcutBadger.removeCount(context);
    }
}
