package holders

typealias ItemHolder = app.item.ItemHolder
