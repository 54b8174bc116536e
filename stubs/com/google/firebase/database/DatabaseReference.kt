// Stand-in for Firebase's DatabaseReference, DataSnapshot and DatabaseError: the database is the
// JSON file named by the system property firebase.database (default stubs/database.json).
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class DatabaseReference(val path: List<String>) {

    fun child(pathString: String) = DatabaseReference(path + pathString.split('/'))

    fun keepSynced(keepSynced: Boolean) {}

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        val answer = try {
            val root = DataSnapshot(null, JSONObject(File(System.getProperty("firebase.database", "stubs/database.json")).readText()))
            path.fold(root) { node, key -> node.children.find { it.key == key } ?: DataSnapshot(key, null) }
        } catch (e: Exception) {
            DatabaseError(e)
        }
        Handler(Looper.getMainLooper()).post {
            if (answer is DatabaseError) listener.onCancelled(answer) else listener.onDataChange(answer as DataSnapshot)
        }
    }
}

class DataSnapshot(val key: String?, val value: Any?) {

    // Firebase's order: integer keys first, by number, then the others as strings.
    val children
        get() = when (value) {
            is JSONObject -> value.keys().asSequence().sortedWith(compareBy({ it.toIntOrNull() == null }, { it.toIntOrNull() }, { it }))
                .map { DataSnapshot(it, value[it]) }.toList()
            is JSONArray -> List(value.length()) { DataSnapshot("$it", value[it]) }
            else -> emptyList()
        }

    fun <T> getValue(valueType: Class<T>): T? = valueType.cast(value)
}

class DatabaseError(val reason: Exception) {
    fun toException() = reason
}
