/*
 * Turns a per-item key function into a lookup by index; an out-of-range index throws.
 */
package com.quavara.zereqa.ui.admin

fun withdrawalsTabKeyOf(items: List<Any>, key: (Any) -> Any): (Int) -> Any = { i -> key(items[i]) }
