/*
 * Declares no members, so it carries no state or behavior.
 */
package com.lorbelia.riva.TImelineStory;

public class ProgreeSegment {
}
