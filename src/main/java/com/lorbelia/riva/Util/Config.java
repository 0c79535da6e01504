/*
 * Single compile-time flag, SHOW_LOGS, fixed at true; callers inline its value when they are
 * compiled.
 */
package com.lorbelia.riva.Util;

public class Config {

    public static final boolean SHOW_LOGS = true;
}
