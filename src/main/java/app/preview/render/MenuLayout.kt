/*
 * Builds the menu page as an ordinary page view and places it either in a drawer that slides in
 * from the start edge or in a bar along the bottom of the content frame. Both setup functions get
 * the view from menuView, which binds the page with bindPage. Each gives the view the id
 * R.id.drawer_menu and first removes any view that already has that id, so calling either one
 * again replaces the menu instead of stacking a second copy. setupSideMenu wraps the activity's
 * root in a DrawerLayout only on its first call and reuses that drawer on later calls.
 */
package app.preview.render

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.drawerlayout.widget.DrawerLayout
import app.salto.SaltoHelpers.getMenuHeight
import app.page.Page
import com.tormenix.previewer.activities.BravoActivity
import design.vitaminak.myfirst150wordslite.R

/** The menu page drawn as a page view (its top bar, background and blocks). */
private fun BravoActivity.menuView(page: Page): View {
    // The view is inflated with a null parent and attachToRoot false, so it has no layout params
    // yet. The setup functions supply them when they add it.
    val view = LayoutInflater.from(this).inflate(R.layout.fragment_page, null, false)
    // No swipe-refresh view is passed, so bindPage posts no refresh task for the menu.
    view.bindPage(this, page, null)
    return view
}

/** Shows the menu page in a drawer that slides in from the start edge over the pages. */
fun BravoActivity.setupSideMenu(page: Page?) {
    // A null page leaves the screen unchanged, and no drawer is created.
    if (page == null) return
    val content = findViewById<ViewGroup>(android.R.id.content)!!
    // Once created, the drawer is the content frame's first child. This is how later calls find
    // and reuse it instead of wrapping the root again.
    var drawer = content.getChildAt(0) as? DrawerLayout
    if (drawer == null) {
        val root = content.getChildAt(0)
        // The root is detached first because a view can have only one parent, and it is about to
        // be added under the drawer.
        content.removeView(root)
        drawer = DrawerLayout(this)
        drawer.addView(root, DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        content.addView(drawer)
        // the action bar's menu button opens and closes the drawer
        findViewById<androidx.appcompat.widget.Toolbar>(androidx.appcompat.R.id.action_bar)?.let { bar ->
            androidx.appcompat.app.ActionBarDrawerToggle(this, drawer, bar, R.string.side_menu_open, R.string.side_menu_close)
                .also { drawer.addDrawerListener(it) }.syncState()
        }
    }
    // Removes the menu from an earlier call, so the drawer never holds two drawer_menu children.
    drawer.findViewById<View>(R.id.drawer_menu)?.let { drawer.removeView(it) }
    val menu = menuView(page).apply { id = R.id.drawer_menu }
    // The drawer is four fifths of the screen width: 1080px gives 864px. The multiply comes first,
    // so integer division does not reduce 4/5 to 0.
    val width = resources.displayMetrics.widthPixels * 4 / 5
    // Gravity.START is what makes DrawerLayout treat this child as the sliding drawer rather than
    // as content.
    drawer.addView(menu, DrawerLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START))
}

/** Shows the menu page as a bar along the bottom of the pages, as tall as its tallest block. */
fun BravoActivity.setupTabMenu(page: Page?, fullMenu: Boolean) {
    if (page == null) return
    // The bar goes over the page container, so pages opened later stay under it
    val content = findViewById<FrameLayout>(android.R.id.content)!!
    // Removes an earlier bar by its id, so repeated calls keep only one menu on top of the
    // content.
    content.findViewById<View>(R.id.drawer_menu)?.let { content.removeView(it) }
    // With fullMenu the bar fills the whole content height. Otherwise it is getMenuHeight() pixels
    // tall.
    val height = if (fullMenu) ViewGroup.LayoutParams.MATCH_PARENT else getMenuHeight()
    // The bar is added last to the content FrameLayout, so it draws above the existing root and is
    // anchored to the bottom edge.
    content.addView(menuView(page).apply { id = R.id.drawer_menu }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM))
}
