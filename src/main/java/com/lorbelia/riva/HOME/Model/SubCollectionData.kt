package com.lorbelia.riva.HOME.Model

/** A sub-collection opened in the home page: the same tile-and-height pair as CollectionData. */
typealias SubCollectionData = CollectionData
