package app.model

/** The track item under its second name. */
typealias TrackItem = app.obtetec.models.TrackItem
