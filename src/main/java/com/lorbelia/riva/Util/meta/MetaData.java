package com.lorbelia.riva.Util.meta;

/** What identifies the list item whose video plays. */
public interface MetaData {
}
