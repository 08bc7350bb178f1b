package response

/** The data of a page response. */
typealias PageData = api.remote.model.PageData
