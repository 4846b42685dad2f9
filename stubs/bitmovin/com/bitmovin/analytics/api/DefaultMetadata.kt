package com.bitmovin.analytics.api

/** Stand-in for Bitmovin's analytics metadata shared by every source. */
data class DefaultMetadata(val accountId: String? = null)
