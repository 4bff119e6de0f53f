package network.cardinal.client

import java.util.Random

class RtpPacker(private val ssrc: Int = Random().nextInt()) {
  // start the walk from anywhere instead of zero
  private var seq = Random().nextInt(1 shl 16)
  fun pack(picture: ByteArray, timestamp: Long): List<ByteArray> {
    // room left after the header and the one descriptor byte
    val part = Rtp.MOST - Rtp.HEADER - 1
    // an empty picture still goes out as one piece with both start and marker set.
    val count = maxOf(1, (picture.size + part - 1) / part)
    return (0 until count).map { i ->
      val from = i * part
      val to = minOf(picture.size, from + part)
      val p = ByteArray(Rtp.HEADER + 1 + (to - from))
      // version 2, no padding, no extension, no csrc
      p[0] = 0x80.toByte()
      // marker on the last piece, payload type fixed
      p[1] = ((if (i == count - 1) 0x80 else 0) or Rtp.PAYLOAD_TYPE).toByte()
      p[2] = (seq ushr 8).toByte()
      p[3] = seq.toByte()
      // only the low 32 bits of the timestamp are written, big-endian.
      for (b in 0 until 4) p[4 + b] = (timestamp ushr (24 - b * 8)).toByte()
      for (b in 0 until 4) p[8 + b] = (ssrc ushr (24 - b * 8)).toByte()
      // start bit on the first piece: the assembler finds the first piece by it
      p[Rtp.HEADER] = (if (i == 0) 0x10 else 0).toByte()
      System.arraycopy(picture, from, p, Rtp.HEADER + 1, to - from)
      // seq wraps at 16 bits and carries on across pictures.
      seq = (seq + 1) and 0xffff
      p
    }
  }
}
