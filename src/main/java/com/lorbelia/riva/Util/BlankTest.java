/*
 * Declares no members; it holds no state or behavior.
 */
package com.lorbelia.riva.Util;

public class BlankTest {
}
