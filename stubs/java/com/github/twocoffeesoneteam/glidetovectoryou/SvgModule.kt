// Stand-in for GlideToVectorYou's SvgModule (the library is not served): only its type is checked.
package com.github.twocoffeesoneteam.glidetovectoryou

interface SvgModule
