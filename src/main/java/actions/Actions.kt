package actions

typealias ClearAction = app.action.ClearAction
typealias RemoteAction = app.action.RemoteAction
typealias ScanAppAction = app.action.ScanAppAction
typealias ShareUrlAction = app.action.ShareAction
