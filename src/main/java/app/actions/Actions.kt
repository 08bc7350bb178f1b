package app.actions

typealias ExternalLinkAction = app.action.NavigateAction
typealias CloseAction = app.action.CloseAction
typealias InterstitialAction = app.action.InterstitialAction
