package com.lorbelia.riva.HOME.Model

/** EventBus event: the unread notification count changed, so the bell badges refresh. */
class ShowNotification
