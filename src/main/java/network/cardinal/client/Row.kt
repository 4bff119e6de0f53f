/*
 * list rows of three kinds, each giving a serializable key.
 */
package network.cardinal.client

import java.io.Serializable

sealed interface Row {
  val key: Serializable
  data class Day(val label: String, override val key: String): Row
  /**
   * keyed by message id alone, so changing the first and last flags keeps the same key.
   */
  data class Said(val m: Message, val first: Boolean, val last: Boolean): Row { override val key: Id get() = m.id }
  data class Card(val c: HostCard): Row { override val key: String get() = "card " + c.key }
}
