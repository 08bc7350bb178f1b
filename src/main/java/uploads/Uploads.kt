package uploads

typealias ItemHolder = app.item.ItemHolder
typealias PendingFile = app.upload.PendingFile
