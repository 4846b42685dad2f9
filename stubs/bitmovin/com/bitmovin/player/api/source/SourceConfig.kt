package com.bitmovin.player.api.source

/** Stand-in for Bitmovin's source description. */
class SourceConfig
