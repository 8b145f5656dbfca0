// Stands in for the ads SDK's named tags and their factory.
package tags

class Tag(@JvmField val name: String)

fun interface TagFactory { fun newTag(): Tag }
