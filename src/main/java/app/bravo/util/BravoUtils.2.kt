package app.bravo.util

import android.content.Context
import app.map.util.PageEntries
import color.ColorUtils
import data.DataUtils
import util.CommonUtils

    @JvmStatic fun findEntry(id: String?) = PageEntries.findEntry(id)
    @JvmStatic fun findEntryWithPayload() = PageEntries.findEntryWithPayload()
    @JvmStatic fun findRecord(id: String?, forceFetch: Boolean?) = PageEntries.findRecord(id, forceFetch)
    @JvmStatic fun isAccessTokenExpired() = CommonUtils.isAccessTokenExpired()
