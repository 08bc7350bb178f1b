package keys

import java.security.MessageDigest

/** A SHA-256 digest that MultiServiceFactory.createDigester gives for pooling. */
class DigestContainer(val messageDigest: MessageDigest)
