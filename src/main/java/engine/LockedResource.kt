package engine

/** What MultiServiceFactory.createDigester gives for kind 13: a fresh pooled object. */
class LockedResource
