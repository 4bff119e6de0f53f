/*
 * Keeps values under Long keys; the TreeMap iterates them in ascending key order.
 */
package network.cardinal.client

import java.util.TreeMap

class Record(
  val fields: TreeMap<Long, Any?> = TreeMap(),
) {
  operator fun get(key: Long): Any? = fields[key]
  operator fun set(key: Long, value: Any) { fields[key] = value }
  /**
   * Sets the value in place and returns this same Record, so calls can be chained.
   */
  fun with(key: Long, value: Any): Record = apply { this[key] = value }

}
