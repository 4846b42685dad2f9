package com.bitmovin.analytics.api

/** Stand-in for Bitmovin's analytics metadata of one source (the SDK is not in this build). */
class SourceMetadata
