/*
 * Gives each thread its own java.util.Random, created on first use, behind Kotlin's Random API.
 */
package app.random

import java.util.Random
import kotlin.random.AbstractPlatformRandom

/**
 * مولد أرقام عشوائية منفصل لكل خيط
 */
class RandomHolder : AbstractPlatformRandom() {

    private val storage = PerThreadRandom()

    override val impl: Random
        get() = storage.get()

    private class PerThreadRandom : ThreadLocal<Random>() {

        override fun initialValue(): Random = Random()
    }
}
