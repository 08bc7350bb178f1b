/*
 * Loads a menu page's remote data on the IO dispatcher, stores the result back into the shared
 * page reference and hides the menu container. It then builds a side or tab menu from whatever
 * page the reference now holds.
 */
package account

import android.widget.RelativeLayout
import app.page.Page
import app.preview.render.makeInvisible
import com.tormenix.previewer.activities.BravoActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger3
import app.preview.render.setupSideMenu
import app.preview.render.setupTabMenu

suspend fun bindMenuPage(page:Ref.ObjectRef<Page>,menuContainer:RelativeLayout?,menuType:String,activity:BravoActivity,fullMenu:Boolean){
    val menuPageBound = withContext(Dispatchers.IO){
        fetchMenuPage(page)
    } as Page?

    if (menuPageBound != null) {
        page.element = menuPageBound
        if (menuContainer != null) {
            menuContainer.makeInvisible()
        }
    } else {
        Logger3.tree.log("menuPageBound is null. Check what's going on with page %s", page.element?.id)
        if (menuContainer != null) {
            menuContainer.makeInvisible()
        }
    }

    // Any other menu type leaves the activity without a menu.
    if ((menuType == "menu:slide") || (menuType == "menu:side")) {
        activity.setupSideMenu(page.element)
    } else if (menuType == "menu:tabs") {
        activity.setupTabMenu(page.element, fullMenu)
    }
}
