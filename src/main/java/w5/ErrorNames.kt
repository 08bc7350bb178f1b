// The error type AppUtils.findWrappedResponse looks through.
package w5

typealias e = Throwable
