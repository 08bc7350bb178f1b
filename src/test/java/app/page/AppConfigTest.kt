/*
 * Decodes stubs/backend/apps/demo.json with lenient Json settings and checks the model it builds:
 * pages, nested blocks, component states, styles, actions and font files. Further tests drive the
 * page and style serializers directly. Encoding then decoding must give identical JSON, unknown
 * keys fail under default Json but are skipped by the lenient one, and a missing id fails with
 * MissingFieldException.
 */
@file:OptIn(ExperimentalSerializationApi::class)

package app.page

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import java.io.File

/** The app definition model: demo.json as the backend stand-in serves it, and the serializers' rules. */
class AppConfigTest {
    // As BravoApp configures it
    private val json = Json { ignoreUnknownKeys = true; isLenient = true; explicitNulls = false }
    /**
     * Default Json, where an unknown key is an error; it is the contrast in
     * unknownKeyFailsUnlessIgnored.
     */
    private val strict = Json

    /**
     * The path is relative to the working directory, so the test must run from the directory that
     * holds stubs/.
     */
    private fun demo(): AppConfig = json.decodeFromString(AppConfig.serializer(), File("stubs/backend/apps/demo.json").readText())

    @Test
    fun demoHoldsPagesComponentsStylesAndActions() {
        val config = demo()
        assertEquals(200, config.code)
        // Each !! fails the test with a NullPointerException if that level is absent from the
        // file.
        val pages = config.appData!!.pageList!!.pages!!
        assertEquals(listOf("menu", "page-1", "page-2", "list", "web"), pages.map { it.id })
        // start is nullable: it is set true on page-1 and absent on page-2, where it decodes as
        // null, not false.
        assertEquals(true, pages[1].start)
        assertNull(pages[2].start)

        // Destructuring needs at least three body blocks and takes them in order as header,
        // gallery and footer.
        val (header, gallery, footer) = pages[1].body!!
        assertEquals(mapOf("en" to "Welcome"), header.components!!.single().text)
        assertEquals("container:slider", gallery.type)
        assertEquals("#333333", gallery.details!!.activeDotColor)
        // nested block
        val logo = gallery.blocks!!.first().components!!.single()
        assertEquals("component:image", logo.type)
        assertEquals("logo", logo.assetId)

        val button = footer.components!!.first()
        assertEquals("page-2", button.href)
        assertEquals("navigate", button.action!!.data!!.type)
        assertEquals("This is page two", pages[2].body!!.single().components!!.single().text!!["en"])

        // associateBy keeps the last style for a repeated id.
        val styles = config.appData!!.componentStyles!!.associateBy { it.id }
        assertEquals(24f, styles.getValue("title").fontSize)
        assertEquals(120f, styles.getValue("title").lineHeight)
        // Padding is compared by equality, with its four values in constructor order.
        assertEquals(Padding(5f, 2f, 5f, 2f), styles.getValue("header").padding)
        assertEquals("fit", styles.getValue("logo").scaleType)
        val button2 = styles.getValue("button")
        assertEquals(4f, button2.cornerRadius)
        assertEquals(1f, button2.shadow!!.offset!!.y)
        assertEquals(listOf("logo", "brand"), config.appData!!.fontFiles!!.map { it.name })
    }

    @Test
    fun encodedDefinitionDecodesAgain() {
        // Comparing the two encodings as text checks that nothing is lost or changed by one decode
        // and encode.
        val once = json.encodeToString(AppConfig.serializer(), demo())
        val again = json.decodeFromString(AppConfig.serializer(), once)
        assertEquals(once, json.encodeToString(AppConfig.serializer(), again))
        // body[2] is the footer destructured above, and its first component carries the navigate
        // action.
        assertEquals("navigate", again.appData!!.pageList!!.pages!![1].body!![2].components!![0].action!!.data!!.type)
    }

    @Test
    fun unknownKeyFailsUnlessIgnored() {
        // Unknown keys appear at three levels (page, block and component), and the lenient decoder
        // skips all of them.
        val page = """{"id": "p", "colour": "red", "body": [{"id": "b", "shape": 1, "components": [{"id": "c", "kind": 2}]}]}"""
        assertEquals("c", json.decodeFromString(PageSerializer, page).body!![0].components!![0].id)
        try {
            strict.decodeFromString(PageSerializer, page)
            fail("unknown key accepted")
        } catch (e: SerializationException) {
            // Default Json stops at the first unknown key, which is colour on the page, so the
            // message names it.
            assertTrue(e.message, e.message!!.contains("colour"))
        }
    }

    @Test
    fun missingIdFails() {
        // Both serializers must reject an object without id even under the lenient settings, since
        // ignoring unknown keys does not make required fields optional.
        for ((serializer, text) in listOf<Pair<KSerializer<*>, String>>(PageSerializer to """{"name": "no id"}""", StyleSerializer to """{"color": "#FFFFFF"}""")) {
            try {
                json.decodeFromString(serializer, text)
                fail("missing id accepted by ${serializer.descriptor.serialName}")
            } catch (e: MissingFieldException) {
                // missingFields holds only id, so every other field in these objects has a
                // default.
                assertEquals(listOf("id"), e.missingFields)
            }
        }
    }

    @Test
    fun nestedBlocksAndStyles() {
        // Blocks nested two deep in topBar, one state holding a component list beside another
        // holding a single component, and a remote scan whose params are checked below.
        val text = """{"id": "p", "remote": {"url": "/r", "scan": {"action": "scan", "params": {"organization": "org"}}},
            "topBar": {"nested": {"blocks": [{"blocks": [{"id": "deep", "components": [{"id": "c",
              "states": {"default": {"components": [{"id": "d"}]}, "active": {"id": "a"}}}]}]}]}}}"""
        val page = json.decodeFromString(PageSerializer, text)
        val deep = page.topBar!!.nested!!.blocks!![0].blocks!![0]
        assertEquals("deep", deep.id)
        val states = deep.components!![0].states!!
        assertEquals("d", states.defaultState!!.components!![0].id)
        assertEquals("a", states.activeState!!.id)
        // The scan's params decode into details.
        assertEquals("org", page.remote!!.scan!!.details!!.organization)
        // JSON names differ from the model: textCase decodes into textTransform, and margins with
        // only top gives a Padding whose other sides keep their defaults.
        val style = json.decodeFromString(StyleSerializer, """{"id": "s", "margins": {"top": 3}, "cornerRadii": [1, 2, 3, 4], "textCase": "upper"}""")
        assertEquals(Padding(top = 3f), style.margins)
        assertEquals(listOf(1f, 2f, 3f, 4f), style.cornerRadii)
        assertEquals("upper", style.textTransform)
    }
}
