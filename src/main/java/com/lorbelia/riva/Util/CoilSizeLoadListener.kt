package com.lorbelia.riva.Util

import coil.request.ImageRequest

// Relies on the default implementations of all listener callbacks.
internal class CoilSizeLoadListener : ImageRequest.Listener {
}
