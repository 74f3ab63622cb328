package app.dsl

import annotations.ApiMarker
import annotations.ExperimentalMarker

/** Accepts a [ConfigBuilder] block without invoking it. */
@SinceKotlin("1.3")
@ConfigDsl
@ExperimentalMarker
@ApiMarker
private fun config(builder: ConfigBuilder.() -> Unit) {
}
