/*
 * Default content type that returns null for every item, giving all items one type.
 */
package com.quavara.zereqa.ui.admin

val withdrawalsTabDefaultContentType: (Any) -> Any? = { null }
