/*
 * Host-side stand-in for Android's local sockets under Robolectric, for running the app on a host.
 * See stubs/README.md.
 */
package network.cardinal.standin

import android.net.LocalSocket
import android.net.LocalSocketAddress
import java.io.FileDescriptor
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.SocketOptions
import org.newsclub.net.unix.AFUNIXSocket
import org.newsclub.net.unix.AFUNIXSocketAddress
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Under Robolectric `android.net.LocalSocket` has no native side (connect fails with "socket not
 * created"). This shadow of its implementation class gives the app's unchanged code real Unix
 * domain sockets through junixsocket: sequenced-packet ones for ServiceLink and AppBridge, stream
 * ones for BluetoothBridge, with descriptors passed alongside a write. Only the client side
 * (connect) is stood in for; the app listens on no local socket.
 */
@Implements(className = "android.net.LocalSocketImpl", isInAndroidSdk = false)
class ShadowLocalSocketImpl {
    private var type = LocalSocket.SOCKET_STREAM
    private var socket: AFUNIXSocket? = null
    private var timeout = 0
    private var sendBuffer: Int? = null
    private var receiveBuffer: Int? = null

    private fun connected(): AFUNIXSocket = socket ?: throw IOException("socket not created")

    @Implementation
    fun create(sockType: Int) {
        type = sockType
    }

    @Implementation
    fun connect(address: LocalSocketAddress, timeout: Int) {
        if (address.namespace != LocalSocketAddress.Namespace.FILESYSTEM) {
            throw IOException("only filesystem addresses are stood in for, not ${address.namespace}")
        }
        val s = Unix.socket(type == LocalSocket.SOCKET_SEQPACKET)
        try {
            s.connect(AFUNIXSocketAddress.of(Unix.reachable(address.name)))
            s.soTimeout = this.timeout
            sendBuffer?.let { s.sendBufferSize = it }
            receiveBuffer?.let { s.receiveBufferSize = it }
            s.setAncillaryReceiveBufferSize(1024)
        } catch (e: IOException) {
            runCatching { s.close() }
            throw e
        }
        socket = s
    }

    @Implementation
    fun close() {
        socket?.let { runCatching { it.close() } }
    }

    @Implementation
    fun getInputStream(): InputStream = connected().inputStream

    @Implementation
    fun getOutputStream(): OutputStream = connected().outputStream

    @Implementation
    fun available(): Int = connected().inputStream.available()

    @Implementation
    fun shutdownInput() = connected().shutdownInput()

    @Implementation
    fun shutdownOutput() = connected().shutdownOutput()

    @Implementation
    fun getFileDescriptor(): FileDescriptor? = socket?.fileDescriptor

    @Implementation
    fun setOption(optID: Int, value: Any?) {
        val n = (value as? Number)?.toInt() ?: (if (value == true) 1 else 0)
        when (optID) {
            SocketOptions.SO_TIMEOUT -> { timeout = n; socket?.soTimeout = n }
            SocketOptions.SO_SNDBUF -> { sendBuffer = n; socket?.sendBufferSize = n }
            SocketOptions.SO_RCVBUF -> { receiveBuffer = n; socket?.receiveBufferSize = n }
            else -> {}
        }
    }

    @Implementation
    fun getOption(optID: Int): Any? = when (optID) {
        SocketOptions.SO_TIMEOUT -> socket?.soTimeout ?: timeout
        SocketOptions.SO_SNDBUF -> socket?.sendBufferSize ?: sendBuffer ?: 0
        SocketOptions.SO_RCVBUF -> socket?.receiveBufferSize ?: receiveBuffer ?: 0
        else -> 0
    }

    @Implementation
    fun setFileDescriptorsForSend(fds: Array<FileDescriptor>?) {
        connected().setOutboundFileDescriptors(*(fds ?: emptyArray()))
    }

    @Implementation
    fun getAncillaryFileDescriptors(): Array<FileDescriptor>? = connected().receivedFileDescriptors
}
