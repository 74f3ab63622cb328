package app.groups

import kotlin.text.MatchGroupCollection
import kotlin.text.MatchNamedGroupCollection
import kotlin.text.MatchGroup

/** Looks up a group by name; only containers that are a [MatchNamedGroupCollection] support this. */
@SinceKotlin("1.2")
public fun MatchGroupCollection.findGroupByName(name: String): MatchGroup? = when (this) {
    is MatchNamedGroupCollection -> get(name)
    else -> throw UnsupportedOperationException("Retrieving groups by name is not supported on this platform.")
}
