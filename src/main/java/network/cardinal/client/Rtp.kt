package network.cardinal.client

/**
 * rtp settings shared by picture packing and reassembly.
 */
object Rtp {
  const val PAYLOAD_TYPE = 96
  const val HEADER = 12
  /**
   * packets never exceed this: 12 header bytes, one descriptor byte, at most 987 payload bytes.
   */
  const val MOST = 1000
  fun isKey(picture: ByteArray) = picture.isNotEmpty() && (picture[0].toInt() and 1) == 0
}
