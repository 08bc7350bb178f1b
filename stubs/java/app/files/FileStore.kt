// Stand-in for Firebase Crashlytics' file store (firebase-crashlytics is not served): the directory crash data would be kept in.
package app.files

import java.io.File

class FileStore(val root: File)
