package httpurl

typealias UrlBuilder = okhttp3.HttpUrl.Builder
