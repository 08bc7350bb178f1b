/*
 * Models the app definition the backend returns, together with its serializers.
 * AppConfigSerializer reads the top level and hands "data" to AppDataSerializer, which reads
 * pages, styles, fonts, login settings and plan flags with their own serializers. Every field is
 * nullable, so a response that lacks any part still decodes, with that part null.
 */
package app.page

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/**
 * An app definition as the backend sends it: code and message (plus details and brief on an error
 * built by the loader), and under "data" the pages and the styles and fonts they refer to.
 */
@Serializable(with = AppConfigSerializer::class)
class AppConfig(
    val code: Int? = null,
    val message: String? = null,
    val details: String? = null,
    val brief: String? = null,
    val appData: AppData? = null,
    val appId: String? = null,
    /** The user id the backend gives the previewing user, for analytics. */
    val userId: String? = null,
) {
    /**
     * Returns the hand-written serializer, so AppConfig.serializer() can be passed to a Json
     * decode call like a generated one.
     */
    companion object {
        fun serializer(): KSerializer<AppConfig> = AppConfigSerializer
    }
}

/** The pages, component styles and font files of an app definition. */
@Serializable(with = AppDataSerializer::class)
class AppData(
    val pageList: PageList? = null,
    val componentStyles: List<ComponentStyle>? = null,
    val fontFiles: List<FontFile>? = null,
    /** How users sign in: the login service's settings. */
    val auth: api.remote.model.AuthInfo? = null,
    val userFlags: UserFlags? = null,
)

/** What the user's plan turns on: its features (e.g. "analytics"), whether tracking is on, and whether the plan and its login are on. */
@Serializable(with = UserFlagsSerializer::class)
class UserFlags(val features: List<String>? = null, val trackingEnabled: Boolean? = null, val enabled: Boolean? = null, val authEnabled: Boolean? = null)

/**
 * The suppression covers the unchecked List<String> cast of features. The three flags decode as
 * nullable Booleans, so a missing flag is null rather than false.
 */
@Suppress("UNCHECKED_CAST")
object UserFlagsSerializer : FieldsSerializer<UserFlags>(
    "UserFlags", listOf("features", "trackingEnabled", "enabled", "authEnabled"),
    { listOf(ListSerializer(String.serializer()), Boolean.serializer(), Boolean.serializer(), Boolean.serializer()) },
    { UserFlags(it[0] as List<String>?, it[1] as Boolean?, it[2] as Boolean?, it[3] as Boolean?) },
    { listOf(it.features, it.trackingEnabled, it.enabled, it.authEnabled) },
)

/** All pages, and the pages of the main menu; filtered in place for tablets. */
@Serializable(with = PageListSerializer::class)
class PageList(
    var pages: List<Page>? = null,
    var primaryPages: List<Page>? = null,
)

/**
 * The JSON key "data" fills appData at index 4; the other keys match their property names. An
 * error response that carries only code and message decodes with appData null.
 */
object AppConfigSerializer : FieldsSerializer<AppConfig>(
    "AppConfig", listOf("code", "message", "details", "brief", "data", "appId", "userId"),
    { listOf(Int.serializer(), String.serializer(), String.serializer(), String.serializer(), AppDataSerializer, String.serializer(), String.serializer()) },
    { AppConfig(it[0] as Int?, it[1] as String?, it[2] as String?, it[3] as String?, it[4] as AppData?, it[5] as String?, it[6] as String?) },
    { listOf(it.code, it.message, it.details, it.brief, it.appData, it.appId, it.userId) },
)

/**
 * auth is read with AuthInfoSerializer and userFlags with UserFlagsSerializer. The two lists
 * decode each element with the style and font file serializers.
 */
@Suppress("UNCHECKED_CAST")
object AppDataSerializer : FieldsSerializer<AppData>(
    "AppData", listOf("pageList", "componentStyles", "fontFiles", "auth", "userFlags"),
    { listOf(PageListSerializer, ListSerializer(StyleSerializer), ListSerializer(FontFileSerializer), api.remote.model.AuthInfoSerializer, UserFlagsSerializer) },
    { AppData(it[0] as PageList?, it[1] as List<ComponentStyle>?, it[2] as List<FontFile>?, it[3] as api.remote.model.AuthInfo?, it[4] as UserFlags?) },
    { listOf(it.pageList, it.componentStyles, it.fontFiles, it.auth, it.userFlags) },
)

/**
 * Both lists decode pages with the same PageSerializer, so a page listed in both arrives as two
 * separate Page objects.
 */
@Suppress("UNCHECKED_CAST")
object PageListSerializer : FieldsSerializer<PageList>(
    "PageList", listOf("pages", "primaryPages"),
    { listOf(ListSerializer(PageSerializer), ListSerializer(PageSerializer)) },
    { PageList(it[0] as List<Page>?, it[1] as List<Page>?) },
    { listOf(it.pages, it.primaryPages) },
)
