package page

/** A page's style block (background, top bar) as bound from a page response. */
typealias PageStyle = app.page.Block
