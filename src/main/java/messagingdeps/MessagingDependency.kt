package messagingdeps

/** A dependency the messaging component is given. */
interface MessagingDependency
