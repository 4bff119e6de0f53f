package network.cardinal.client

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONObject

/**
 * The video leg of a call. Sends this phone's camera and decodes what arrives, on threads of its own from
 * [start] until [stop], whether or not a screen is showing the result.
 */
class CallVideo(
    private val context: Context,
    private val files: File,
    private val write: (ByteArray) -> Unit,
    /** A call between more than two people, where pictures are sent and shown per voice and per size. */
    val group: Boolean = false,
) {
    /** Whether this phone's camera is sent. A change is told to the other side. */
    @Volatile var camera = false
        set(on) {
            // The change is measured before assigning, so setting the same value again tells the
            // other side nothing.
            val changed = field != on
            field = on
            if (changed) sayCamera()
        }

    /** What this phone's own camera is producing, for its preview. */
    val mine = AtomicReference<Bitmap?>(null)

    /** A line for the user when the camera cannot be used. */
    val trouble = AtomicReference<String?>(null)

    /** Packets that were sent. */
    val sent = AtomicLong(0)

    /** Pictures that were decoded and shown. */
    val shown = AtomicLong(0)

    /** Who is watching this phone, and at what size. */
    val viewports = Viewports()

    /** The part of this phone's own picture that is actually sent, as a fraction of the full frame. */
    val reticle = AtomicReference<Crop?>(null)

    private val testing = File(files, "camera").exists()
    /**
     * Testing is on whenever the file exists. The turning source is used only when its text
     * contains "turning".
     */
    private val turning = testing &&
        runCatching { File(files, "camera").readText().contains("turning") }.getOrDefault(false)

    /** Turns of the source seen while the call was open. */
    private val turns = AtomicLong(0)

    /** The turn the source reported last. Negative until one is, so the very first is not counted as a turn. */
    @Volatile private var turnNow = -1

    /** Packets as they arrive; when full, further ones are dropped. */
    private val incoming = LinkedBlockingQueue<Packet>(512)
    /**
     * A single thread keeps camera notices in the order they were set.
     */
    private val saying = Executors.newSingleThreadExecutor()

    /** Tells the other side whether the camera is on, from a thread of its own. */
    fun sayCamera() {
        if (stopping) return
        // The outer runCatching covers execute being refused once the executor is shut down. The
        // inner one keeps a failed write from reaching the executor.
        runCatching { saying.execute { runCatching { write(Frames.camera(camera)) } } }
    }
    /**
     * Volatile because the report thread reads its drop count.
     */
    @Volatile private var assembler = RtpAssembler()

    /** A group, per voice and size: each stream has its own reassembly and decoder. */
    private class Stream {
        var assembler = RtpAssembler()
        var decoder: Decoder? = null
        var seq: Int? = null
        var keyAsked = 0L
        var came = 0L
    }

    /** The latest picture from the other side of a 1:1 call. */
    val theirs = AtomicReference<Bitmap?>(null)

    /** Whether anything from the other side is shown at all. */
    val showingAny: Boolean get() = showing || shownVoices.isNotEmpty()
    /**
     * A whole call being shown covers every voice. In a 1:1 call the voice is Id.NONE.
     */
    fun shows(voice: Id) = showing || voice in shownVoices

    /** The sizes a group asked this phone to send: small, large. */
    @Volatile private var asked = false to false

    /** One per size: whether a key frame was asked for. */
    private val keyWanted = arrayOf(AtomicBoolean(), AtomicBoolean())

    /**
     * Sizes other than 1 and 2 are ignored.
     */
    fun keyWanted(size: Int) { if (size in 1..2) keyWanted[size - 1].set(true) }

    /** Voice levels; those of voices shown are passed on. */
    val levels = AtomicReference(emptyList<Pair<Id, Int>>())

    /**
     * Both sizes are replaced as one pair, so sendGroup never reads half of an update.
     */
    fun asked(small: Boolean, large: Boolean) { asked = small to large }

    @Volatile var metered = false

    val drawn = AtomicReference<JSONObject?>(null)

    /** The voices whose pictures are kept while the call as a whole is not shown. */
    @Volatile var shownVoices: Set<Id> = emptySet()
        set(voices) {
            field = voices
            // Only while the call as a whole is hidden are pictures of other voices dropped. While
            // it is shown, every picture is kept.
            if (!showing) pictures.keys.retainAll(voices)
        }

    /** Packets that arrived while nothing was showing them. */
    private val unshown = AtomicLong(0)

    @Volatile private var stopping = false

    /** Whether the call screen shows the other side. When it stops, pictures no longer shown are dropped. */
    @Volatile var showing = false
        set(on) {
            field = on
            if (!on) {
                theirs.set(null)
                // Pictures of voices still listed in shownVoices survive the call being hidden.
                pictures.keys.retainAll(shownVoices)
            }
        }

    /** Whether the other side takes this phone's video; without it only the preview is made. */
    @Volatile var theyTake = false

    /** The size of the last picture taken from the camera. */
    @Volatile private var sentSize = 0 to 0

    /** The latest picture per voice in a group call. */
    val pictures = ConcurrentHashMap<Id, Bitmap>()

    /** Packets dropped by assemblers that have since been replaced. */
    @Volatile private var droppedBefore = 0

    /** The viewport last told to the other side. */
    private var told: Pair<Int, Int>? = null
    val faces = Faces()

    /** Counters for the test report. */
    private val shownOf = ConcurrentHashMap<Id, LongArray>()
    /**
     * Appended from the sending thread and copied under its lock by the report.
     */
    private val levelsSaid = Collections.synchronizedList(mutableListOf<String>())
    private val keysAsked = AtomicLong(0)
    private val keysMade = AtomicLong(0)

    /** Packets sent per size in a group. */
    private val sentOf = arrayOf(AtomicLong(0), AtomicLong(0))
    /** The size of the last picture shown from the other side. */
    private val lastTheirs = AtomicReference<String?>(null)

    /** Starts the sending and showing threads, and the report thread when testing. */
    fun start() {
        thread(name = "call-video-out") { android.os.Process.setThreadPriority(5); if (group) sendGroup() else send() }
        thread(name = "call-video-in") { android.os.Process.setThreadPriority(5); if (group) showGroup() else show() }
        if (testing) thread(name = "call-video-report") {
            while (!stopping) { report(); Thread.sleep(1000) }
            // One last report after stopping, so the file holds the final counts.
            report()
        }
    }

    /**
     * The threads are not joined; each one sees stopping within its own sleep or poll timeout.
     */
    fun stop() {
        stopping = true
        // shutdown still runs notices already queued, and turns away new ones.
        saying.shutdown()
    }

    /** Writes the state of the video path to video.json, for tests. */
    private fun report() {
        val r = JSONObject()
            .put("sent", sent.get())
            .put("shown", shown.get())
            .put("dropped", droppedBefore + assembler.dropped)
            .put("camera", camera)
            .put("viewports", viewports.current().size)
            .put("told", told?.let { "${it.first}:${it.second}" } ?: JSONObject.NULL)
            .put("width", sentSize.first)
            .put("height", sentSize.second)
            .put("reticle", reticle.get()?.let { String.format("%.3f:%.3f", it.width, it.height) } ?: JSONObject.NULL)
            .put("showing", showing)
            .put("shown_voices", JSONArray(shownVoices.map { it.hex }))
            .put("unshown", unshown.get())
            .put("they_take", theyTake)
            .put("theirs", lastTheirs.get() ?: JSONObject.NULL)
            .put("turn", turnNow)
            .put("turns", turns.get())
        if (group) r.put("group", true)
            .put("shown_of", JSONObject().apply {
                shownOf.forEach { (id, n) -> put(id.hex, JSONArray(listOf(n[0], n[1]))) }
            })
            .put("levels_said", JSONArray(synchronized(levelsSaid) { levelsSaid.toList() }))
            .put("keys_asked", keysAsked.get())
            .put("keys_made", keysMade.get())
            .put("asked", JSONArray(listOf(asked.first, asked.second)))
            .put("sent_small", sentOf[0].get())
            .put("sent_large", sentOf[1].get())
            .put("metered", metered)
            .put("drawn", drawn.get() ?: JSONObject.NULL)
        // Written under a temporary name and then renamed, so a reader does not see a half-written
        // report.
        runCatching {
            val tmp = File(files, "video.json.tmp")
            tmp.writeText(r.toString())
            tmp.renameTo(File(files, "video.json"))
        }
    }

    /** Called for every video packet that arrives. */
    fun take(packet: ByteArray, from: ByteArray? = null, size: Int = 0) {
        // A 1:1 call carries no sender, so its packets use Id.NONE.
        val voice = from?.let { Id(it) } ?: Id.NONE
        if (group) {
            // In a group a packet needs its sender and a size of 1 (small) or 2 (large).
            if (from == null || size !in 1..2) return
            faces.heard(voice, now())
        }
        // offer never blocks the caller. Once 512 packets wait, new ones are lost.
        incoming.offer(Packet(packet, voice, size))
    }

    /** Tells the other side the size this phone shows them at, once per change. */
    fun viewport(width: Int, height: Int) {
        if (width <= 0 || height <= 0 || stopping) return
        val shape = lowest(width, height)
        // Claimed under the lock, so two callers do not both send the same shape.
        synchronized(this) { if (shape == told) return; told = shape }
        // A thread of its own, so the caller does not wait on the write.
        thread(name = "call-viewport") {
            // Forgotten when the write fails, so the next call tries again.
            runCatching { write(Frames.viewport(shape.first, shape.second)) }
                .onFailure { synchronized(this) { told = null } }
        }
    }

    /** A viewport that arrived over the wire, for the sender it belongs to. */
    fun viewportOf(from: ByteArray?, w: Int, h: Int) {
        val who = from?.let { Id(it) } ?: Id.NONE
        viewports.put(who, w, h)
        if (group && from != null) faces.heard(who, now())
    }

    /** Someone's voice heard, read out of the frame that carries it. */
    fun spoke(from: ByteArray?) {
        if (group && from != null) faces.spoke(Id(from), 0.02, now())
    }

    private fun newSource(): Source = when {
        turning -> TurningTestSource(context)
        testing -> TestSource()
        else -> CameraSource(context)
    }

    /**
     * Monotonic milliseconds, unaffected by changes to the wall clock; 2_500_000_000 ns gives
     * 2500.
     */
    private fun now() = System.nanoTime() / 1_000_000

    /** Whether the source turned since the last picture. The first turn reported is not counted. */
    private fun turned(p: Yuv?): Boolean {
        // Starting from turnNow -1, a first picture with turn 0 records 0 and returns false. A
        // later turn 1 is counted and returns true.
        if (p == null || p.turn == turnNow) return false
        val first = turnNow < 0
        turnNow = p.turn
        if (!first) turns.incrementAndGet()
        return !first
    }

    /** Passes on the levels of the voices shown, as [toSay] picks them against what was said before. */
    private fun sayLevels(said: MutableMap<Id, Int>) {
        val now = levels.get().filter { shows(it.first) }
        for ((voice, level) in toSay(said, now)) {
            write(Frames.level(voice.bytes, level))
            if (testing) levelsSaid.add("${voice.hex}:$level")
        }
    }

    /** Sends the camera at each size the group asked for, each size with its own encoder. */
    private fun sendGroup() {
        var source: Source? = null
        val encoders = arrayOfNulls<Encoder>(2)
        val packers = arrayOf(RtpPacker(), RtpPacker())
        /** The level each voice was last told at. */
        val said = HashMap<Id, Int>()

        fun closeEncoder(i: Int) {
            runCatching { encoders[i]?.close() }
            encoders[i] = null
        }

        fun close() {
            runCatching { source?.close() }
            source = null
            closeEncoder(0); closeEncoder(1)
            mine.set(null)
        }
        try {
        while (!stopping) {
            // Levels are passed on every round, even while the camera is off.
            sayLevels(said)
            if (!camera) {
                source?.let { close() }
                Thread.sleep(50); continue
            }
            try {
                val s = source ?: newSource().also { source = it }
                val raw = s.next(100)

                // A turn changes the picture's shape, so the encoders built for the old one go.
                if (turned(raw)) { closeEncoder(0); closeEncoder(1) }

                val picture = raw?.let { sent(it) }

                // The preview does not wait on anyone asking.
                picture?.let { mine.set(preview(kept(it), s.mirrored)) }

                val (small, large) = asked
                for (i in 0 until 2) {
                    val size = i + 1
                    // A size no longer asked for loses its encoder, so asking for it again builds
                    // a new one.
                    if (if (i == 0) !small else !large) { closeEncoder(i); continue }
                    val p = picture ?: continue
                    val (w0, h0) = encodedSize(size, p.width, p.height)
                    // aligned(650) is 640, and aligned(10) is 16.
                    val (w, h) = aligned(w0) to aligned(h0)
                    // An encoder's size cannot change, so a new size needs a new encoder.
                    if (encoders[i]?.let { it.width != w || it.height != h } == true) closeEncoder(i)
                    // A new encoder clears any key frame request made for that size before it
                    // existed.
                    val e = encoders[i] ?: Encoder(w, h, if (size == 2) LARGE_RATE else SMALL_RATE).also { encoders[i] = it; keyWanted[i].set(false) }
                    // The request is cleared even when key() returns false. Only a true result is
                    // counted.
                    if (keyWanted[i].getAndSet(false) && e.key()) keysMade.incrementAndGet()
                    for ((frame, rtp) in e.encode(p.fit(w, h))) {
                        for (packet in packers[i].pack(frame, rtp)) {
                            write(Frames.other(packet, VIDEO_FORMAT_BYTES, size))
                            sent.incrementAndGet(); sentOf[i].incrementAndGet()
                        }
                    }
                }
            } catch (e: IOException) {
                // A write that fails with IOException ends sending. The finally block then closes
                // the camera and encoders.
                break
            } catch (e: Exception) {
                // A camera that fails does not end the call; it is turned off and the user is told.
                Log.w("CardinalVideo", "camera: $e")
                trouble.set("Cardinal cannot use this phone's camera, so they cannot see you.")
                // Through the setter, this also tells the other side that the camera is off.
                camera = false
                close()
            }
        }
        } catch (e: IOException) {
            // A level that cannot be written ends sending as well.
        } finally { close() }
    }

    /** Sends the camera to the other side of a 1:1 call. */
    private fun send() {
        var source: Source? = null
        var encoder: Encoder? = null
        val packer = RtpPacker()

        fun close() {
            runCatching { source?.close() }
            runCatching { encoder?.close() }
            source = null; encoder = null
            mine.set(null)
        }

        while (!stopping) {
            // Unlike the group loop, this one has no levels to pass on while the camera is off.
            if (!camera) { source?.let { close() }; Thread.sleep(100); continue }
            try {
                val s = source ?: newSource().also { source = it }
                val raw = s.next(100)
                // A turn changes the picture's shape, so the encoder built for the old one goes.
                if (turned(raw)) { runCatching { encoder?.close() }; encoder = null }
                val picture = raw?.let { sent(it) }

                // When the other side takes no video, no encoder is kept, but the preview still
                // runs.
                if (!theyTake) {
                    runCatching { encoder?.close() }; encoder = null
                    picture?.let { mine.set(preview(kept(it), s.mirrored)) }
                    continue
                }

                picture?.let {
                    mine.set(preview(kept(it), s.mirrored))
                    // An encoder's size cannot change, so a new size needs a new encoder.
                    encoder?.let { e -> if (e.width != it.width || e.height != it.height) { e.close(); encoder = null } }
                }
                // With no picture and no encoder there is nothing to encode this round.
                val e = encoder ?: picture?.let { Encoder(it.width, it.height).also { e -> encoder = e } } ?: continue

                for ((frame, rtp) in e.encode(picture)) {
                    for (p in packer.pack(frame, rtp)) {
                        write(Frames.other(p, VIDEO_FORMAT_BYTES))
                        sent.incrementAndGet()
                    }
                }
            } catch (e: IOException) {
                break
            } catch (e: Exception) {
                // A camera that fails does not end the call; it is turned off and the user is told.
                Log.w("CardinalVideo", "camera: $e")
                trouble.set("Cardinal cannot use this phone's camera, so they cannot see you.")
                camera = false
                close()
            }
        }
        close()
    }

    /** Notes the size of a picture taken from the camera. */
    private fun sent(p: Yuv): Yuv {
        sentSize = p.width to p.height
        return p
    }

    /** Cuts the picture down to what the viewports need, and publishes that part as the reticle. */
    private fun kept(p: Yuv): Yuv {
        val crops = viewports.crops(p.width, p.height)
        val (x, y, w, h) = cropPixels(p.width, p.height, union(crops)).toList()
        // Cutting a 1280x720 frame to 640x360 gives a reticle of 0.5 by 0.5.
        reticle.set(reticle(crops, Crop(w.toDouble() / p.width, h.toDouble() / p.height)))
        return p.cut(x, y, w, h)
    }

    /** Reassembles and decodes the other side's video while it is shown. */
    private fun show() {
        var decoder: Decoder? = null
        var fresh = false
        try {
        while (!stopping) {
            val p = incoming.poll(100, TimeUnit.MILLISECONDS) ?: continue
            val packet = p.bytes
            if (!showing) {
                unshown.incrementAndGet()
                // Dropped once when showing stops, so decoding starts over when it comes back.
                if (!fresh) { decoder?.close(); decoder = null; droppedBefore += assembler.dropped; assembler = RtpAssembler(); fresh = true }
                continue
            }
            fresh = false
            for (frame in assembler.push(packet, System.nanoTime() / 1_000_000)) {
                try {
                    val d = decoder ?: Decoder().also { decoder = it }
                    for (bitmap in d.decode(frame)) {
                        // Stops at once when showing is turned off, so the setter's clearing of
                        // theirs is not undone by a late picture.
                        if (!showing) break
                        theirs.set(bitmap)
                        lastTheirs.set("${bitmap.width}x${bitmap.height}")
                        shown.incrementAndGet()
                    }
                } catch (e: Exception) {
                    // A frame that cannot be decoded starts the decoder and the reassembly over.
                    Log.w("CardinalVideo", "decoder: $e")
                    decoder?.close(); decoder = null
                    droppedBefore += assembler.dropped; assembler = RtpAssembler()
                }
            }
        }
        } finally { decoder?.close() }
    }

    private class Packet(val bytes: ByteArray, val from: Id, val size: Int)

    /** Decodes the voices shown in a group, one stream per voice and size, asking for a key frame after a loss. */
    private fun showGroup() {
        val streams = HashMap<Pair<Id, Int>, Stream>()
        /** The size last shown per voice, and when. */
        val sizeShown = HashMap<Id, Pair<Int, Long>>()
        try {
        while (!stopping) {
            // The timeout lets idle streams be closed and stopping be noticed even when no packets
            // arrive.
            val p = incoming.poll(100, TimeUnit.MILLISECONDS)
            val now = now()
            // A stream not heard from for a while is closed.
            streams.entries.removeAll { (_, s) ->
                val gone = now - s.came > STREAM_GONE_MS
                if (gone) s.decoder?.close()
                gone
            }
            if (p == null) continue
            // A voice no longer shown loses all its streams and its remembered size. Its packets
            // are only counted.
            if (!shows(p.from)) { unshown.incrementAndGet(); streams.entries.removeAll { (key, s) -> (key.first == p.from).also { m -> if (m) s.decoder?.close() } }; sizeShown.remove(p.from); continue }
            val stream = streams.getOrPut(p.from to p.size) { Stream() }
            stream.came = now

            // Sequence numbers are per stream, so a gap is only counted within one.
            val seq = p.bytes.takeIf { it.size >= 12 }?.let { ((it[2].toInt() and 0xff) shl 8) or (it[3].toInt() and 0xff) }
            // A stream's first packet counts as lost because there is no previous number, so a new
            // stream asks for a key frame at once. A later packet with no number never counts as a
            // loss.
            val lost = stream.seq?.let { previous -> seq != null && lostBetween(previous, seq) } ?: true
            // A packet without a number leaves the last one in place, so the next gap is still
            // measured from it.
            if (seq != null) stream.seq = seq
            // A loss asks the sender for a key frame, at most once per KEY_EVERY_MS for each stream.
            if (lost && now - stream.keyAsked >= KEY_EVERY_MS) {
                stream.keyAsked = now
                // The time is recorded even when the write fails, so a failing request is retried
                // no sooner than KEY_EVERY_MS. Only requests that were written are counted.
                runCatching { write(Frames.key(p.from.bytes, p.size)) }.onSuccess { keysAsked.incrementAndGet() }
            }

            for (frame in stream.assembler.push(p.bytes, now)) {
                try {
                    val d = stream.decoder ?: Decoder().also { stream.decoder = it }
                    for (bitmap in d.decode(frame)) {
                        val had = sizeShown[p.from]
                        // A smaller picture does not replace a larger one shown moments before.
                        if (had != null && p.size < had.first && now - had.second < LARGER_FIRST_MS) continue
                        // Checked after decoding as well, because shownVoices or showing may
                        // change while a frame is being decoded.
                        if (!shows(p.from)) break
                        sizeShown[p.from] = p.size to now
                        pictures[p.from] = bitmap
                        lastTheirs.set("${bitmap.width}x${bitmap.height}")
                        // Small counts go to index 0 and large to index 1.
                        shownOf.getOrPut(p.from) { LongArray(2) }[p.size - 1]++; shown.incrementAndGet()
                    }
                } catch (e: Exception) {
                    Log.w("CardinalVideo", "decoder: $e")
                    stream.decoder?.close(); stream.decoder = null
                    droppedBefore += stream.assembler.dropped; stream.assembler = RtpAssembler()
                }
            }
        }
        } finally { streams.values.forEach { it.decoder?.close() } }
    }

    private companion object {
        /** The least time between key frame requests for one stream. */
        const val KEY_EVERY_MS = 1_000L

        /** How long a larger picture keeps a smaller one of the same voice off the screen. */
        const val LARGER_FIRST_MS = 500L

        /** Bit rates of the large and the small group sizes. */
        const val LARGE_RATE = 700_000
        const val SMALL_RATE = 150_000

        /** How long a stream may go unheard before it is closed. */
        const val STREAM_GONE_MS = 5_000L

        /** A side rounded down to a multiple of 16, and at least 16. */
        fun aligned(side: Int) = maxOf(16, side / 16 * 16)
    }
}
