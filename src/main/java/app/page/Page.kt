/*
 * Models one page as a plain class whose constructor mixes properties read from serialized data
 * with runtime flags, all of which have defaults. PageSerializer is named as its serializer. The
 * companion's childSerializers array holds list serializers keyed by each serialized property's
 * position in the constructor. equals, hashCode and toString are written out by hand and cover
 * every property, serialized and runtime alike, so changing any flag changes equality and the
 * hash. Adding a property therefore needs the same change in all three methods, and in the
 * companion's positions if it is a list.
 */
package app.page

import com.tormenix.previewer.model.json.Animation
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

@Serializable(with = PageSerializer::class)
class Page(
    @JvmField val id: String,
    val name : String? = null,
    val type : String? = null,
    val targetDevice : List<String>? = null,
    val subtype : String? = null,
    var topBar : Block? = null,
    val header : Block? = null,
    var body : List<Layer>? = null,
    @JvmField var layers : List<Layer>? = null,
    val footer : Block? = null,
    var background : Block? = null,
    val start : Boolean? = null,
    var remote : Remote? = null,
    var nextLink : String? = null,
    var tags: List<String>? = null,
    val intro : String? = null,
    val swipeHref : List<String>? = null,
    val states : ComponentRefs? = null,
    var remoteForm : String? = null,
    val styleId : String? = null,
    val state : String? = null,
    val stateSetId : String? = null,
    val animation: Animation? = null,
    val hideTabMenu : Boolean? = null,
    val variant : String? = null,
    val statusBar : String? = null,
    val transition : Transition? = null,
    val refresh : String? = null,
    val refreshPull : Boolean? = false,
    val refreshInterval : Int? = null,
    var shareUrl : String? = null,
    val location: Boolean? = null,
    val actions : Action? = null,
    val postLogin: Any? = null,
    val requires: ActionListener? = null,
    val params : ActionDetails? = null,
    val enableNotifications: Boolean? = null,
    val inputVariables: List<InputVariable>? = null,
    @Transient val bound : Boolean = false,
    @Transient var nextPageBody : List<Any>? = null,
    @Transient var inPreviewer : Boolean = false,
    @Transient var originalId : String? = null,
    @Transient val popupContainersWidthCalculated : Boolean= false,
    @Transient var loadingAlreadyShown : Boolean = false,
    @Transient val firstLoad : Boolean = true,
    @Transient var fromGoToResponseAction : Boolean = false,
    @Transient val extraSpaceAdded : Boolean = false,
    @Transient val fromPush : Boolean = false,
    @Transient var redraw : Boolean = false,
    @Transient var loadingPageShowing : Boolean = false,
    @Transient var isRenderedPageContent : Boolean = false,
    @Transient var pushDeniedCount : Int = 0,
    @Transient var fromDeepLink : Boolean = false,
    @Transient val tabPageRemote : String? = null,
    @Transient var fromRemoteActionOrForm : Boolean = false,
    @Transient var lastRemoteDataAsString: String? = null,
) {
    // Prints every property, runtime flags included, so the text grows with nested blocks and with
    // lastRemoteDataAsString.
    override fun toString(): String {
        return "Page(id=$id, name=$name, type=$type, targetDevice=$targetDevice, subtype=$subtype, topBar=$topBar, header=$header, body=$body, layers=$layers, footer=$footer, background=$background, start=$start, remote=$remote, nextLink=$nextLink, tags=$tags, intro=$intro, swipeHref=$swipeHref, states=$states, remoteForm=$remoteForm, styleId=$styleId, state=$state, stateSetId=$stateSetId, animation=$animation, hideTabMenu=$hideTabMenu, variant=$variant, statusBar=$statusBar, transition=$transition, refresh=$refresh, refreshPull=$refreshPull, refreshInterval=$refreshInterval, shareUrl=$shareUrl, location=$location, actions=$actions, postLogin=$postLogin, requires=$requires, params=$params, enableNotifications=$enableNotifications, inputVariables=$inputVariables, bound=$bound, nextPageBody=$nextPageBody, inPreviewer=$inPreviewer, originalId=$originalId, popupContainersWidthCalculated=$popupContainersWidthCalculated, loadingAlreadyShown=$loadingAlreadyShown, firstLoad=$firstLoad, fromGoToResponseAction=$fromGoToResponseAction, extraSpaceAdded=$extraSpaceAdded, fromPush=$fromPush, redraw=$redraw, loadingPageShowing=$loadingPageShowing, isRenderedPageContent=$isRenderedPageContent, pushDeniedCount=$pushDeniedCount, fromDeepLink=$fromDeepLink, tabPageRemote=$tabPageRemote, fromRemoteActionOrForm=$fromRemoteActionOrForm, lastRemoteDataAsString=$lastRemoteDataAsString)"
    }

    // Compares all 56 properties, so two pages with identical serialized data but different
    // runtime flags, such as redraw, are not equal.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Page is final, so only Page instances pass this check. Lists compare element by element,
        // and postLogin, typed Any?, compares by the equals of whatever object it holds.
        if (other !is Page) return false
        // && stops at the first mismatch, so pages with different ids fail on the first
        // comparison.
        return id == other.id &&
                name == other.name &&
                type == other.type &&
                targetDevice == other.targetDevice &&
                subtype == other.subtype &&
                topBar == other.topBar &&
                header == other.header &&
                body == other.body &&
                layers == other.layers &&
                footer == other.footer &&
                background == other.background &&
                start == other.start &&
                remote == other.remote &&
                nextLink == other.nextLink &&
                tags == other.tags &&
                intro == other.intro &&
                swipeHref == other.swipeHref &&
                states == other.states &&
                remoteForm == other.remoteForm &&
                styleId == other.styleId &&
                state == other.state &&
                stateSetId == other.stateSetId &&
                animation == other.animation &&
                hideTabMenu == other.hideTabMenu &&
                variant == other.variant &&
                statusBar == other.statusBar &&
                transition == other.transition &&
                refresh == other.refresh &&
                refreshPull == other.refreshPull &&
                refreshInterval == other.refreshInterval &&
                shareUrl == other.shareUrl &&
                location == other.location &&
                actions == other.actions &&
                postLogin == other.postLogin &&
                requires == other.requires &&
                params == other.params &&
                enableNotifications == other.enableNotifications &&
                inputVariables == other.inputVariables &&
                bound == other.bound &&
                nextPageBody == other.nextPageBody &&
                inPreviewer == other.inPreviewer &&
                originalId == other.originalId &&
                popupContainersWidthCalculated == other.popupContainersWidthCalculated &&
                loadingAlreadyShown == other.loadingAlreadyShown &&
                firstLoad == other.firstLoad &&
                fromGoToResponseAction == other.fromGoToResponseAction &&
                extraSpaceAdded == other.extraSpaceAdded &&
                fromPush == other.fromPush &&
                redraw == other.redraw &&
                loadingPageShowing == other.loadingPageShowing &&
                isRenderedPageContent == other.isRenderedPageContent &&
                pushDeniedCount == other.pushDeniedCount &&
                fromDeepLink == other.fromDeepLink &&
                tabPageRemote == other.tabPageRemote &&
                fromRemoteActionOrForm == other.fromRemoteActionOrForm &&
                lastRemoteDataAsString == other.lastRemoteDataAsString
    }

    // Folds the same 56 properties as equals, so equal pages always hash alike. Because vars such
    // as redraw and pushDeniedCount feed in, a page's hash changes whenever they are set.
    override fun hashCode(): Int {
        // Each step multiplies by 31 and adds the next property's hash, with null adding 0. Int
        // arithmetic wraps on overflow rather than failing.
        var result = id.hashCode()
        result = result * 31 + (name?.hashCode() ?: 0)
        result = result * 31 + (type?.hashCode() ?: 0)
        result = result * 31 + (targetDevice?.hashCode() ?: 0)
        result = result * 31 + (subtype?.hashCode() ?: 0)
        result = result * 31 + (topBar?.hashCode() ?: 0)
        result = result * 31 + (header?.hashCode() ?: 0)
        result = result * 31 + (body?.hashCode() ?: 0)
        result = result * 31 + (layers?.hashCode() ?: 0)
        result = result * 31 + (footer?.hashCode() ?: 0)
        result = result * 31 + (background?.hashCode() ?: 0)
        result = result * 31 + (start?.hashCode() ?: 0)
        result = result * 31 + (remote?.hashCode() ?: 0)
        result = result * 31 + (nextLink?.hashCode() ?: 0)
        result = result * 31 + (tags?.hashCode() ?: 0)
        result = result * 31 + (intro?.hashCode() ?: 0)
        result = result * 31 + (swipeHref?.hashCode() ?: 0)
        result = result * 31 + (states?.hashCode() ?: 0)
        result = result * 31 + (remoteForm?.hashCode() ?: 0)
        result = result * 31 + (styleId?.hashCode() ?: 0)
        result = result * 31 + (state?.hashCode() ?: 0)
        result = result * 31 + (stateSetId?.hashCode() ?: 0)
        result = result * 31 + (animation?.hashCode() ?: 0)
        result = result * 31 + (hideTabMenu?.hashCode() ?: 0)
        result = result * 31 + (variant?.hashCode() ?: 0)
        result = result * 31 + (statusBar?.hashCode() ?: 0)
        result = result * 31 + (transition?.hashCode() ?: 0)
        result = result * 31 + (refresh?.hashCode() ?: 0)
        result = result * 31 + (refreshPull?.hashCode() ?: 0)
        result = result * 31 + (refreshInterval?.hashCode() ?: 0)
        result = result * 31 + (shareUrl?.hashCode() ?: 0)
        result = result * 31 + (location?.hashCode() ?: 0)
        result = result * 31 + (actions?.hashCode() ?: 0)
        result = result * 31 + (postLogin?.hashCode() ?: 0)
        result = result * 31 + (requires?.hashCode() ?: 0)
        result = result * 31 + (params?.hashCode() ?: 0)
        result = result * 31 + (enableNotifications?.hashCode() ?: 0)
        result = result * 31 + (inputVariables?.hashCode() ?: 0)
        // Non-null Boolean flags add their own hashCode with no null check.
        result = result * 31 + bound.hashCode()
        result = result * 31 + (nextPageBody?.hashCode() ?: 0)
        result = result * 31 + inPreviewer.hashCode()
        result = result * 31 + (originalId?.hashCode() ?: 0)
        result = result * 31 + popupContainersWidthCalculated.hashCode()
        result = result * 31 + loadingAlreadyShown.hashCode()
        result = result * 31 + firstLoad.hashCode()
        result = result * 31 + fromGoToResponseAction.hashCode()
        result = result * 31 + extraSpaceAdded.hashCode()
        result = result * 31 + fromPush.hashCode()
        result = result * 31 + redraw.hashCode()
        result = result * 31 + loadingPageShowing.hashCode()
        result = result * 31 + isRenderedPageContent.hashCode()
        // The count is added as its own value. Example: pages that differ only in pushDeniedCount,
        // 0 versus 1, end up 31^4 = 923521 apart, since four more multiply-by-31 steps follow.
        result = result * 31 + pushDeniedCount
        result = result * 31 + fromDeepLink.hashCode()
        result = result * 31 + (tabPageRemote?.hashCode() ?: 0)
        result = result * 31 + fromRemoteActionOrForm.hashCode()
        result = result * 31 + (lastRemoteDataAsString?.hashCode() ?: 0)
        return result
    }

    companion object {
        /** The list serializers at elements 3, 7, 8, 14, 16 and 37 that PageSerializer reads; no others. */
        @Suppress("UNCHECKED_CAST")
        val childSerializers = arrayOfNulls<KSerializer<*>>(38).also {
            // Position 3 is targetDevice. Positions 14 and 16 below are tags and swipeHref, the
            // other List<String> properties.
            it[3] = ListSerializer(String.serializer())
            // Positions 7 and 8 are body and layers, both declared List<Layer>, paired here with
            // BlockSerializer elements.
            it[7] = ListSerializer(BlockSerializer)
            it[8] = ListSerializer(BlockSerializer)
            it[14] = ListSerializer(String.serializer())
            it[16] = ListSerializer(String.serializer())
            // Position 37 is inputVariables, the last serialized property.
            it[37] = ListSerializer(InputVariableSerializer)
        } as Array<KSerializer<Any?>>
    }
}
