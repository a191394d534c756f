// Part of the run's stand-ins: writes the documents of a seed file (path -> fields, see
// firestore-seed.json) into the in-memory Firestore stand-in, through its ordinary set() calls.
package com.quavara.zereqa.stubs

import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.google.gson.JsonParser

object FirestoreSeed {
    const val SEED_RESOURCE = "firestore-seed.json"

    /** Seeds from the classpath resource; "{youtube}" in it becomes [youtubeUrl]. */
    fun load(youtubeUrl: String, resource: String = SEED_RESOURCE) {
        val text = FirestoreSeed::class.java.classLoader!!.getResourceAsStream(resource)!!
            .bufferedReader().use { it.readText() }.replace("{youtube}", youtubeUrl)
        val firestore = FirebaseFirestore.getInstance()
        for ((path, fields) in JsonParser.parseString(text).asJsonObject.entrySet()) {
            if (path.startsWith("_")) continue
            @Suppress("UNCHECKED_CAST")
            val data = Gson().fromJson(fields, Map::class.java) as Map<String, Any>
            val segments = path.split("/")
            var doc = firestore.collection(segments[0]).document(segments[1])
            for (i in 2 until segments.size step 2) doc = doc.collection(segments[i]).document(segments[i + 1])
            // gson reads every number as a Double: whole numbers are stored as Longs, as Firestore would.
            doc.set(data.mapValues { (_, v) -> if (v is Double && v % 1.0 == 0.0) v.toLong() else v })
        }
    }
}
