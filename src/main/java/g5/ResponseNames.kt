// The response AppUtils.findWrappedResponse looks for.
package g5

typealias c = okhttp3.Response
