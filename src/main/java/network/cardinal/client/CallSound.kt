/*
 * Carries a call's sound over a local socket to the service. One thread records the microphone, or
 * a test tone, encodes 20 ms frames to Opus and sends each with a sequence number. A second thread
 * receives frames, hands video and control frames to CallVideo, and decodes each sender's audio
 * through its own jitter buffer into a shared mixer, which a third thread plays. start must run
 * first: it opens the socket and finishes the media handshake before any thread uses it. Socket
 * writes share one lock, and stop raises a flag that every loop checks.
 */
package network.cardinal.client

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.AudioTimestamp
import android.media.AudioTrack
import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaRecorder
import android.net.LocalSocket
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.concurrent.thread
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Wire
import org.json.JSONObject

/// How many samples one call frame is — 20 ms at 48 kHz.
private const val FRAME = 960

/// The sample rate, per second.
private const val RATE = 48000

/// The level a sound is read at: the root mean square of its samples, 0 for
/// nothing.
fun loudness(pcm: ShortArray): Double {
    var sum = 0.0
    for (s in pcm) sum += s.toDouble() * s
    // Dividing by at least 1 makes an empty array read as 0 instead of NaN; a frame whose samples
    // are all ±100 reads as exactly 100.
    return Math.sqrt(sum / max(1, pcm.size))
}

/// The loudness a voice must come to before a frame may be heard.
private const val VOICE = 100.0

/// How much of what each voice is said to keep, in samples. 60 ms.
const val KEEP = 2880

private const val MOST_HELD = 16000

private const val WAIT_FOR_LOST = 3

private const val WATCH = 48000

/// The frames a voice keeps being heard once it has gone quiet.
private const val HANGOVER = 20

/**
 * Only one start is expected per instance, and stop may be called whether or not start got as far
 * as opening the socket.
 */
class CallSound(
    private val socketPath: String,
    private val files: File,
    private val group: Boolean = false,
    context: Context? = null,
) {
    private lateinit var socket: LocalSocket
    @Volatile private var stopping = false
    /**
     * When a file named tone sits in files, the mic is replaced by a 440 Hz tone and the speaker
     * by a sample store. The listener then writes its findings to heard.json.
     */
    private val testing = File(files, "tone").exists()
    @Volatile var muted = false
    /**
     * Video exists only when a context is given. It sends through the same locked send as audio,
     * so camera frames never interleave with audio frames on the socket.
     */
    val video = if (context != null) CallVideo(context, files, ::send, group) else null
    // Serializes socket writes: the audio and camera threads each send.
    private val writing = Any()

    private fun send(frame: ByteArray) = synchronized(writing) { ServiceLink.send(socket, frame) }

    /**
     * The handshake waits at most 5 s for the reply and throws if the service answers nothing. The
     * timeout is then cleared so the listener can block on the socket indefinitely. A failure to
     * send the camera state is swallowed so the call still starts.
     */
    @Throws(UnreadableReply::class)
    fun start() {
        socket = ServiceLink.connect(socketPath)
        val media = Asks.CallMedia()
        socket.soTimeout = 5000
        ServiceLink.send(socket, Wire.encode(media))
        ServiceLink.replyTo(media, ServiceLink.receive(socket) ?: throw IOException("no answer"))
        socket.soTimeout = 0
        runCatching { send(Frames.camera(video?.camera == true)) }
        thread(name = "call-send") {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO)
            speak()
        }
        thread(name = "call-listen") {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO)
            listen()
        }
        video?.start()
    }

    /**
     * The loops see the flag between frames; a socket call after the close fails with an
     * IOException, which both loops treat as the end.
     */
    fun stop() {
        stopping = true
        video?.stop()
        if (::socket.isInitialized) runCatching { socket.close() }
    }

    /**
     * Mono at 32 kbit/s; the input cap of 1920 bytes is exactly one frame of 960 16-bit samples.
     */
    private fun opusFormat() = MediaFormat.createAudioFormat("audio/opus", SAMPLE_RATE, 1).apply {
        setInteger(MediaFormat.KEY_BIT_RATE, 32000)
        setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1920)
    }

    private fun speak() {
        val encoder = MediaCodec.createEncoderByType("audio/opus")
        encoder.configure(opusFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        encoder.start()
        // 7680 bytes is 3840 samples, which is 80 ms or four frames of recording headroom.
        @Suppress("DEPRECATION")
        val mic = if (!testing) AudioRecord(
            MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 7680,
        ).also { it.startRecording() } else null
        val pcm = ShortArray(FRAME)
        // Half a second of samples, so no more than 24000 samples are dropped per frame.
        val discard = ShortArray(SAMPLE_RATE / 2)
        val behind = Behind()
        val stamp = AudioTimestamp()
        var captured = 0L
        var seq = 0L
        var angle = 0.0
        val info = MediaCodec.BufferInfo()
        // The test tone has no mic to block on, so it is paced to the clock.
        var sent = 0L
        val began = System.nanoTime()
        // Frames left before a quiet group speaker stops being sent.
        var speaking = 0
        try {
            while (!stopping) {
                if (mic != null) {
                    var got = 0
                    while (got < FRAME && !stopping) {
                        val read = mic.read(pcm, got, FRAME - got)
                        if (read <= 0) break
                        got += read
                    }
                    captured += got
                    // Estimates how far the recorder has run ahead of what has been read. Example:
                    // framePosition 48000 stamped 10 ms ago gives ahead = 48480. With captured =
                    // 48000 that is a surplus of 480, and Behind turns it into the count drained
                    // without blocking.
                    if (mic.getTimestamp(stamp, AudioTimestamp.TIMEBASE_MONOTONIC) == AudioRecord.SUCCESS) {
                        val ahead = stamp.framePosition +
                            maxOf(0L, (System.nanoTime() - stamp.nanoTime) * SAMPLE_RATE / 1_000_000_000L)
                        val surplus = (ahead - captured).coerceIn(0L, discard.size.toLong()).toInt()
                        var toDrop = behind.after(surplus, got)
                        while (toDrop > 0) {
                            val read = mic.read(discard, 0, toDrop, AudioRecord.READ_NON_BLOCKING)
                            if (read <= 0) break
                            captured += read
                            toDrop -= read
                        }
                    }
                } else {
                    // Each frame continues the sine's phase, and the angle is wrapped at 2π so it
                    // keeps its precision over long calls.
                    for (i in pcm.indices) {
                        pcm[i] = (9000 * sin(angle)).toInt().toShort()
                        angle = (2.0 * PI * 440 / SAMPLE_RATE + angle) % (2.0 * PI)
                    }
                    sent += FRAME
                    // Deadline in ms since the start: after the first frame, sent = 960 gives
                    // 960*1000/48000 = 20 ms.
                    val due = began / 1_000_000 + sent * 1000 / SAMPLE_RATE
                    val wait = due - System.nanoTime() / 1_000_000
                    if (wait > 0) Thread.sleep(wait)
                }
                // Muting zeroes the frame rather than skipping it, so the encoder keeps running
                // and sequence numbers stay continuous.
                if (muted) pcm.fill(0)
                // A loud frame resets the hold to 20 frames (400 ms); each quiet frame takes one
                // off, never going below 0.
                if (group) speaking = if (loudness(pcm) >= LOUD) FLOOR_HOLD else maxOf(0, speaking - 1)

                // If no input buffer frees within 20 ms, this frame is not encoded at all.
                val input = encoder.dequeueInputBuffer(20_000)
                if (input >= 0) {
                    val buffer = encoder.getInputBuffer(input)!!
                    buffer.clear()
                    buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(pcm)
                    encoder.queueInputBuffer(input, 0, FRAME * 2, System.nanoTime() / 1000, 0)
                }
                // Waits 10 ms for the first output, then collects whatever else is ready without
                // waiting.
                var timeout = 10_000L
                while (true) {
                    val out = encoder.dequeueOutputBuffer(info, timeout)
                    timeout = 0L
                    if (out < 0) break
                    // Codec config buffers are never sent; in a group, output is sent only while
                    // the speaker holds the floor.
                    val config = (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0
                    if (!config && info.size > 0 && (!group || speaking > 0)) {
                        val data = ByteArray(info.size)
                        encoder.getOutputBuffer(out)!!.get(data)
                        // A 4-byte big-endian sequence number goes before the Opus data; it wraps
                        // at 32 bits, and the listener reads it back as unsigned.
                        val framed = ByteBuffer.allocate(data.size + 4).putInt(seq.toInt()).put(data).array()
                        seq++
                        send(Frames.audio(framed))
                    }
                    encoder.releaseOutputBuffer(out, false)
                }
            }
        } catch (_: IOException) {
        } finally {
            mic?.stop()
            mic?.release()
            encoder.stop()
            encoder.release()
        }
    }

    /**
     * One decoder and jitter buffer per sender. clock is the presentation time in microseconds and
     * advances 20000 per packet queued.
     */
    private inner class Voice {
        val decoder: MediaCodec = MediaCodec.createDecoderByType("audio/opus").also {
            it.configure(decoderFormat(), null, null, 0)
            it.start()
        }
        val jitter = Jitter()
        var clock = 0L
    }

    /**
     * csd-0 is the 19-byte Opus identification header: version 1, one channel, pre-skip 0, 48 kHz
     * input, gain 0, mapping family 0. csd-1 and csd-2 give the codec delay and seek pre-roll as
     * zero.
     */
    private fun decoderFormat(): MediaFormat {
        val csd0 = ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN)
            .put("OpusHead".toByteArray()).put(1).put(1).putShort(0).putInt(SAMPLE_RATE).putShort(0).put(0)
        val csd1 = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(0, 0L)
        val csd2 = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(0, 0L)
        return MediaFormat.createAudioFormat("audio/opus", SAMPLE_RATE, 1).apply {
            setByteBuffer("csd-0", ByteBuffer.wrap(csd0.array()))
            setByteBuffer("csd-1", ByteBuffer.wrap(csd1.array()))
            setByteBuffer("csd-2", ByteBuffer.wrap(csd2.array()))
        }
    }

    private fun listen() {
        val voices = HashMap<Id, Voice>()
        val mixer = Mixer()
        val speaker = if (!testing) AudioTrack.Builder()
            .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
            .setAudioFormat(AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setSampleRate(SAMPLE_RATE).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build())
            .setBufferSizeInBytes(7680)
            .setTransferMode(AudioTrack.MODE_STREAM).build()
            .also { it.play() } else null
        // Polls the mixer every 5 ms until a full frame is ready; write errors are ignored so
        // playback keeps going.
        if (speaker != null) {
            // Mixes every voice into the track on its own thread.
            thread(name = "call-mix") {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO)
                while (!stopping) {
                    val frame = mixer.take(FRAME)
                    if (frame == null) { Thread.sleep(5); continue }
                    runCatching { speaker.write(frame, 0, frame.size) }
                }
            }
        }
        var played = 0
        var lost = 0
        val heard = ArrayList<Short>()
        val info = MediaCodec.BufferInfo()
        // Decodes a packet and hands the sound to the mixer, or keeps it for the test report.
        fun play(v: Voice, from: Id, packet: ByteArray) {
            val input = v.decoder.dequeueInputBuffer(20_000)
            if (input >= 0) {
                val buffer = v.decoder.getInputBuffer(input)!!
                buffer.clear()
                buffer.put(packet)
                v.decoder.queueInputBuffer(input, 0, packet.size, v.clock, 0)
                v.clock += 20_000
            }
            var out = v.decoder.dequeueOutputBuffer(info, 5_000)
            while (out >= 0) {
                val pcm = ShortArray(info.size / 2)
                v.decoder.getOutputBuffer(out)!!.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm)
                v.decoder.releaseOutputBuffer(out, false)
                played++
                if (speaker == null) {
                    if (heard.size < SAMPLE_RATE * 30) for (s in pcm) heard.add(s)
                } else mixer.add(from, pcm)
                out = v.decoder.dequeueOutputBuffer(info, 5_000)
            }
        }
        // One receive buffer is reused for every frame.
        val frame = ByteArray(ServiceLink.BUFFER)
        try {
            while (!stopping) {
                val read = ServiceLink.receive(socket, frame) ?: break
                // Frames that cannot be parsed are skipped rather than ending the call.
                val parsed = try {
                    Frames.read(read)
                } catch (_: Malformed) {
                    null
                } ?: continue
                // Dispatch goes in order: viewport, asked sizes, key request, non-audio video;
                // only what is left is audio.
                val shape = parsed.viewport
                if (shape != null) {
                    video?.viewportOf(parsed.from, shape.first, shape.second)
                    continue
                }
                val sizes = parsed.asked
                if (sizes != null) {
                    video?.asked(sizes.first, sizes.second)
                    continue
                }
                if (parsed.key != 0) {
                    // Only a request without a sender is acted on.
                    if (parsed.from == null) video?.keyWanted(parsed.key)
                    continue
                }
                if (!parsed.audio) {
                    // Encoded video goes to the video side.
                    if (parsed.format?.contentEquals(VIDEO_FORMAT_BYTES) == true) {
                        video?.take(parsed.bytes, parsed.from, parsed.size)
                    }
                    continue
                }
                video?.spoke(parsed.from)
                val message = parsed.bytes
                // Shorter than 4 bytes means there is no sequence number.
                if (message.size < 4) continue
                // Frames without a sender all share one Voice keyed by Id.NONE.
                val from = parsed.from?.let { Id(it) } ?: Id.NONE
                val voice = voices.getOrPut(from) { Voice() }
                val seq = ByteBuffer.wrap(message).int.toLong() and 0xFFFF_FFFFL
                // The jitter buffer yields packets in order; a null entry is a gap it gave up on,
                // counted as lost.
                for (packet in voice.jitter.push(seq, message.copyOfRange(4, message.size))) {
                    if (packet == null) lost++ else play(voice, from, packet)
                }
            }
        } catch (_: IOException) {
        } finally {
            speaker?.stop()
            speaker?.release()
            for (v in voices.values) {
                v.decoder.stop()
                v.decoder.release()
            }
            // The sender's tone is 440 Hz, so hz440 measures it coming through and hz660 is a
            // comparison frequency.
            if (testing) {
                val hz660 = strength(heard, 660.0)
                val hz440 = strength(heard, 440.0)
                val result = JSONObject().put("frames", played).put("lost", lost)
                    .put("hz660", hz660).put("hz440", hz440)
                File(files, "heard.json").writeText(result.toString())
            }
        }
    }

    // Correlation against a pure tone.
    private fun strength(pcm: List<Short>, hz: Double): Double {
        // The magnitude of one Fourier bin divided by the sample count; a pure tone of amplitude
        // 9000 at hz gives about 4500.
        val step = 2.0 * PI * hz / SAMPLE_RATE
        var real = 0.0
        var imag = 0.0
        for ((i, s) in pcm.withIndex()) {
            real += s * cos(step * i)
            imag += s * sin(step * i)
        }
        return kotlin.math.sqrt(real * real + imag * imag) / maxOf(1, pcm.size)
    }

    companion object {
        /**
         * These shadow the file-level constants of the same names inside the class.
         */
        private const val SAMPLE_RATE = 48000

        // Samples in one 20 ms frame.
        private const val FRAME = 960

        // Loudness at which a frame counts as someone speaking.
        private const val LOUD = 100.0

        // Frames a speaker keeps the floor after going quiet.
        private const val FLOOR_HOLD = 20
    }
}
