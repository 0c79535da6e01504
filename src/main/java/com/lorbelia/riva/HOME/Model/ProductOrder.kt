package com.lorbelia.riva.HOME.Model

/** The product order entry of AdditionalAttributes; nothing reads its parts. */
class ProductOrder
