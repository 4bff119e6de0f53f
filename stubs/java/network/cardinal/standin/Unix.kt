/*
 * Part of the stand-in for Cardinal's service, for running the app on a host: a plain stand-in,
 * not a rebuild of the network node. See stubs/README.md.
 */
package network.cardinal.standin

import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.nio.file.Files
import org.newsclub.net.unix.AFSocketType
import org.newsclub.net.unix.AFUNIXServerSocket
import org.newsclub.net.unix.AFUNIXSocket
import org.newsclub.net.unix.AFUNIXSocketAddress

/**
 * Unix domain sockets through junixsocket. Its public API makes stream sockets only; a
 * sequenced-packet socket is made here by creating the descriptor with the socket type and handing
 * it to junixsocket's own descriptor constructors, so reads and writes keep message boundaries.
 */
object Unix {
    private val createSocket by lazy {
        AFUNIXSocket.isSupported() // loads the native library
        Class.forName("org.newsclub.net.unix.NativeUnixSocket")
            .getDeclaredMethod("createSocket", FileDescriptor::class.java, Int::class.java, Int::class.java)
            .apply { isAccessible = true }
    }
    private val domain by lazy {
        val family = AFUNIXSocketAddress::class.java.getDeclaredMethod("addressFamily").apply { isAccessible = true }
            .invoke(null)
        Class.forName("org.newsclub.net.unix.AFAddressFamily").getDeclaredMethod("getDomain")
            .apply { isAccessible = true }.invoke(family) as Int
    }
    private val seqpacket by lazy {
        AFSocketType::class.java.getDeclaredMethod("getId").apply { isAccessible = true }
            .invoke(AFSocketType.SOCK_SEQPACKET) as Int
    }

    private fun typeOf(seq: Boolean): Int =
        AFSocketType::class.java.getDeclaredMethod("getId").apply { isAccessible = true }
            .invoke(if (seq) AFSocketType.SOCK_SEQPACKET else AFSocketType.SOCK_STREAM) as Int
    private fun native(name: String, vararg types: Class<*>) = lazy {
        AFUNIXSocket.isSupported()
        Class.forName("org.newsclub.net.unix.NativeUnixSocket").getDeclaredMethod(name, *types)
            .apply { isAccessible = true }
    }
    private val socketPair by native("socketPair", Int::class.java, Int::class.java, FileDescriptor::class.java, FileDescriptor::class.java)

    /** A connected pair of sockets, sequenced-packet or stream, made into [a] and [b]. */
    fun pair(seq: Boolean, a: FileDescriptor, b: FileDescriptor) {
        socketPair.invoke(null, domain, typeOf(seq), a, b)
    }

    private val fdNumber by native("getFD", FileDescriptor::class.java)

    /** The number of the descriptor [fd] holds. */
    fun number(fd: FileDescriptor): Int = fdNumber.invoke(null, fd) as Int

    /**
     * Closes [fd], as made by [pair], as close(2) does: junixsocket's own close shuts the socket
     * down first, which would end it for every copy of the descriptor, such as one handed over.
     */
    fun close(fd: FileDescriptor) {
        FileInputStream(fd).close()
    }

    private fun seqFd(): FileDescriptor = FileDescriptor().also { createSocket.invoke(null, it, domain, seqpacket) }

    private fun wrapped(type: Class<*>, fd: FileDescriptor): Any =
        type.getDeclaredMethod("newInstance", FileDescriptor::class.java, Int::class.java, Int::class.java)
            .apply { isAccessible = true }.invoke(null, fd, 0, 0)

    /** A socket that is not yet connected: sequenced-packet or stream. */
    fun socket(seq: Boolean): AFUNIXSocket =
        if (seq) wrapped(AFUNIXSocket::class.java, seqFd()) as AFUNIXSocket else AFUNIXSocket.newInstance()

    /** The most bytes a socket's path may have. */
    private const val MOST_PATH = 100

    /** Where the short links are made; one whose directory is gone is removed when another is made. */
    private val LINKS = File("/tmp", "cardinal-links")

    /**
     * [path] itself, or, when it is longer than a socket's path may be (as in Robolectric's data
     * directories), the same file reached through a short link to its directory.
     */
    fun reachable(path: String): File {
        val file = File(path).absoluteFile
        if (file.path.toByteArray().size <= MOST_PATH) return file
        val dir = file.parentFile
        val link = File(LINKS, "%08x".format(dir.path.hashCode()))
        if (!link.exists()) {
            LINKS.mkdirs()
            LINKS.listFiles()?.filter { !it.exists() }?.forEach { it.delete() }
            runCatching { Files.createSymbolicLink(link.toPath(), dir.toPath()) }
        }
        return File(link, file.name)
    }

    /** Removes the socket file at [path]. */
    fun forget(path: String) {
        reachable(path).delete()
    }

    /** A connected sequenced-packet socket from a descriptor passed over another socket. */
    fun adopt(fd: FileDescriptor): AFUNIXSocket = wrapped(AFUNIXSocket::class.java, fd) as AFUNIXSocket

    fun connect(path: String, seq: Boolean): AFUNIXSocket =
        socket(seq).also { it.connect(AFUNIXSocketAddress.of(reachable(path))) }

    /** Listens at [path], replacing whatever file was there. */
    fun listen(path: String, seq: Boolean): AFUNIXServerSocket {
        val file = reachable(path)
        file.delete()
        val server = if (seq) wrapped(AFUNIXServerSocket::class.java, seqFd()) as AFUNIXServerSocket
        else AFUNIXServerSocket.newInstance()
        server.bind(AFUNIXSocketAddress.of(file))
        return server
    }
}
