package app.dsl

import annotations.ApiMarker
import kotlin.contracts.ExperimentalContracts

/** Accepts a [ConfigBuilder] block without invoking it. */
@SinceKotlin("1.3")
@ConfigDsl
@ExperimentalContracts
@ApiMarker
private fun config(builder: ConfigBuilder.() -> Unit) {
}
