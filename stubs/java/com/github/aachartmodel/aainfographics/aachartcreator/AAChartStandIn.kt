// Stand-in for AAChartCore-Kotlin (not served): the chart model the app builds, and a view that
// draws its series plainly (bars for column/bar, lines for line/area, slices for pie) with the
// title and category labels, on the model's background colour.
package com.github.aachartmodel.aainfographics.aachartcreator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

enum class AAChartType { Column, Line, Area, Bar, Pie }

class AASeriesElement {
    var name: String? = null
    var showInLegend: Boolean? = null
    var data: Array<Any?>? = null
    var color: Any? = null
}

class AAChartModel {
    /**
     * dataLabelsEnabled, yAxisTitle and yAxisGridLineWidth below ignore their argument and return
     * the model unchanged; in AAChartCore each sets that chart option.
     */
    var chartType = AAChartType.Bar; var title = ""; var backgroundColor = 0
    var categories: Array<String> = emptyArray(); var series: Array<AASeriesElement> = emptyArray()
    var colorsTheme: Array<out Any>? = null
    fun chartType(type: AAChartType) = apply { chartType = type }
    fun title(text: String) = apply { title = text }
    fun dataLabelsEnabled(enabled: Boolean) = this
    fun yAxisTitle(text: String) = this
    fun backgroundColor(color: Int) = apply { backgroundColor = color }
    fun categories(names: Array<String>) = apply { categories = names }
    fun yAxisGridLineWidth(width: Float) = this
    fun series(elements: Array<AASeriesElement>) = apply { series = elements }
}

class AAOptions(val model: AAChartModel)

fun AAChartModel.aa_toAAOptions() = AAOptions(this)

class AAChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var model: AAChartModel? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 28f }

    fun aa_drawChartWithChartOptions(options: AAOptions) {
        model = options.model
        setBackgroundColor(options.model.backgroundColor)
        invalidate()
    }

    private fun colorOf(model: AAChartModel, index: Int, element: AASeriesElement): Int {
        val c = element.color ?: model.colorsTheme?.getOrNull(index % (model.colorsTheme?.size ?: 1)) ?: return Color.DKGRAY
        return try { Color.parseColor(c.toString()) } catch (e: RuntimeException) { Color.DKGRAY }
    }

    override fun onDraw(canvas: Canvas) {
        val model = model ?: return
        val values = model.series.map { s -> s.data?.map { (it as? Number)?.toFloat() ?: 0f } ?: emptyList() }
        val max = values.flatten().maxOrNull()?.takeIf { it > 0f } ?: 1f
        paint.color = Color.BLACK
        canvas.drawText(model.title, 8f, paint.textSize, paint)
        val top = paint.textSize * 2; val bottom = height - paint.textSize * 1.5f
        val count = values.maxOfOrNull { it.size } ?: 0
        if (count == 0) return
        if (model.chartType == AAChartType.Pie) {
            val all = values.firstOrNull() ?: return
            val total = all.sum().takeIf { it > 0f } ?: return
            val size = minOf(width.toFloat(), bottom - top)
            var start = 0f
            all.forEachIndexed { i, v ->
                paint.color = colorOf(model, i, model.series[0])
                canvas.drawArc(RectF(0f, top, size, top + size), start, 360f * v / total, true, paint)
                start += 360f * v / total
            }
            return
        }
        val slot = width.toFloat() / count
        values.forEachIndexed { si, series ->
            paint.color = colorOf(model, si, model.series[si])
            series.forEachIndexed { i, v ->
                val y = bottom - (bottom - top) * v / max
                if (model.chartType == AAChartType.Column || model.chartType == AAChartType.Bar) {
                    val w = slot / (values.size + 1)
                    canvas.drawRect(i * slot + w * (si + 0.5f), y, i * slot + w * (si + 1.5f), bottom, paint)
                } else if (i > 0) {
                    canvas.drawLine((i - 0.5f) * slot, bottom - (bottom - top) * series[i - 1] / max, (i + 0.5f) * slot, y, paint)
                }
            }
        }
        paint.color = Color.BLACK
        model.categories.forEachIndexed { i, name -> canvas.drawText(name, i * slot + 4f, height - 8f, paint) }
    }
}
