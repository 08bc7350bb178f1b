/*
 * Declares the page models for taps, their parameters, visibility rules, backend answers, errors
 * and remote data, with a FieldsSerializer object for each. Every serializer pairs a list of JSON
 * keys with child serializers at the same positions, a builder that passes decoded values by
 * position to the constructor, and an extractor that lists a model's values in that order. A key's
 * name need not match its property: Action.data is read from "tap". Adding a field means editing
 * the constructor, names, serializers, builder and extractor together, at the same index.
 */
package app.page

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

/** What a tap runs ("tap"); with a target set, a container's click is left to its tags. */
@Serializable(with = ActionsSerializer::class)
class Action(
    val data: ActionData? = null,
    val target: String? = null,
    /** A scan ("scan") or NFC read ("nfc") whose result, in mode "remote", goes to details.remoteUrl. */
    val scanAction: ActionData? = null,
    val nfcAction: ActionData? = null,
    /** Whether its request to the backend carries the signed-in user's token. */
    val isSession: Boolean? = null,
)

/** One action: its type (JSON "action") and parameters (JSON "params"). */
@Serializable(with = TapSerializer::class)
class ActionData(
    var type: String? = null,
    val details: ActionDetails? = null,
    val callbacks: Callbacks? = null,
    val requestId: String? = null,
    val mode: String? = null,
)

/** The parameters of an action, component or block (JSON "params"); each reader takes its own. */
@Serializable(with = ParamsSerializer::class)
class ActionDetails(
    val value: Any? = null,
    val key: String? = null,
    val selectionMode: String? = null,
    val autoScroll: Boolean? = null,
    val delay: Int? = null,
    val autoPlay: Boolean? = null,
    val transitionType: String? = null,
    val dotColor: String? = null,
    val activeDotColor: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val address: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val zoom: Float? = null,
    val title: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val provider: String? = null,
    val remoteUrl: String? = null,
    val remoteMethod: String? = null,
    val appLink: String? = null,
    val productId: String? = null,
    val variableName: String? = null,
    val variableValue: Any? = null,
    val organization: String? = null,
    /** A chart's type, category labels, series and series colours. */
    val chartType: String? = null,
    val categories: List<String?>? = null,
    val series: List<model.ChartData>? = null,
    val colors: List<String>? = null,
    /** A chat page's conversation with a user or group, and its conversation list (page:chat:messages). */
    val chatMessages: Any? = null,
    val chatConversations: Any? = null,
)

/** Who may see a page, block or component (JSON "requires"): user roles, paid entitlements. */
@Serializable(with = InitialStateSerializer::class)
class ActionListener(
    val roles: List<String>? = null,
    val entitlements: List<String>? = null,
)

/** The backend's answer to a form or remote action. */
@Serializable(with = ResponseActionSerializer::class)
class ResponseAction(
    val action: String? = null,
    val params: ActionDetails? = null,
    /** false when the backend refused a remote action; [error] then says why. */
    val success: Boolean? = null,
    val error: ErrorInfo? = null,
    /** A page the answer opens, with its data. */
    val navigation: api.remote.model.PageModel? = null,
) {
    /** Set once a form's answer has been taken in. */
    var handled = false

    // Gives ResponseAction.serializer() the same entry point a generated serializer would have,
    // returning the hand-written object.
    companion object {
        fun serializer(): KSerializer<ResponseAction> = ResponseActionSerializer
    }
}

/** A page's remote data: the URL it is fetched from, and the scan that opens it after login. */
@Serializable(with = RemoteSerializer::class)
class Remote(
    val url: String? = null,
    val scan: ActionData? = null,
)

/**
 * Keys map by position to Action's constructor: "tap" at index 0 fills data. scanAction and
 * nfcAction are read with the same TapSerializer as the tap itself.
 */
object ActionsSerializer : FieldsSerializer<Action>(
    "Actions", listOf("tap", "target", "scanAction", "nfcAction", "isSession"),
    { listOf(TapSerializer, String.serializer(), TapSerializer, TapSerializer, Boolean.serializer()) },
    { Action(it[0] as ActionData?, it[1] as String?, it[2] as ActionData?, it[3] as ActionData?, it[4] as Boolean?) },
    { listOf(it.data, it.target, it.scanAction, it.nfcAction, it.isSession) },
)

/**
 * Needed for the List casts at indices 27, 28 and 29, whose element types the runtime cannot
 * check.
 */
@Suppress("UNCHECKED_CAST")
object ParamsSerializer : FieldsSerializer<ActionDetails>(
    "Params",
    listOf(
        "value", "key", "selectionMode", "autoScroll", "delay", "autoPlay", "transitionType", "dotColor", "activeDotColor",
        "phone", "email", "address", "latitude", "longitude", "zoom", "title", "startDate", "endDate", "provider",
        "remoteUrl", "remoteMethod", "appLink", "productId", "variableName", "variableValue", "organization",
        "chartType", "categories", "series", "colors", "chatMessages", "chatConversations",
    ),
    {
        // s and b shorten the many String and Boolean serializers in the list below.
        val s = String.serializer()
        val b = Boolean.serializer()
        // One serializer per key, at the key's index: index 12, "latitude", uses Double and index
        // 14, "zoom", uses Float. All 32 entries must stay aligned with the 32 names.
        listOf(
            JsonValueSerializer, s, s, b, Int.serializer(), b, s, s, s, s, s, s, Double.serializer(), Double.serializer(),
            Float.serializer(), s, s, s, s, s, s, s, s, s, JsonValueSerializer, s,
            s, ListSerializer(s.nullable), ListSerializer(model.ChartDataSerializer), ListSerializer(s), JsonValueSerializer, JsonValueSerializer,
        )
    },
    {
        // Builds the model by position from the decoded list. Indices 0, 24, 30 and 31 come from
        // JsonValueSerializer as a plain Map, List, String, Boolean or number and pass uncast to
        // the Any? parameters. Absent keys arrive as null.
        ActionDetails(
            it[0], it[1] as String?, it[2] as String?, it[3] as Boolean?, it[4] as Int?, it[5] as Boolean?, it[6] as String?,
            it[7] as String?, it[8] as String?, it[9] as String?, it[10] as String?, it[11] as String?, it[12] as Double?,
            it[13] as Double?, it[14] as Float?, it[15] as String?, it[16] as String?, it[17] as String?, it[18] as String?,
            it[19] as String?, it[20] as String?, it[21] as String?, it[22] as String?, it[23] as String?, it[24], it[25] as String?,
            it[26] as String?, it[27] as List<String?>?, it[28] as List<model.ChartData>?, it[29] as List<String>?, it[30], it[31],
        )
    },
    {
        // Lists the values in key order for encoding; a null here means the key is left out unless
        // the encoder asks for defaults.
        listOf(
            it.value, it.key, it.selectionMode, it.autoScroll, it.delay, it.autoPlay, it.transitionType, it.dotColor,
            it.activeDotColor, it.phone, it.email, it.address, it.latitude, it.longitude, it.zoom, it.title, it.startDate,
            it.endDate, it.provider, it.remoteUrl, it.remoteMethod, it.appLink, it.productId, it.variableName,
            it.variableValue, it.organization, it.chartType, it.categories, it.series, it.colors, it.chatMessages, it.chatConversations,
        )
    },
)

/**
 * Reads the "roles" and "entitlements" string lists of a requires object; either may be absent and
 * then stays null.
 */
@Suppress("UNCHECKED_CAST")
object InitialStateSerializer : FieldsSerializer<ActionListener>(
    "Requires", listOf("roles", "entitlements"),
    { listOf(ListSerializer(String.serializer()), ListSerializer(String.serializer())) },
    { ActionListener(it[0] as List<String>?, it[1] as List<String>?) },
    { listOf(it.roles, it.entitlements) },
)

/**
 * Nested params decode with ParamsSerializer and error with ErrorInfoSerializer, so {"success":
 * false, "error": {"message": "..."}} yields success false with error.message set. handled is not
 * among the keys and starts false on every decoded answer.
 */
object ResponseActionSerializer : FieldsSerializer<ResponseAction>(
    "ResponseAction", listOf("action", "params", "success", "error", "navigation"),
    { listOf(String.serializer(), ParamsSerializer, Boolean.serializer(), ErrorInfoSerializer, api.remote.model.PageModelSerializer) },
    { ResponseAction(it[0] as String?, it[1] as ActionDetails?, it[2] as Boolean?, it[3] as ErrorInfo?, it[4] as api.remote.model.PageModel?) },
    { listOf(it.action, it.params, it.success, it.error, it.navigation) },
)

/** What went wrong with a remote action, as the backend tells it (JSON "error": {"message"}). */
@Serializable(with = ErrorInfoSerializer::class)
class ErrorInfo(val message: String? = null)

/**
 * Only "message" is read; how other keys of the error object are treated depends on the Json
 * configuration.
 */
object ErrorInfoSerializer : FieldsSerializer<ErrorInfo>(
    "ErrorInfo", listOf("message"), { listOf(String.serializer()) }, { ErrorInfo(it[0] as String?) }, { listOf(it.message) },
)

/**
 * Both callbacks are full backend answers, decoded with ResponseActionSerializer under the keys
 * "success" and "error".
 */
object CallbacksSerializer : FieldsSerializer<Callbacks>(
    "Callbacks", listOf("success", "error"),
    { listOf(ResponseActionSerializer, ResponseActionSerializer) },
    { Callbacks(it[0] as ResponseAction?, it[1] as ResponseAction?) },
    { listOf(it.success, it.error) },
)

/**
 * "scan" decodes with TapSerializer into an ActionData, just as a tap does.
 */
object RemoteSerializer : FieldsSerializer<Remote>(
    "Remote", listOf("url", "scan"),
    { listOf(String.serializer(), TapSerializer) },
    { Remote(it[0] as String?, it[1] as ActionData?) },
    { listOf(it.url, it.scan) },
)
