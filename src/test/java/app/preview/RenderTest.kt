/*
 * Starts the app with the demo definition against a local backend on a tall screen and checks what
 * it draws. Setup waits for a list item, a carousel card and the drawer, so every test sees the
 * first page fully built. Helpers walk the view and fragment trees and send a press and release to
 * a stateful component's overlay. The first tests compare the layout against screen pixels. Later
 * ones build single pieces in code (fonts, image targets, gradients, page backgrounds, a video
 * view and a chart), some outside the demo page.
 */
package app.preview

import android.content.res.Resources
import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.fragments.MenuFragment
import app.fragments.TabsFragment
import app.fragments.WebFragment
import app.player.VideoTextureView
import app.preview.render.applyPageBackground
import com.sun.net.httpserver.HttpServer
import com.tormenix.previewer.activities.BravoActivity
import com.tormenix.previewer.customViews.BravoWebView
import design.vitaminak.myfirst150wordslite.R
import host.PreviewHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The demo definition drawn by the started app: its list, slider, carousel, tabs, menu, toggle and video, and the layout rules. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp") // the whole first page on screen
class RenderTest {
    private lateinit var backend: HttpServer
    private lateinit var activity: BravoActivity
    /**
     * Screen size in pixels, read on every access; the layout checks compute expected sizes as
     * percentages of these values.
     */
    private val width get() = Resources.getSystem().displayMetrics.widthPixels
    private val height get() = Resources.getSystem().displayMetrics.heightPixels

    @Before fun start() {
        backend = PreviewHost.startBackend()
        activity = PreviewHost.launch(backend, "demo").get()
        // Together the three conditions mean the list, carousel and side menu are built, so the
        // tests read them without waiting again.
        assertTrue(PreviewHost.idleUntil({ find("Item 3") != null && find("Card 2") != null && drawer() != null }, 10_000))
    }

    @After fun stop() = backend.stop(0)

    /**
     * Depth-first search for the first TextView whose text equals text exactly; returns null when
     * none does.
     */
    private fun View.find(text: String): TextView? = if (this is TextView && this.text.toString() == text) this
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(text) } }

    private fun find(text: String) = activity.window.decorView.find(text)

    /**
     * Lists this view and every descendant in pre-order, used to collect views by type.
     */
    private fun View.views(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).views() } } ?: emptyList())

    /**
     * reified lets the type filter work at run time despite generic erasure.
     */
    private inline fun <reified T : View> View.all(): List<T> = views().filterIsInstance<T>()

    private fun drawer() = activity.window.decorView.all<DrawerLayout>().firstOrNull()

    /**
     * This fragment and every fragment nested in child fragment managers, depth-first.
     */
    private fun Fragment.allFragments(): List<Fragment> = listOf(this) + childFragmentManager.fragments.flatMap { it.allFragments() }

    /** A tap on a stateful component: press and release on its touch overlay, the last view of its frame. */
    private fun tap(stateText: String) {
        // The state's text sits directly in the component's frame, so its parent is that frame.
        val frame = find(stateText)!!.parent as ViewGroup
        // Being the last child, the overlay is drawn on top and receives the touches.
        val overlay = frame.getChildAt(frame.childCount - 1)
        val now = SystemClock.uptimeMillis()
        // The point (5, 5) is inside the overlay's top-left corner; the up event follows 50 ms
        // after the down, a short press.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        // Idles 200 ms unconditionally so that whatever the tap posted has run before the caller
        // checks state.
        PreviewHost.idleUntil({ false }, 200)
    }

    @Test
    fun theStartedAppShowsItsListSliderCarouselTabsSideMenuAndVideo() {
        val decor = activity.window.decorView
        // Picked by id, as more than one ViewPager2 can be in the tree.
        val slider = decor.all<ViewPager2>().first { it.id == R.id.container_viewpager }
        // Two slides, with the dot indicator visible.
        assertEquals(2, slider.adapter!!.itemCount)
        assertEquals(View.VISIBLE, decor.findViewById<View>(R.id.container_viewpager_dotindicator)!!.visibility)
        listOf("Welcome", "Next", "Card 1", "Item 1", "Item 2", "List", "Web").forEach { assertNotNull(it, find(it)) }
        assertEquals(1, decor.all<VideoTextureView>().size)

        // the tabs: the list page, then the web page in its web view once the Web tab is tapped
        val tabs = (activity.supportFragmentManager.fragments.last() as MenuFragment).allFragments().filterIsInstance<TabsFragment>().single()
        // The tabs sit in child fragments of the top MenuFragment and are found through the nested
        // fragment tree; single() requires exactly one TabsFragment.
        assertEquals(listOf("list", "web"), tabs.tabs.map { it.url })
        // The Web tab is a stateful component, so it is tapped through its overlay rather than
        // clicked.
        tap("Web")
        assertEquals(1, tabs.viewPager.currentItem)
        val web = tabs.allFragments().filterIsInstance<WebFragment>().single()
        // The shadow web view records the URL it was asked to load, without any network.
        assertEquals("https://example.com/", shadowOf(web.requireView().findViewById<BravoWebView>(R.id.bravo_webview)).lastLoadedUrl)

        // the side menu: the menu page in a drawer from the start edge
        val drawer = drawer()!!
        // Opened in code; the wait lets the drawer settle in the open state.
        drawer.openDrawer(Gravity.START)
        PreviewHost.idleUntil({ drawer.isDrawerOpen(Gravity.START) }, 2_000)
        val menu = drawer.findViewById<View>(R.id.drawer_menu)!!
        assertNotNull(menu.find("Home"))
        assertNotNull(menu.find("Details"))
    }

    @Test
    fun sizesMarginsAndPaddingsArePercentagesHiddenComponentsStayOutAndAStatefulComponentToggles() {
        // a block: its style's width of the screen width, its height of the screen height
        val header = find("Welcome")!!.parent as FrameLayout
        // The Welcome text's parent is the header block's frame.
        val headerParams = header.layoutParams as LinearLayout.LayoutParams
        assertEquals(width, headerParams.width)
        // Ten percent of the screen height, computed as a float and then truncated: a height of
        // 3200 px gives 320.
        assertEquals((10 * height / 100f).toInt(), headerParams.height)
        // a list item: its margins are percentages of its width
        val itemParams = (find("Item 1")!!.parent as View).layoutParams as LinearLayout.LayoutParams
        // One percent of the width by integer division: 1080 px gives 10. The carousel card below
        // takes 40 percent, which is 432 px at the same width.
        assertEquals(width / 100, itemParams.topMargin)
        // a carousel card: 40% of the screen wide
        assertEquals(40 * width / 100, (find("Card 1")!!.parent as View).layoutParams.width)
        // a component: its paddings are percentages of its block (the second tab: the right half)
        val tab = (find("Web")!!.parent as View).layoutParams as FrameLayout.LayoutParams
        // The second tab starts at half the width and takes the rest. A width of 1081 gives a left
        // margin of 540 and a width of 541, so no pixel is lost.
        assertEquals(width / 2, tab.leftMargin)
        assertEquals(width - width / 2, tab.width)

        // A component hidden on Android is never added, so no view holds its text.
        assertNull(find("Not on Android"))

        // Both states are built from the start; a toggle only swaps visibility, and INVISIBLE
        // keeps the space each one takes.
        val off = find("Off")!!
        val on = find("On")!!
        assertEquals(View.VISIBLE, off.visibility)
        assertEquals(View.INVISIBLE, on.visibility)
        // Both taps find the frame through the Off text, which find still matches while it is
        // invisible because it ignores visibility.
        tap("Off")
        assertEquals(View.INVISIBLE, off.visibility)
        assertEquals(View.VISIBLE, on.visibility)
        tap("Off")
        assertEquals(View.VISIBLE, off.visibility)
        assertEquals(View.INVISIBLE, on.visibility)
    }

    // ---- render B: fonts, the slider's logo, image taps, gradients ----

    @Test
    fun theDefinitionsFontIsCachedAndItsTextsAndTextInputsShowInIt() {
        // the font file is fetched from the backend into the app's files before the page shows
        val cached = java.io.File(app.support2.getCachedFilePath(app.map.util.getAsset("brand", false)!!))
        // The font is taken from the "brand" asset's cached file; that file's name is what the
        // typeface carries as its family name.
        assertTrue(cached.length() > 0)
        val title = find("Welcome")!!
        // Robolectric's shadow Typeface keeps the family name and style the typeface was created
        // with.
        assertEquals(cached.name, shadowOf(title.typeface).fontDescription.familyName)
        assertEquals(android.graphics.Typeface.BOLD, shadowOf(title.typeface).fontDescription.style)
        // a text input takes the style's font on its first layout
        val input = com.google.android.material.textfield.TextInputLayout(activity)
        // Built in code and set as the content view so that it goes through a real layout.
        input.addView(android.widget.EditText(activity))
        // The listener applies the title style's font when a layout happens, so nothing is applied
        // before setContentView lays the view out.
        input.addOnLayoutChangeListener(app.preview.render.TypefaceOnLayoutListener(input, app.map.util.MapSupport.findStyle("title", false)!!))
        activity.setContentView(input)
        PreviewHost.idleUntil({ input.typeface != null }, 2_000)
        assertEquals(cached.name, shadowOf(input.typeface).fontDescription.familyName)
    }

    @Test
    fun theSlidersLogoShowsTheImageTheBackendServes() {
        val slider = activity.window.decorView.all<ViewPager2>().first { it.id == R.id.container_viewpager }
        // single() requires the slider to hold exactly one image view.
        val logo = slider.all<android.widget.ImageView>().single()
        assertTrue(PreviewHost.idleUntil({ logo.drawable != null }, 10_000))
        assertEquals(240, (logo.drawable as android.graphics.drawable.BitmapDrawable).bitmap.width)
    }

    /**
     * Records each ImageClickEvent's fieldId. EventBus delivers on the posting thread by default,
     * so an event posted from a click is recorded before performClick returns.
     */
    class ImageTaps { val fields = mutableListOf<String?>()
        @org.greenrobot.eventbus.Subscribe fun on(event: app.events.ImageClickEvent) { fields.add(event.fieldId) } }

    @Test
    fun theImageInputShowsItsGradientAndATapOnItPostsItsImageClickEvent() {
        // The page model keeps a reference to the view built for each component, and that
        // reference is how the photo view is reached here.
        val photo = app.map.util.MapSupport.findEntry("page-1")!!.body!!.first { it.id == "footer" }.components!!.first { it.id == "photo" }.view!!
        // "horizontal": from the box's left to its right
        val shader = (photo.background as android.graphics.drawable.ShapeDrawable).shaderFactory.resize(photo.width, photo.height)
        // resize builds the shader for the given size, and its start and end points are read from
        // private fields. Horizontal runs x from 0 to the width, with y fixed at 0.
        assertEquals(listOf(0f, 0f, photo.layoutParams.width.toFloat(), 0f), listOf("mX0", "mY0", "mX1", "mY1").map { org.robolectric.util.ReflectionHelpers.getField<Float>(shader, it) })
        // one colour over two positions: the colour fills both, as many colours as positions
        val stops = app.util.buildGradientStops(app.page.ComponentStyle("one-colour", gradientColorStops = listOf("#FF0000"), gradientPositions = listOf(0f, 1f)))
        // first is the colour list of the returned pair: the one colour, repeated once for each of
        // the two positions.
        assertEquals(2, stops.first.size)
        // Registered before the click so that the event posted by the click reaches it.
        val taps = ImageTaps().also { org.greenrobot.eventbus.EventBus.getDefault().register(it) }
        photo.performClick()
        assertEquals(listOf("photo"), taps.fields)
    }

    @Test
    fun aModalPagesBackgroundIsItsHeightPercentOfTheScreen() {
        // A modal page built in code; applyPageBackground works on the page_background child, so
        // the frame supplies one.
        val page = app.page.Page("half", type = "page:modal", background = app.page.Block("half-background"))
        val view = FrameLayout(activity).apply { addView(FrameLayout(activity).apply { id = R.id.page_background }) }
        // Passing 50 gives a background half the screen height: 3200 px gives 1600.
        view.applyPageBackground(page, 100f, 50)
        assertEquals(50 * height / 100, page.background!!.height)
    }

    @Test
    fun aClearedImageNoLongerShowsTheLoadersBitmap() {
        val image = android.widget.ImageView(activity)
        val target = app.preview.render.ImageViewTarget(image)
        // Loads a local file through Glide into the custom target, then clears it; the view must
        // not keep showing the bitmap after the clear.
        com.bumptech.glide.Glide.with(activity).asBitmap().load(java.io.File("stubs/backend/files/logo.png")).into(target)
        assertTrue(PreviewHost.idleUntil({ image.drawable != null }, 10_000))
        com.bumptech.glide.Glide.with(activity).clear(target)
        assertNull(image.drawable)
    }

    @Test
    fun anImageSavedToAFullDiskReportsAFailure() {
        var saved: Boolean? = null
        // On Linux, /dev/full fails every write with no space left, so saving the bitmap fails and
        // the callback receives false.
        app.preview.render.ImageTarget(1, java.io.File("/dev/full"), app.deeplink.ResultCallback { saved = it })
            .onResourceReady(android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888), null)
        assertEquals(false, saved)
    }

    @Test
    fun aVideoPlaysAgainWhenItsSurfaceComesBack() {
        val url = "https://media.example.test/intro.mp4"
        // Registers media info for the URL with Robolectric's player shadow so that preparing
        // succeeds without network: a 10,000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(10_000, 0))
        val video = VideoTextureView(activity)
        video.setDataSource(url)
        // play() is called before any surface exists; playback is expected to start once the
        // surface arrives.
        video.play()
        val texture = android.graphics.SurfaceTexture(0)
        video.onSurfaceTextureAvailable(texture, 360, 200)
        assertTrue(PreviewHost.idleUntil({ video.mediaPlayer?.isPlaying == true }, 2_000))
        // scrolled away: the player is released on the view's thread at once, and made again when the surface is back
        video.onSurfaceTextureDestroyed(texture)
        // Checked immediately, with no idling in between: the player is already gone.
        assertNull(video.mediaPlayer)
        // A new texture is supplied, since the earlier one was destroyed.
        video.onSurfaceTextureAvailable(android.graphics.SurfaceTexture(0), 360, 200)
        assertTrue(PreviewHost.idleUntil({ video.mediaPlayer?.isPlaying == true }, 2_000))
    }

    @Test
    fun aChartComponentDrawsItsSeries() {
        // single() requires the demo page to hold exactly one chart view.
        val chart = activity.window.decorView.all<com.github.aachartmodel.aainfographics.aachartcreator.AAChartView>().single()
        // Collects the paint colour of every drawRect call. Only those in the series' colour are
        // counted, so rectangles in other colours do not affect the check.
        val bars = mutableListOf<Int>()
        // The canvas subclass records each rectangle's colour instead of drawing it, so the bars
        // are counted from the calls alone.
        chart.draw(object : android.graphics.Canvas() {
            override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: android.graphics.Paint) { bars.add(paint.color) }
        })
        // its one series, [3, 5], as two bars in the series' colour
        assertEquals(2, bars.count { it == android.graphics.Color.parseColor("#33AA55") })
    }
}
