package app.remoteconfig

import app.files.FileStore

/** Where a session's user data and keys are kept: [fileStore]'s files. */
class MetadataStore(val fileStore: FileStore)

/** A session's rollout records. */
class RecordList : ArrayList<Any?>()
