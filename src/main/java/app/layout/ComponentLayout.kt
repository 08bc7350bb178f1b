package app.layout

import app.page.Padding

/** A laid-out box: content size in px, its margins (left, top, right, bottom) and how far its bottom edge sits. */
class ComponentLayout(val width: Int, val height: Int, val margins: Padding, val bottomOffset: Float)
