package app.groups

import matching.GroupContainer
import matching.GroupLookup
import matching.UserGroup

/** Looks up a group by name; only containers that are a [GroupLookup] support this. */
@SinceKotlin("1.2")
public fun GroupContainer.findGroupByName(name: String): UserGroup? = when (this) {
    is GroupLookup -> findByName(name)
    else -> throw UnsupportedOperationException("Retrieving groups by name is not supported on this platform.")
}
