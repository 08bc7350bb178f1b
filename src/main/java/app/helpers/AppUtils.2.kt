package app.helpers

import app.page.ActionDetails
import app.page.ApiError
import model.ChartData
import app.page.ComponentStyle
import api.ErrorResponse

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import android.util.TypedValue

import com.github.aachartmodel.aainfographics.aachartcreator.AAChartModel
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartType
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartView
import com.github.aachartmodel.aainfographics.aachartcreator.AASeriesElement
import com.github.aachartmodel.aainfographics.aachartcreator.aa_toAAOptions

import design.vitaminak.myfirst150wordslite.R

import app.preview.render.layoutView
import json.jsonArrayToArray

import java.io.File
import java.io.InputStream
import java.net.URL
import java.nio.ByteBuffer
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException

    fun unwrapOrNull(value: f2.n_2<*>?): Any? = value?.b()

    fun buildGlideRegistry(
        builder: com.bumptech.glide.b_2,
        manifestModules: List<Any>,
        appGlideModule: H1.a_2?
    ): com.bumptech.glide.h {
        val bitmapPool = builder.a
        val diskCache = builder.d
        val glideContext = builder.c
        val context = glideContext.applicationContext
        val glideComponents = glideContext.h
        val registry = com.bumptech.glide.h()
        // Every add to registry.g.a is made while holding the monitor of registry.g.
        synchronized(registry.g) {
            registry.g.a.add(u0.n_2())
        }
        if (Build.VERSION.SDK_INT >= 27) {
            synchronized(registry.g) {
                registry.g.a.add(u0.u_2())
            }
        }
        val resources = context.resources
        val parsers = registry.e()
        val gifDrawableDecoder = y0.a_2(context, parsers, bitmapPool, diskCache)
        val gifBitmapDecoder = a0.a_2(23)
        val fileDescriptorDecoder = u0.E_2(bitmapPool, gifBitmapDecoder)
        val downsampler = u0.q_2(registry.e(), resources.displayMetrics, bitmapPool, diskCache)
        val byteBufferBitmapDecoder: l0.k_2
        val streamBitmapDecoder: l0.k_2
        // Both bitmap decoders are chosen together, so ByteBuffer and InputStream sources always
        // use the same kind of decoder. The BitmapDrawable decoders below wrap these same two
        // choices.
        if (Build.VERSION.SDK_INT < 28 || !(glideComponents.b as Map<*, *>).containsKey(com.bumptech.glide.c::class.java)) {
            byteBufferBitmapDecoder = u0.g(downsampler, 0)
            streamBitmapDecoder = u0.a_2(2, downsampler, diskCache)
        } else {
            streamBitmapDecoder = u0.h(1)
            byteBufferBitmapDecoder = u0.h(0)
        }
        if (Build.VERSION.SDK_INT >= 28) {
            registry.d(
                "Animation",
                InputStream::class.java,
                Drawable::class.java,
                w0.a_2(i.c(27, parsers, diskCache), 1)
            )
            registry.d(
                "Animation",
                ByteBuffer::class.java,
                Drawable::class.java,
                w0.a_2(i.c(27, parsers, diskCache), 0)
            )
        }
        val resourceDrawableDecoder = w0.d_2(context)
        val resourceLoaderStreamFactory = y1.k_2(context, 3)
        val resourceLoaderFileDescriptorFactory = H1.b_2(context)
        val resourceLoaderUriFactory = c1.j(context, 1)
        val bitmapEncoder = u0.b_2(diskCache)
        val drawableBytesTranscoder = z0.c(1)
        val byteBufferRewinder = r0.C_2(5)
        val streamRewinder = I6.h(diskCache, 19)
        val byteArrayEncoder = A5.y_2(6)
        registry.b(ByteBuffer::class.java, byteBufferRewinder)
        registry.b(InputStream::class.java, streamRewinder)
        registry.d("Bitmap", ByteBuffer::class.java, Bitmap::class.java, byteBufferBitmapDecoder)
        registry.d("Bitmap", InputStream::class.java, Bitmap::class.java, streamBitmapDecoder)
        // Build.FINGERPRINT is "robolectric" under Robolectric tests, so this registration is
        // skipped there.
        if ("robolectric" != Build.FINGERPRINT) {
            registry.d(
                "Bitmap",
                ParcelFileDescriptor::class.java,
                Bitmap::class.java,
                u0.g(downsampler, 1)
            )
        }
        registry.d(
            "Bitmap",
            AssetFileDescriptor::class.java,
            Bitmap::class.java,
            u0.E_2(bitmapPool, a3.a_2(21))
        )
        registry.d("Bitmap", ParcelFileDescriptor::class.java, Bitmap::class.java, fileDescriptorDecoder)
        registry.a(Bitmap::class.java, Bitmap::class.java, r0.C_2.b)
        registry.d("Bitmap", Bitmap::class.java, Bitmap::class.java, Y0.d_2(1))
        registry.c(Bitmap::class.java, bitmapEncoder)
        val bitmapDrawableDecoder = resources.let {
            u0.a_2(
                it,
                byteBufferBitmapDecoder
            )
        }
        registry.d(
            "BitmapDrawable",
            ByteBuffer::class.java,
            BitmapDrawable::class.java,
            bitmapDrawableDecoder
        )
        registry.d(
            "BitmapDrawable",
            InputStream::class.java,
            BitmapDrawable::class.java,
            resources.let {
                u0.a_2(
                    it,
                    streamBitmapDecoder
                )
            }
        )
        registry.d(
            "BitmapDrawable",
            ParcelFileDescriptor::class.java,
            BitmapDrawable::class.java,
            resources.let {
                u0.a_2(
                    it,
                    fileDescriptorDecoder
                )
            }
        )
        registry.c(
            BitmapDrawable::class.java,
            i.c(
                22,
                bitmapPool,
                bitmapEncoder
            )
        )
        registry.d(
            "Animation",
            InputStream::class.java,
            y0.c::class.java,
            y0.i_2(parsers, gifDrawableDecoder, diskCache)
        )
        registry.d("Animation", ByteBuffer::class.java, y0.c::class.java, gifDrawableDecoder)
        registry.c(y0.c::class.java, a3.a_2(29))
        registry.a(k0.d_2::class.java, k0.d_2::class.java, r0.C_2.b)
        registry.d(
            "Bitmap",
            k0.d_2::class.java,
            Bitmap::class.java,
            u0.c(bitmapPool)
        )
        registry.d("legacy_append", Uri::class.java, Drawable::class.java, resourceDrawableDecoder)
        registry.d(
            "legacy_append",
            Uri::class.java,
            Bitmap::class.java,
            u0.a_2(1, resourceDrawableDecoder, bitmapPool)
        )
        registry.h(com.bumptech.glide.load.data.h(2))
        registry.a(File::class.java, ByteBuffer::class.java, r0.C_2(6))
        registry.a(File::class.java, InputStream::class.java, r0.g(r0.C_2(9)))
        registry.d("legacy_append", File::class.java, File::class.java, Y0.d_2(3))
        registry.a(
            File::class.java,
            ParcelFileDescriptor::class.java,
            r0.g(r0.C_2(8))
        )
        registry.a(File::class.java, File::class.java, r0.C_2.b)
        registry.h(com.bumptech.glide.load.data.m(diskCache))
        if ("robolectric" != Build.FINGERPRINT) {
            registry.h(com.bumptech.glide.load.data.h(1))
        }
        // Both the primitive int class and the boxed Integer class are registered, because they
        // are distinct Class objects and a lookup by one never matches the other.
        registry.a(Integer.TYPE, InputStream::class.java, resourceLoaderStreamFactory)
        registry.a(Int::class.javaObjectType, InputStream::class.java, resourceLoaderStreamFactory)
        registry.a(Integer.TYPE, AssetFileDescriptor::class.java, resourceLoaderFileDescriptorFactory)
        registry.a(Int::class.javaObjectType, AssetFileDescriptor::class.java, resourceLoaderFileDescriptorFactory)
        registry.a(Integer.TYPE, Drawable::class.java, resourceLoaderUriFactory)
        registry.a(Int::class.javaObjectType, Drawable::class.java, resourceLoaderUriFactory)
        registry.a(Uri::class.java, InputStream::class.java, y1.k_2(context, 4))
        registry.a(Uri::class.java, AssetFileDescriptor::class.java, c1.j(context, 2))
        val uriLoaderFactory = s3.c(resources, 27)
        val assetFileDescriptorLoaderFactory = A2.o_2(resources, 21)
        val streamLoaderFactory = r0.A_2(resources)
        registry.a(Int::class.javaObjectType, Uri::class.java, uriLoaderFactory)
        registry.a(Integer.TYPE, Uri::class.java, uriLoaderFactory)
        registry.a(Int::class.javaObjectType, AssetFileDescriptor::class.java, assetFileDescriptorLoaderFactory)
        registry.a(Integer.TYPE, AssetFileDescriptor::class.java, assetFileDescriptorLoaderFactory)
        registry.a(Int::class.javaObjectType, InputStream::class.java, streamLoaderFactory)
        registry.a(Integer.TYPE, InputStream::class.java, streamLoaderFactory)
        registry.a(String::class.java, InputStream::class.java, I6.h(18, 0.toByte()))
        // Several source/target pairs, such as Uri to InputStream, are registered more than once.
        // Moving a call changes their relative order.
        registry.a(Uri::class.java, InputStream::class.java, I6.h(18, 0.toByte()))
        registry.a(String::class.java, InputStream::class.java, r0.C_2(12))
        registry.a(String::class.java, ParcelFileDescriptor::class.java, r0.C_2(11))
        registry.a(String::class.java, AssetFileDescriptor::class.java, r0.C_2(10))
        registry.a(Uri::class.java, InputStream::class.java, A2.o_2(context.assets, 20))
        registry.a(
            Uri::class.java,
            AssetFileDescriptor::class.java,
            w1.i_2(context.assets, 26)
        )
        registry.a(Uri::class.java, InputStream::class.java, y1.k_2(context, 5))
        registry.a(Uri::class.java, InputStream::class.java, A0.q_2(context, 2))
        if (Build.VERSION.SDK_INT >= 29) {
            registry.a(
                Uri::class.java,
                InputStream::class.java,
                s0.b_2(context, InputStream::class.java)
            )
            registry.a(
                Uri::class.java,
                ParcelFileDescriptor::class.java,
                s0.b_2(context, ParcelFileDescriptor::class.java)
            )
        }
        val contentResolver = context.contentResolver
        registry.a(Uri::class.java, InputStream::class.java, A2.o_2(contentResolver, 22))
        registry.a(Uri::class.java, ParcelFileDescriptor::class.java, w1.i_2(contentResolver, 28))
        registry.a(Uri::class.java, AssetFileDescriptor::class.java, s3.c(contentResolver, 28))
        registry.a(Uri::class.java, InputStream::class.java, r0.C_2(13))
        registry.a(URL::class.java, InputStream::class.java, a3.a_2(19))
        registry.a(Uri::class.java, File::class.java, A0.q_2(context, 1))
        registry.a(r0.h::class.java, InputStream::class.java, account.B_2())
        registry.a(ByteArray::class.java, ByteBuffer::class.java, r0.C_2(2))
        registry.a(ByteArray::class.java, InputStream::class.java, r0.C_2(4))
        registry.a(Uri::class.java, Uri::class.java, r0.C_2.b)
        registry.a(Drawable::class.java, Drawable::class.java, r0.C_2.b)
        registry.d("legacy_append", Drawable::class.java, Drawable::class.java, Y0.d_2(2))
        registry.i(Bitmap::class.java, BitmapDrawable::class.java, r0.A_2(resources))
        registry.i(Bitmap::class.java, ByteArray::class.java, byteArrayEncoder)
        registry.i(Drawable::class.java, ByteArray::class.java, X.a_2(bitmapPool, byteArrayEncoder, drawableBytesTranscoder, 13))
        registry.i(y0.c::class.java, ByteArray::class.java, drawableBytesTranscoder)
        val legacyByteBufferDecoder = u0.E_2(bitmapPool, a0.a_2(22))
        registry.d("legacy_append", ByteBuffer::class.java, Bitmap::class.java, legacyByteBufferDecoder)
        registry.d("legacy_append", ByteBuffer::class.java, BitmapDrawable::class.java, u0.a_2(resources, legacyByteBufferDecoder))
        // Only an empty list gets past this check. For any other list, the first element's class
        // is read and ClassCastException is thrown.
        val manifestIterator = manifestModules.iterator()
        if (manifestIterator.hasNext()) {
            // No manifest module type is supported by this build.
            manifestIterator.next().javaClass
            throw ClassCastException()
        }
        // Runs after every default registration, so it receives the fully built registry.
        appGlideModule?.R(context, builder, registry)
        return registry
    }

    fun findWrappedResponse(error: w5.e): g5.c? {
        return when (error) {
            is y5.V_2 -> findWrappedResponse(error.a)
            else -> null
        }
    }

    fun drawChart(
        view: AAChartView,
        viewStyle: ComponentStyle?,
        referenceWidth: Int,
        referenceHeight: Int,
        details: ActionDetails?,
        includeLayout: Boolean
    ) {
        if (includeLayout) {
            view.layoutView(
                viewStyle,
                referenceWidth,
                referenceHeight
            )
        }
        val backgroundColor: String? = viewStyle?.backgroundColor
        // A null or empty colour string becomes 0.
        val backgroundColorInt: Int =
            if (backgroundColor != null && backgroundColor != "") {
                H1.a_2.b0(backgroundColor)
            } else {
                0
            }
        // A null details or an unknown chartType falls back to Bar. "multiline" and "line" both
        // map to Line.
        val aAChartModel = AAChartModel()
            .chartType(
                details?.chartType?.let { stringType ->
                    when (stringType) {
                        "column" -> AAChartType.Column
                        "multiline" -> AAChartType.Line
                        "line" -> AAChartType.Line
                        "progress" -> AAChartType.Area
                        "bar" -> AAChartType.Bar
                        "pie" -> AAChartType.Pie
                        else -> null
                    }
                }
                ?: AAChartType.Bar
            )
            .title(details?.title ?: "")
            .dataLabelsEnabled(true)
            .yAxisTitle("")
            .backgroundColor(backgroundColorInt)

        val aaChartModel = aAChartModel
            .categories(
                details?.categories
                    ?.filterNotNull()
                    ?.toTypedArray()
                    ?: emptyArray()
            )
            .yAxisGridLineWidth(1F)

        val series = aaChartModel
            .series(
                details?.series?.mapNotNull { s: ChartData ->
                    val array = try {
                        // Series whose data is not a valid JSON array are dropped without error.
                        JSONArray(s.data)
                    } catch (e: JSONException) {
                        null
                    }
                    array?.let {
                        AASeriesElement().run {
                            name = s.name
                            // Counts all series, including ones later dropped for bad data.
                            showInLegend = details.series.size > 1
                            data = jsonArrayToArray(it)
                            details.colors?.let {
                                // indexOf compares with equals, so equal entries all take the
                                // colour at the first one's index. Series past the end of colors
                                // keep the default colour.
                                if (it.size > details.series.indexOf(s)) {
                                    color = details.colors[details.series.indexOf(s)]
                                }
                            }
                            this
                        }
                    }
                }?.toTypedArray() ?: emptyArray())
        details?.colors?.let {
            series.colorsTheme = it.toTypedArray()
        }
        view.aa_drawChartWithChartOptions(
            series.aa_toAAOptions()
        )
    }
