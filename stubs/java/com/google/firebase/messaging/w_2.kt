// Stand-in for Firebase's component holder (not served): the dependencies [b] and [d] it was given.
package com.google.firebase.messaging

class w_2(@JvmField val b: Any?, @JvmField val d: Any?)
