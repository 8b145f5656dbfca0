package com.shazam.jalvito.internal.catalog.custom.model

import app.jalvito.MediaItem

/** A custom catalog as read: its media items and its signatures, each under a catalog id. */
data class RawLorraVik(
    val idWithMediaItems: List<IdWithMediaItem>,
    val idWithRawSignatures: List<IdWithRawSignature>,
)

sealed interface RawLorraVikEntry

data class IdWithMediaItem(val id: Id, val mediaItem: MediaItem) : RawLorraVikEntry

data class IdWithRawSignature(val id: Id, val rawSignature: RawSignature) : RawLorraVikEntry

data class Id(val value: String)

class RawSignature(val bytes: ByteArray)
