package app.text

/** URL rewriting, named in account/CallbackHandler's imports (now com.bumptech.glide.c.h(), the base URL). */
class StringReplacer
