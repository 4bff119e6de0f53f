/*
 * Host-side stand-in for Android's socket pairs under Robolectric, for running the app on a host.
 * See stubs/README.md.
 */
package network.cardinal.standin

import android.os.ParcelFileDescriptor
import android.system.OsConstants
import java.io.FileDescriptor
import java.util.Collections
import java.util.IdentityHashMap
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLinux
import org.robolectric.shadows.ShadowParcelFileDescriptor

/**
 * Under Robolectric `Os.socketpair` has no native side: it leaves both descriptors invalid, and
 * `Os.close` does nothing. This shadow of `libcore.io.Linux` (Robolectric's own, with these two
 * calls added) makes a real pair of Unix domain sockets through junixsocket, so that AppBridge's
 * unchanged code can hand one end to the service; `close` closes the pairs made here, and nothing
 * else, as before.
 */
@Implements(className = "libcore.io.Linux", minSdk = 26, isInAndroidSdk = false)
class ShadowSocketPair : ShadowLinux() {
    @Implementation
    fun socketpair(domain: Int, type: Int, protocol: Int, fd1: FileDescriptor, fd2: FileDescriptor) {
        // The type may carry flags (close-on-exec, non-blocking) above its low bits.
        Unix.pair((type and 0xf) == OsConstants.SOCK_SEQPACKET, fd1, fd2)
        made += fd1
        made += fd2
    }

    @Implementation
    fun close(fd: FileDescriptor) {
        if (made.remove(fd)) Unix.close(fd)
    }

    companion object {
        /** The descriptors made here and not yet closed. */
        private val made: MutableSet<FileDescriptor> = Collections.synchronizedSet(Collections.newSetFromMap(IdentityHashMap()))

        /** Takes [fd] out of this shadow's keeping: it is someone else's to close now. True if it was kept here. */
        fun handOn(fd: FileDescriptor): Boolean = made.remove(fd)
    }
}

/**
 * Robolectric's `ParcelFileDescriptor.dup` copies a descriptor's bytes into a temporary file; a
 * socket has none. This shadow (Robolectric's own otherwise) makes `dup` of a socket made by
 * [ShadowSocketPair] keep the socket itself: the descriptor passes to the new ParcelFileDescriptor,
 * and the original's later `Os.close` leaves it open, as closing the original after a real `dup`
 * would.
 */
@Implements(ParcelFileDescriptor::class)
class ShadowSocketParcelFileDescriptor : ShadowParcelFileDescriptor() {
    /** The socket this holds; null for one of Robolectric's file-backed descriptors. */
    private var socket: FileDescriptor? = null

    @Implementation
    override fun getFileDescriptor(): FileDescriptor = socket ?: super.getFileDescriptor()

    @Implementation
    override fun getFd(): Int = socket?.let { Unix.number(it) } ?: super.getFd()

    @Implementation
    override fun close() {
        val s = socket ?: return super.close()
        socket = null
        Unix.close(s)
    }

    companion object {
        private val fileDup by lazy {
            ShadowParcelFileDescriptor::class.java.getDeclaredMethod("dup", FileDescriptor::class.java)
                .apply { isAccessible = true }
        }

        // Named apart from Robolectric's own static `dup`, which it replaces.
        @JvmStatic
        @Implementation(methodName = "dup")
        fun dupSocket(fd: FileDescriptor): ParcelFileDescriptor {
            if (!ShadowSocketPair.handOn(fd)) return fileDup.invoke(null, fd) as ParcelFileDescriptor
            val pfd = ParcelFileDescriptor(fd)
            Shadow.extract<ShadowSocketParcelFileDescriptor>(pfd).socket = fd
            return pfd
        }
    }
}
