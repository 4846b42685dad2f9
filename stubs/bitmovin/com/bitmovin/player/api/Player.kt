package com.bitmovin.player.api

/** Stand-in for the Bitmovin player (the SDK is not in this build). */
interface Player
