/*
 * Renders lists of page blocks into RecyclerViews. RecyclerBinder.bindItems, reached directly or
 * through bindToRecyclerView and createListAdapter, chooses a carousel or vertical layout manager
 * and installs an AdapterWrapper whose kind shapes each holder. On every bind the holder's
 * container is cleared, given the id-tagged views from addContainerViews, then drawn by
 * layoutContainer. Callers pass width percentages; the adapter keeps a fraction and multiplies it
 * back by 100 for the sizing helpers. CountingScrollTask, TopBarSpacing and NotchListener handle
 * scrolling and spacing for these lists.
 */
package app.preview.render

import android.graphics.Rect
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.map.util.MapSupport
import app.page.Block
import app.util.resolveHeight
import app.util.resolveScaledWidth
import app.util2.isFullscreen
import app.util2.scaleInsets
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.carousel.MaskableFrameLayout
import com.tormenix.previewer.customViews.DotIndicator
import com.tormenix.previewer.model.json.Animation
import design.vitaminak.myfirst150wordslite.R
import kotlin.jvm.internal.Ref

/**
 * Lays out one block per item: a page's body (LIST), a carousel's items (CAROUSEL) or a slider's
 * pages (PAGER). [scale] is the share of the screen width the blocks' widths are taken against.
 */
class AdapterWrapper @JvmOverloads constructor(
    private val activity: FragmentActivity?,
    private val pageId: String?,
    private var blocks: List<Block>?,
    private val animation: Animation?,
    private val autoPlay: Boolean,
    private val scale: Float,
    private val preview: Boolean? = null,
    private val kind: Int = PAGER,
) : RecyclerView.Adapter<AdapterWrapper.Holder>() {

    /**
     * container is the view a block is drawn into. For a carousel it is the root itself, otherwise
     * a child of the root.
     */
    class Holder(root: View, val container: FrameLayout) : RecyclerView.ViewHolder(root)

    /**
     * A null block list shows no rows.
     */
    override fun getItemCount(): Int = blocks?.size ?: 0

    /** Shows [items] in place of the blocks shown (a popup's fetched page). */
    fun setItems(items: List<Block>) { blocks = items; notifyDataSetChanged() }

    /** Moves the block at [from] to [to] (a drag in a popup's list). */
    fun moveItem(from: Int, to: Int) { blocks = blocks?.toMutableList()?.apply { add(to, removeAt(from)) }; notifyItemMoved(from, to) }

    /** The height its blocks take one under another, each sized and spaced as layoutContainer does (a tab's pager gets it). */
    fun calculateHeight(): Int = blocks.orEmpty().sumOf { block ->
        val style = MapSupport.findStyle(block.styleId, preview) ?: return@sumOf 0
        // A block whose style is not found adds 0. A set maxHeight replaces the resolved height.
        // Each margin is truncated on its own: height 200 with margins 8.6 and 4.2 gives 200 + 8 +
        // 4 = 212.
        val margins = scaleInsets(style.margins, resolveScaledWidth(style, scale * 100f))
        (block.maxHeight ?: resolveHeight(style, block.tags?.isFullscreen() ?: false, scale * 100f)) +
            (margins.top ?: 0f).toInt() + (margins.bottom ?: 0f).toInt()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val context = parent.context
        // PAGER, and any kind besides LIST and CAROUSEL, takes the else branch.
        return when (kind) {
            LIST -> {
                // layoutContainer sizes the container through its LinearLayout params
                val root = LinearLayout(context)
                root.orientation = LinearLayout.VERTICAL
                // The row wraps its height, so each list item grows to fit its block.
                root.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                val container = FrameLayout(context)
                root.addView(container, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                Holder(root, container)
            }
            CAROUSEL -> {
                val root = MaskableFrameLayout(context)
                // Width wraps so each carousel item keeps its own size along the scroll axis, and
                // the root doubles as the container.
                root.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                Holder(root, root)
            }
            else -> {
                val root = FrameLayout(context)
                // ViewPager2 needs its pages to fill it in both directions.
                root.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                val container = FrameLayout(context)
                root.addView(container, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                Holder(root, container)
            }
        }
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // With a null list the holder is left as it was.
        val block = blocks?.get(position) ?: return
        val container = holder.container
        // A recycled holder still carries the views, listener and clickability of an earlier
        // block, so these are cleared before this block is drawn.
        container.removeAllViews()
        container.setOnClickListener(null)
        container.isClickable = false
        container.tag = block.id // the container its taps' actions name (a slide, a password toggle)
        addContainerViews(block, container)
        // scale is stored as a fraction, and here it goes back to the percent the sizing helpers
        // take: 0.8 becomes 80.
        layoutContainer(block, activity, container.context, pageId, container, preview, scale * 100f, true)
    }

    companion object {
        const val LIST = 0
        const val CAROUSEL = 1
        const val PAGER = 2
    }
}

/** The views a slider, carousel or tab container is drawn into, which renderContainer looks up by id. */
fun addContainerViews(block: Block, container: FrameLayout) {
    // Only the first matching case adds views. A horizontal transition with children wins over
    // slider and tabs. Null or empty children fall through to the type checks, and a block
    // matching none keeps an empty container.
    val context = container.context
    val match = ViewGroup.LayoutParams.MATCH_PARENT
    val wrap = ViewGroup.LayoutParams.WRAP_CONTENT
    when {
        block.details?.transitionType == "horizontal" && !block.blocks.isNullOrEmpty() ->
            container.addView(RecyclerView(context).apply { id = R.id.container_carousel }, FrameLayout.LayoutParams(match, match))
        hasContainerType(block, "container:slider") -> {
            container.addView(FrameLayout(context).apply { id = R.id.container_viewpager_background }, FrameLayout.LayoutParams(match, match))
            container.addView(ViewPager2(context).apply { id = R.id.container_viewpager }, FrameLayout.LayoutParams(match, match))
            // The dots start hidden and take no space.
            val dots = DotIndicator(context).apply { id = R.id.container_viewpager_dotindicator; visibility = View.GONE }
            container.addView(dots, FrameLayout.LayoutParams(wrap, wrap, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        }
        hasContainerType(block, "container:tabs") -> {
            // createTabBar gives the second child of this column an id and shows the tab pages there
            val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            column.addView(FrameLayout(context).apply { id = R.id.frame_tabs_controls }, LinearLayout.LayoutParams(match, wrap))
            // This page frame gets no id here.
            column.addView(FrameLayout(context), LinearLayout.LayoutParams(match, wrap))
            container.addView(column, FrameLayout.LayoutParams(match, wrap))
        }
    }
}

object RecyclerBinder {
    /** Shows [blocks] in [recyclerView]: side by side in a carousel when [horizontal], else one under another. */
    @JvmStatic fun bindItems(
        recyclerView: RecyclerView, activity: FragmentActivity?, pageId: String?, blocks: List<Block>?, animation: Animation?,
        preview: Boolean?, horizontal: Boolean, autoPlay: Boolean, scale: Float,
    ) {
        // The layout manager and adapter are replaced on every call, dropping whatever the list
        // showed before.
        recyclerView.layoutManager = if (horizontal) CarouselLayoutManager() else LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = AdapterWrapper(activity, pageId, blocks, animation, autoPlay, scale, preview,
            if (horizontal) AdapterWrapper.CAROUSEL else AdapterWrapper.LIST)
    }
}

/** Shows a page's body blocks in this list, their widths taken against [widthPercent] of the screen. */
fun RecyclerView.bindToRecyclerView(
    activity: FragmentActivity?, pageId: String?, blocks: List<Block>?, animation: Animation?, preview: Boolean?,
    widthPercent: Float = 100f,
) = RecyclerBinder.bindItems(this, activity, pageId, blocks, animation, preview, false, false, widthPercent / 100f)

/** Shows a popup page's body blocks in [recyclerView], their widths taken against [recalculateLayout] percent of the screen; gives back its adapter. */
fun createListAdapter(
    recyclerView: RecyclerView, activity: FragmentActivity?, pageId: String?, blocks: List<Block>?, animation: Animation?, preview: Boolean?,
    recalculateLayout: Float?,
): RecyclerView.Adapter<*>? {
    // A null percentage means the full screen width.
    recyclerView.bindToRecyclerView(activity, pageId, blocks, animation, preview, recalculateLayout ?: 100f)
    return recyclerView.adapter
}

/** Moves a carousel on by one item every [delayMillis], back to the first after the last. */
class CountingScrollTask(
    private val recyclerView: RecyclerView,
    private val counter: Ref.IntRef,
    private val loop: Boolean,
    private val handler: Handler,
    private val delayMillis: Long,
) : Runnable {
    override fun run() {
        val count = recyclerView.adapter?.itemCount ?: 0
        if (count > 0) {
            // The counter is a shared reference, so whoever posts the task sees and can reset the
            // position. With 3 items it steps 0, 1, 2, 0.
            counter.element = if (counter.element + 1 >= count) 0 else counter.element + 1
            recyclerView.smoothScrollToPosition(counter.element)
        }
        // The task reposts itself even when the list is empty, so it runs until removed from the
        // handler.
        handler.postDelayed(this, delayMillis)
    }
}

/** Pushes a list's first item below a fixed top bar of [height] px. */
class TopBarSpacing(val height: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only the item at adapter position 0 is offset. Others, and views with no adapter
        // position, keep a zero offset.
        if (parent.getChildAdapterPosition(view) == 0) outRect.top = height
    }
}

/**
 * Gives the first TopBarSpacing on the list, or null when none is attached.
 */
fun RecyclerView.findSpacing(): TopBarSpacing? =
    (0 until itemDecorationCount).map { getItemDecorationAt(it) }.firstOrNull { it is TopBarSpacing } as TopBarSpacing?

/** Once per top bar, pads it down by the status bar (and display cutout) it sits under. */
class NotchListener : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
        // Layout changes repeat, so the tag stops the inset from being added to the top padding
        // again on each pass. It is set before the insets are read, so a view without insets is
        // not tried again.
        if (v.getTag(R.id.notch_handled) == true) return
        v.setTag(R.id.notch_handled, true)
        val top = v.rootWindowInsets?.systemWindowInsetTop ?: return
        v.setPadding(v.paddingLeft, v.paddingTop + top, v.paddingRight, v.paddingBottom)
    }
}
