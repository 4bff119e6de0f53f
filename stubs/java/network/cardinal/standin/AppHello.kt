/*
 * A stand-in test program, for running the app on a host: a plain stand-in, not a rebuild of
 * anything shipped. See stubs/README.md.
 */
@file:JvmName("AppHelloKt")

package network.cardinal.standin

import java.io.FileDescriptor
import kotlin.system.exitProcess
import network.cardinal.client.Base
import network.cardinal.client.Record
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Wire

/**
 * Reaches the service at `CARDINAL_APP_SOCKET` as another app's connection does (E-wire.md §5.3):
 * one end of a socket pair goes over with the program's name, `{1: program}`, and once the
 * service answers `{0: 0}` the other end carries requests. It asks hello there and prints what
 * the service answered; it ends with 1 when the service would not take the connection.
 */
fun main(args: Array<String>) {
    val path = System.getenv("CARDINAL_APP_SOCKET") ?: run {
        println("no CARDINAL_APP_SOCKET")
        exitProcess(2)
    }
    val program = (listOf("test-program") + args).joinToString(" ")
    val ours = FileDescriptor()
    val theirs = FileDescriptor()
    Unix.pair(true, ours, theirs)
    // Cardinal may still be coming up: up to 20 tries, 500 ms apart, as ApplicationBridge gives it.
    val bridge = (1..20).firstNotNullOfOrNull {
        runCatching { Unix.connect(path, seq = true) }.getOrElse { Thread.sleep(500); null }
    } ?: Unix.connect(path, seq = true)
    bridge.use { bridge ->
        bridge.setOutboundFileDescriptors(ours)
        bridge.outputStream.write(Base.encode(Record().with(1L, program)))
        val buffer = ByteArray(4097)
        val n = bridge.inputStream.read(buffer)
        val answer = Base.decodeRecord(buffer.copyOf(maxOf(n, 0)))
        if (answer[0L] != 0L) {
            println("not taken: ${answer[1L] ?: "error ${answer[0L]}"}")
            exitProcess(1)
        }
    }
    Unix.close(ours)
    Unix.adopt(theirs).use { conn ->
        conn.outputStream.write(Wire.encode(Asks.Hello()))
        val buffer = ByteArray(StandIn.MAX_MESSAGE + 1)
        val n = conn.inputStream.read(buffer)
        val hello = Wire.reply(Asks.Hello(), buffer.copyOf(maxOf(n, 0)))
        println("connected as $program")
        println("hello: api ${hello.api}")
    }
}
