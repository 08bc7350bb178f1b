/*
 * Models of a remote page answer and their serializers. Each model pairs with a FieldsSerializer
 * that lists JSON names, per-field serializers, a builder from decoded values and an extractor,
 * all in one order. Nested values reuse PageSerializer and BlockSerializer, and target and data
 * use the serializers defined below.
 */
package api.remote.model

import app.page.Block
import app.page.BlockSerializer
import app.page.FieldsSerializer
import app.page.Page
import app.page.PageSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/** A remote answer's page to open ([target]), with the page's data and the pages it brings along. */
@Serializable(with = PageModelSerializer::class)
class PageModel(
    val shouldNavigate: Boolean? = null,
    val target: NavigationTarget? = null,
    val topPages: List<Page>? = null,
    val pages: List<Page>? = null,
    val data: PageData? = null,
    val nextLink: String? = null,
)

/**
 * Names the page to open by id and by type; either may be absent.
 */
@Serializable(with = NavigationTargetSerializer::class)
class NavigationTarget(val pageId: String? = null, val pageType: String? = null)

/** What a remote answer sets on the page [id]; a field left out keeps the page's own. */
@Serializable(with = PageDataSerializer::class)
class PageData(
    val id: String? = null,
    val background: Block? = null,
    val topBar: Block? = null,
    val tags: List<String>? = null,
    val layers: List<Block>? = null,
    val body: List<Block>? = null,
    val styleId: String? = null,
    val shareUrl: String? = null,
)

/**
 * topPages and pages both decode with a list of PageSerializer; the casts at indices 2 and 3 rely
 * on that.
 */
@Suppress("UNCHECKED_CAST")
object PageModelSerializer : FieldsSerializer<PageModel>(
    "PageModel", listOf("shouldNavigate", "target", "topPages", "pages", "data", "nextLink"),
    { listOf(Boolean.serializer(), NavigationTargetSerializer, ListSerializer(PageSerializer), ListSerializer(PageSerializer), PageDataSerializer, String.serializer()) },
    { PageModel(it[0] as Boolean?, it[1] as NavigationTarget?, it[2] as List<Page>?, it[3] as List<Page>?, it[4] as PageData?, it[5] as String?) },
    { listOf(it.shouldNavigate, it.target, it.topPages, it.pages, it.data, it.nextLink) },
)

/**
 * Both fields are plain strings, so the casts need no unchecked-warning suppression.
 */
object NavigationTargetSerializer : FieldsSerializer<NavigationTarget>(
    "NavigationTarget", listOf("pageId", "pageType"),
    { listOf(String.serializer(), String.serializer()) },
    { NavigationTarget(it[0] as String?, it[1] as String?) },
    { listOf(it.pageId, it.pageType) },
)

/**
 * Eight fields, each keeping the same position in the name list, the serializer list, the builder
 * and the extractor.
 */
@Suppress("UNCHECKED_CAST")
object PageDataSerializer : FieldsSerializer<PageData>(
    "PageData", listOf("id", "background", "topBar", "tags", "layers", "body", "styleId", "shareUrl"),
    {
        // One string serializer instance serves id, the elements of tags, styleId and shareUrl.
        val stringSerializer = String.serializer()
        // background and topBar decode as single blocks, while layers and body decode as lists of
        // blocks.
        listOf(stringSerializer, BlockSerializer, BlockSerializer, ListSerializer(stringSerializer), ListSerializer(BlockSerializer), ListSerializer(BlockSerializer), stringSerializer, stringSerializer)
    },
    {
        // The casts follow the serializer list above, so a reordering there without the same
        // change here mis-casts.
        PageData(it[0] as String?, it[1] as Block?, it[2] as Block?, it[3] as List<String>?, it[4] as List<Block>?,
            it[5] as List<Block>?, it[6] as String?, it[7] as String?)
    },
    { listOf(it.id, it.background, it.topBar, it.tags, it.layers, it.body, it.styleId, it.shareUrl) },
)
