package com.bumptech.glide

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import services.AppServices as AppContext
import okio.Buffer as HostBuffer
import com.tormenix.previewer.BravoApp
import com.google.android.gms.common.GooglePlayServicesNotAvailableException as PlayServicesException
import com.google.android.gms.common.GooglePlayServicesUtilLight as PlayServicesUtil
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.dynamite.DynamiteModule
import com.google.android.gms.internal.maps.zzc
import identity.AppIdentity as AppInfo
import errors.MapException
import app.fragments.BravoFragment
import app.fragments.MenuFragment
import app.fragments.ToolbarTabsFragment
import app.bravo.util.BravoUtils
import app.item.ComponentHolder
import app.item.ItemHolder
import http.HttpGet
import http.HttpMethods
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import app.util2.isFullscreen
import logging.Logger3 as AppLog
import maps.MapCreator
import app.page.Page
import okhttp3.internal.parseHexDigit
import app.preview.render.measureTextHeight
import app.preview.render.ComponentBinder
import app.deeplink.DateFormatter
import app.deeplink.FormInputs
import app.deeplink.DeepLinkHandler as SessionState
import util.CommonUtils as StringUtils
import app.util.resolveFixedWidth
import app.util.resolveWidth
import app.preview.render.hasGradient
import variables.BravoVariable
import java.io.Closeable
import java.io.IOException
import java.net.IDN
import java.net.InetAddress
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Locale
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.math.roundToInt

        @JvmStatic
        fun needsLoadingState(page: Page): Boolean {
            // Pages whose content is already rendered, or that have no remote link with text,
            // never show a loading state.
            if (page.isRenderedPageContent || !hasValidLink(page)) {
                return false
            }
            // When a body is present and the page is not always-refresh, loading is skipped unless
            // a menu entry with text exists before startup is handled, or the page came from a
            // go-to-response action.
            if (!isAlwaysRefresh(page) && page.body != null) {
                val menuEntry = FormInputs.itemsByKey(page.id)?.find {
                    StringUtils.hasText(toDisplayString(it.action.value))
                }
                if (menuEntry == null || SessionState.startupHandled) {
                    if (!page.fromGoToResponseAction) {
                        return false
                    }
                }
            }
            return true
        }

        @JvmStatic
        fun createActionFor(
            page: Page,
            hasToolbar: Boolean? = false,
            tabIndex: Int? = 0
        ): MenuFragment {
            // Only "page:swipe" pages get the tabbed fragment. Both kinds receive the same page,
            // visibility and tab settings.
            return if (page.type == "page:swipe") {
                ToolbarTabsFragment()
            } else {
                BravoFragment()
            }.apply {
                this.page = page
                this.hidden = false
                this.hasToolbar = hasToolbar
                this.tabIndex = tabIndex
            }
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun getComponentValue(item: ItemHolder): Any? {
            val entry = item.action
            val type = entry.type
            val binding = item.binding

            if (type != null) {
                when (type) {
                    "component:stateful-set" -> {
                        return ComponentBinder.bind(entry)
                    }

                    "component:input-stateful-set" -> {
                        when (entry.details?.selectionMode) {
                            "single" -> {
                                // Marks the first active holder as selected and returns its id
                                // with the bound value. Null if the group is missing or none is
                                // active.
                                return (FormInputs.singleSelection.get(entry.details?.key) as List<ComponentHolder>?)
                                    ?.find { it.action.state == "active" }
                                    ?.let {
                                        it.selected = true
                                        Pair(it.action.id, ComponentBinder.bind(it.action))
                                    }
                            }

                            "multiple" -> {
                                val multipleSelectionValues =
                                    FormInputs.multipleSelection.get(entry.details?.key) as List<ComponentHolder>?
                                val selectedValues = arrayListOf<Any>()

                                // A missing group gives null, while a group with no active holder
                                // gives an empty list.
                                if (multipleSelectionValues == null) {
                                    return null
                                }
                                multipleSelectionValues.forEach {
                                    if (it.action.state == "active") {
                                        it.selected = true
                                        selectedValues.add(
                                            Pair(
                                                it.action.id,
                                                ComponentBinder.bind(it.action)
                                            )
                                        )
                                    }
                                }
                                return selectedValues
                            }

                            else -> {
                                return ComponentBinder.bind(entry)
                            }
                        }
                    }

                    "component:input-checkbox" -> {
                        val isSelected = entry.state == "active"
                        // Yields "true", "false", or "null" when unset.
                        return "$isSelected"
                    }

                    "component:input-hidden" -> {
                        return normalizeWholeNumber(entry.value)
                    }

                    "component:input-select" -> {
                        return normalizeWholeNumber(entry.value)
                    }

                    "component:input-slider" -> {
                        val inputValue = entry.sliderValue
                        return "$inputValue"
                    }

                    "component:input-switch" -> {
                        val isSelected = entry.state == "active"
                        return "$isSelected"
                    }

                    "component:input-calendar" -> {
                        val starts = entry.details?.startDate
                        return starts.toString()
                    }

                    "component:input-date" -> {
                        val text = binding?.text
                        return DateFormatter.normalizeDate("$text")
                    }

                    "component:date" -> {
                        // With no binding this is the text "null", which then fails to parse and
                        // is returned as is.
                        val rawData = "${binding?.text}"
                        val rawFormat: Any = rawData
                        val storedFormat = entry.format
                        // Parses with the device's short date format and re-emits in a fixed
                        // ISO-style pattern. Unparseable text is sent unchanged.
                        val format = android.text.format.DateFormat.getDateFormat(AppContext.context()) as SimpleDateFormat
                        val pattern = format.toLocalizedPattern()
                        val originalFormat = SimpleDateFormat(pattern, Locale.getDefault())
                        val newPattern = if (storedFormat == "datetime") {
                            "yyyy-MM-dd'T'HH:mm:ss'Z'"
                        } else {
                            "yyyy-MM-dd"
                        }
                        val newFormat = SimpleDateFormat(newPattern, Locale.getDefault())
                        try {
                            return newFormat.format(originalFormat.parse(rawData))
                        } catch (e: ParseException) {
                            AppLog.tree.log(
                                "Error parsing date %s: %s. Sending date as is",
                                rawFormat,
                                e.localizedMessage
                            )
                            return rawFormat
                        }
                    }

                    "component:stateful-lottie" -> {
                        val selected = entry.isActive
                        return "$selected"
                    }

                    "GROUPED_COMPONENT" -> {
                        return entry.value
                    }

                    "component:input-stateful-lottie" -> {
                        val selected = entry.isActive
                        return "$selected"
                    }
                }
            }

            // Unknown or null types fall back to the bound text, or null without a binding.
            return binding?.text?.toString()
        }

        @JvmStatic
        fun findLoadingPage(page: Page): Page? {
            val key = page.states?.loading
            var loadingPage = BravoUtils.findEntry(key)
            if (loadingPage == null) {
                // Falls back to the first page with a tag equal to "state:loading" or a status of
                // "loading", ignoring case.
                loadingPage = BravoApp.appConfig?.appData?.pageList?.pages?.find {
                    hasTagIgnoreCase(it, "state:loading") || it.state.equals("loading", ignoreCase = true)
                }
            }
            return loadingPage
        }

        @JvmStatic
        fun countRenderedItems(page: Page, context: Context): Int {
            var itemsCount = 0
            page.body?.forEach { block ->
                val style = BravoUtils.findRecord(block.styleId, false)
                // Blocks whose style cannot be found add nothing, and no caption height is added
                // for them either.
                itemsCount += style?.let {
                    resolveWidth(it, block.tags?.let { elements -> elements.isFullscreen() } ?: false)
                } ?: 0
                if (style != null && hasGradient(style)) {
                    val captionSize = resolveFixedWidth(style)
                    val width = resolveWidth(style, block.tags?.let { elements -> elements.isFullscreen() } ?: false)
                    itemsCount += measureTextHeight(block, context, page.id, captionSize, width)
                }
            }

            // The top bar adds its resolved width only when its style is found.
            itemsCount += (page.topBar?.let { topBar ->
                BravoUtils.findRecord(topBar.styleId, false)?.let {
                    resolveWidth(
                        it,
                        topBar.tags?.let { elements -> elements.isFullscreen() }
                            ?: false
                    )
                }
            }
                ?: 0)

            return itemsCount
        }

        @JvmStatic
        fun isLoginOrAuthPage(page: Page?): Boolean {
            // Side effect: marks the current page as shown before the result is computed.
            if (page != null && isCurrentPage(page)) {
                SessionState.currentPageShown = true
            }
            // postLogin counts both as the Boolean true and as the string "true".
            return (page != null && isCurrentPage(page)) || (page != null && isLoginPage(page)) || SessionState.usingCachedPage || when (page?.postLogin) {
                true,
                "true" -> true

                else -> page != null && hasTagPrefix(page, "post-login")
            }
        }

        @JvmStatic
        fun isPopupWithFlag(page: Page): Boolean {
            return getPopupFlag(page) == true && BravoUtils.findRecord(page.styleId, false)?.popupFlag == true
        }

        @JvmStatic
        fun isCurrentPage(page: Page): Boolean {
            return page.id == BravoUtils.findEntryWithPayload()?.id
        }

