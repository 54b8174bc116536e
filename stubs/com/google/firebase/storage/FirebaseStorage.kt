// Stand-in for Firebase Storage: gs://bucket/path is the file <folder>/bucket/path, the folder
// named by the system property firebase.storage (default stubs/storage).
package com.google.firebase.storage

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.FileNotFoundException
import java.net.URI

object FirebaseStorage {

    fun getInstance() = this

    fun getReferenceFromUrl(fullUrl: String) =
        URI(fullUrl).let { StorageReference(File(System.getProperty("firebase.storage", "stubs/storage"), it.host + it.path)) }
}

class StorageReference(val file: File) {

    // The caller is off the main thread; the task's listeners run on it.
    fun getFile(destinationFile: File): Task<File> =
        if (file.exists()) Tasks.forResult(file.copyTo(destinationFile, true)) else Tasks.forException(FileNotFoundException(file.path))
}
