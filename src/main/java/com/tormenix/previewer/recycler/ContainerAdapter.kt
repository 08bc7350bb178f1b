package com.tormenix.previewer.recycler

/** The adapter of a page's list of blocks, under the name the tab pager's resize (DispatchTask kind 1) gives it. */
typealias ContainerAdapter = app.preview.render.AdapterWrapper
