package network.cardinal.client

import android.content.Context
import android.content.SharedPreferences

// Remembers, in shared preferences, which card keys have already been told about.
object HostCards {
    private const val KEY = "told"

    private val lock = Any()

    fun told(context: Context): Set<String> = synchronized(lock) {
        (prefs(context).getString(KEY, null) ?: "").lines().filter { it.isNotBlank() }.toSet()
    }

    // adds the keys to what was told and keeps only those still listed
    fun tell(context: Context, keys: Set<String>, listed: Set<String>) = synchronized(lock) {
        val was = told(context)
        // Keys not in listed are dropped, so the stored set stays within current cards. For
        // example, was {a,b}, keys {c} and listed {b,c} give {b,c}.
        val now = (was + keys).filter { it in listed }.toSet()
        // This writes only on change, and commit blocks until the write finishes.
        if (now != was) prefs(context).edit().putString(KEY, now.joinToString("\n")).commit()
    }

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences("hosting-cards", Context.MODE_PRIVATE)
}
