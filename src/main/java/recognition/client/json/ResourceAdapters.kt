/*
 * Gson deserializers that read each resource section, a JSON object whose keys are ids, into a map
 * of typed values wrapped in the matching holder class. byId builds the Map type from a reified
 * TypeToken, and the context then deserializes each value with the usual reflection rules.
 */
package recognition.client.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.shazam.jalvito.internal.catalog.shazam.server.model.MusicVideo
import com.shazam.jalvito.internal.catalog.shazam.server.model.ResourcesMusicVideos
import com.shazam.jalvito.internal.catalog.shazam.server.model.ResourcesSongs
import com.shazam.jalvito.internal.catalog.shazam.server.model.ShazamSong
import com.shazam.jalvito.internal.catalog.shazam.server.model.ShazamSongs
import com.shazam.jalvito.internal.catalog.shazam.server.model.Song
import java.lang.reflect.Type

// Each resource kind is a JSON object keyed by id.

private inline fun <reified T> JsonDeserializationContext.byId(json: JsonElement): Map<String, T> =
    deserialize(json, object : TypeToken<Map<String, T>>() {}.type)

class ShazamSongsAdapter : JsonDeserializer<ShazamSongs> {
    // These adapters only apply once registered for the holder types. Without them, reflection
    // would match the JSON keys against the holder's single field name and leave the map null.
    override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext) =
        ShazamSongs(context.byId<ShazamSong>(json))
}

class ResourcesSongsAdapter : JsonDeserializer<ResourcesSongs> {
    override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext) =
        ResourcesSongs(context.byId<Song>(json))
}

class ResourcesMusicVideosAdapter : JsonDeserializer<ResourcesMusicVideos> {
    override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext) =
        ResourcesMusicVideos(context.byId<MusicVideo>(json))
}
