package network.cardinal.client

import java.io.ByteArrayOutputStream

// rebuild pictures from unordered packets. one picture is one RTP timestamp, rebuilt from
// its pieces by sequence number, never by arrival order.
class RtpAssembler(private val wait: Long = 200) {
  var dropped = 0
    private set
  private val pictures = LinkedHashMap<Long, Picture>()
  private var lastDone: Long? = null
  private var needKey = true

  fun push(packet: ByteArray, now: Long): List<ByteArray> {
    // a packet that does not parse is ignored, but pending pictures still age out.
    val p = parse(packet) ?: return expire(now)
    val ts = timestamp(packet)
    val done = lastDone
    when {
      // the sender restarted: seqs and timestamps jump back, accept the new stream
      done != null && Math.abs(newer(done, ts)) > RESTART -> { lastDone = null; pictures.clear(); needKey = true }
      // a late tile for a picture already shipped or lost: drop it, never rebuild
      done != null && newer(ts, done) >= 0 -> return expire(now)
    }
    // the first piece to arrive starts this picture's wait deadline.
    val pic = pictures.getOrPut(ts) { Picture(now) }
    pic.pieces[p.seq] = p
    val out = mutableListOf<ByteArray>()
    val whole = whole(pic)
    if (whole != null) {
      // a newer picture is done, whatever is still rebuilding behind it is lost
      val older = pictures.keys.filter { newer(it, ts) > 0 }
      for (o in older) { pictures.remove(o); dropped++; needKey = true }
      pictures.remove(ts)
      lastDone = ts
      // a viewer that missed the start waits for a keyframe instead of painting noise
      if (needKey && !Rtp.isKey(whole)) dropped++
      else { needKey = false; out.add(whole) }
    }
    return out + expire(now)
  }

  private fun expire(now: Long): List<ByteArray> {
    // a picture still incomplete after more than wait is dropped, and the next shown picture must
    // be a keyframe.
    val old = pictures.filter { now - it.value.first > wait }.keys
    for (ts in old) {
      pictures.remove(ts); dropped++; needKey = true
      val done = lastDone
      // lastDone only moves forward, so late pieces of an expired picture are dropped too.
      if (done == null || newer(done, ts) > 0) lastDone = ts
    }
    return emptyList()
  }

  // wrap-aware ordering: how much further ahead b is than a
  private fun newer(a: Long, b: Long) = (b - a).toInt()

  private fun whole(p: Picture): ByteArray? {
    val first = p.pieces.values.firstOrNull { it.start } ?: return null
    val last = p.pieces.values.firstOrNull { it.end } ?: return null
    // count the seqs that should exist, then check every one arrived
    val span = ((last.seq - first.seq) and 0xffff) + 1
    if (span > p.pieces.size) return null
    val parts = ArrayList<Piece>(span)
    for (i in 0 until span) parts.add(p.pieces[(first.seq + i) and 0xffff] ?: return null)
    val buf = ByteArrayOutputStream()
    for (part in parts) buf.write(part.payload)
    return buf.toByteArray()
  }

  private fun timestamp(p: ByteArray) = ((p[4].toLong() and 0xff) shl 24) or ((p[5].toLong() and 0xff) shl 16) or ((p[6].toLong() and 0xff) shl 8) or (p[7].toLong() and 0xff)

  private fun parse(p: ByteArray): Piece? {
    // at least the fixed header and one descriptor byte
    if (p.size < 13 || p[0].toInt() and 0xc0 != 0x80) return null
    if (p[1].toInt() and 0x7f != Rtp.PAYLOAD_TYPE) return null
    val pad = p[0].toInt() and 0x20 != 0
    val ext = p[0].toInt() and 0x10 != 0
    // skip the csrc list, four bytes for each entry counted in the low nibble.
    var at = Rtp.HEADER + (p[0].toInt() and 0x0f) * 4
    if (ext) {
      if (p.size < at + 4) return null
      val words = ((p[at + 2].toInt() and 0xff) shl 8) or (p[at + 3].toInt() and 0xff)
      // an extension is four header bytes plus its length in 32-bit words.
      at += 4 + words * 4
    }
    var end = p.size
    // in a padded packet, the last byte counts the padding bytes to strip.
    if (pad) end -= p.last().toInt() and 0xff
    if (at >= end) return null
    val d = p[at].toInt() and 0xff
    // the start bit on partition zero marks the first piece of a picture
    val start = (d and 0x10 != 0) && (d and 0x07) == 0
    at++
    if (d and 0x80 != 0) {
      if (at >= end) return null
      val x = p[at].toInt() and 0xff; at++
      if (x and 0x80 != 0) {
        if (at >= end) return null
        at += if (p[at].toInt() and 0x80 != 0) 2 else 1
      }
      if (x and 0x40 != 0) at++
      if (x and 0x30 != 0) at++
    }
    // the skipped bytes may end exactly at end, which leaves an empty payload.
    if (at > end) return null
    val seq = ((p[2].toInt() and 0xff) shl 8) or (p[3].toInt() and 0xff)
    val marker = p[1].toInt() and 0x80 != 0
    return Piece(seq, start, marker, p.copyOfRange(at, end))
  }

  private class Piece(val seq: Int, val start: Boolean, val end: Boolean, val payload: ByteArray)
  private class Picture(val first: Long) { val pieces = HashMap<Int, Piece>() }

  /**
   * a timestamp gap larger than this, either way, is treated as a sender restart.
   */
  private val RESTART = 900_000
}
