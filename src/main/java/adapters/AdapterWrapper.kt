package adapters

typealias AdapterWrapper = app.preview.render.AdapterWrapper
