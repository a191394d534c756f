/*
 * Turns a per-item content-type function into a lookup by index, reading items at call time.
 */
package com.quavara.zereqa.ui.admin

fun withdrawalsTabContentTypeOf(items: List<Any>, contentType: (Any) -> Any?): (Int) -> Any? = { i -> contentType(items[i]) }
