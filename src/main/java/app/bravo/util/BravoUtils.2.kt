package app.bravo.util

import android.content.Context
import app.map.util.PageEntries
import color.ColorUtils
import data.DataUtils
import util.CommonUtils

    @JvmStatic fun isAccessTokenExpired() = CommonUtils.isAccessTokenExpired()
