/*
 * Both aliases name the same root Website class, so the two are interchangeable in this package.
 */
package com.lorbelia.riva.ChangeStore

/** The store lists hold the root Website model, under the names this package uses. */
typealias Websites = com.lorbelia.riva.Website
typealias Website = com.lorbelia.riva.Website
