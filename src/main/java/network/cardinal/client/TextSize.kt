package network.cardinal.client

import android.content.Context
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// The conversation's text scale, kept in the conversation store; 1 when unset.
object TextSize {
    fun of(context: Context): Flow<Float> =
        context.applicationContext.conversation.data.map { it[TEXT_SIZE] ?: 1f }

    /**
     * No range is checked; zero or a negative scale is kept as given.
     */
    suspend fun keep(context: Context, v: Float) {
        context.applicationContext.conversation.edit { it[TEXT_SIZE] = v }
    }

    // Forget the scale outright, so the default holds again.
    suspend fun clear(context: Context) {
        context.applicationContext.conversation.edit { it.remove(TEXT_SIZE) }
    }
}
