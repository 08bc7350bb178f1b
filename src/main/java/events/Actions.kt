package events

typealias ExternalLinkAction = app.action.NavigateAction
typealias CloseAction = app.action.CloseAction
typealias OpenUrlAction = app.action.OpenUrlAction
