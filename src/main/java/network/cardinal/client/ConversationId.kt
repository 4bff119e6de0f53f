package network.cardinal.client

import java.io.Serializable

import network.cardinal.client.wire.Ref

/**
 * A conversation identity: either a person (keyed by their [Id]) or a group, told apart by [group].
 *
 * [key] is the string form: a person is the id's hex, a group is `g:` followed by the id's hex.
 */
data class ConversationId(val id: Id, val group: Boolean) : Serializable {
    /** Both a person and a group are addressed by the id's ref. */
    val ref: Ref
        get() = id.ref

    /** The person ref - `null` for a group. */
    val whoRef: Ref?
        get() = if (group) null else ref

    /**
     * The group ref, `null` for a person.
     */
    val groupRef: Ref?
        get() = if (group) ref else null

    /**
     * Hex digits never include "g", so a key starting with "g:" is always a group key and ofKey
     * can split the two forms.
     */
    val key: String
        get() = if (group) GROUP_ID + id.hex else id.hex

    override fun toString(): String = key

    companion object {
        /**
         * Fixed so serialized identities still read back after the class changes.
         */
        private const val serialVersionUID = 1L
        /** Prefix that distinguishes a group key from a person key. */
        private const val GROUP_ID = "g:"

        fun with(person: Id): ConversationId = ConversationId(person, group = false)

        fun of(group: Id): ConversationId = ConversationId(group, group = true)

        /** Parse a key back to an identity; `null` when the id part isn't valid hex. */
        fun ofKey(key: String): ConversationId? =
            if (key.startsWith(GROUP_ID)) Id.ofHex(key.removePrefix(GROUP_ID))?.let { of(it) }
            else Id.ofHex(key)?.let { with(it) }
    }
}
