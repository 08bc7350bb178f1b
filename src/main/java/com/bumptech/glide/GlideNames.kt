// Short names buildGlideRegistry (app.helpers.AppUtils) uses for Glide's own classes, pointed at the served Glide's public ones.
package com.bumptech.glide

typealias b_2 = Glide
typealias h = Registry
