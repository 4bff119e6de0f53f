package network.cardinal.client

import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Binder
import android.os.IBinder
import android.os.ParcelFileDescriptor
import android.util.Log

import java.io.IOException

import network.cardinal.apps.IApplicationInterface

/**
 * Where an application on this phone comes to reach Cardinal's app bridge.
 *
 * The caller is identified by the signing certificates of its packages, and
 * [AppBridge.programName] turns those into the name handed over with the connection.
 */
class ApplicationBridge : Service() {
    private val binder = object : IApplicationInterface.Stub() {
        override fun connect(): ParcelFileDescriptor {
            // This is read inside the binder call, where it names the calling app. Several
            // packages can share one uid, and all of them go to programName.
            val uid = Binder.getCallingUid()
            val packages = packageManager.getPackagesForUid(uid)?.toList().orEmpty()
            val name = AppBridge.programName(packages) { signers(it) }
            return connection(name)
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        // Intents with any other action get no binder, so their bind does not connect.
        return if (intent?.action == ACTION) binder else null
    }

    private fun signers(pkg: String): List<ByteArray> {
        return try {
            val info = packageManager.getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES)
            val signing = info.signingInfo ?: return emptyList()
            signing.apkContentsSigners.map { it.toByteArray() }
        } catch (_: PackageManager.NameNotFoundException) {
            emptyList()
        }
    }

    private fun connection(name: String): ParcelFileDescriptor {
        val path = CardinalService.appBridgePath(this)
        var last: IOException? = null
        // Up to 20 tries, 500 ms apart, give Cardinal about ten seconds to come up. Because repeat
        // is inline, the return inside it leaves connection() itself.
        repeat(TRIES) { attempt ->
            try {
                return AppBridge.handOver(path, name)
            } catch (e: Malformed) {
                // Whatever is listening there is not Cardinal's bridge. Starting a
                // gateway would not change what it answers.
                Log.w(TAG, "the bridge answered something else: ${e.message}")
                error("Cardinal's service answered something else: ${e.message}")
            } catch (e: IOException) {
                last = e
                // A socket with nobody behind it: start Cardinal once, then wait.
                if (attempt == 0) startCardinal()
                Thread.sleep(WAIT_MS)
            }
        }
        Log.i(TAG, "no connection for $name: ${last?.message}")
        // This is reached only after every try failed with an IOException; the caller gets
        // NOT_RUNNING in an IllegalStateException.
        error(NOT_RUNNING)
    }

    private fun startCardinal() {
        try {
            startForegroundService(Intent(this, CardinalService::class.java))
        } catch (e: RuntimeException) {
            // Android may refuse to start the service from here.
            Log.i(TAG, "could not start Cardinal: ${e.message}")
        }
    }

    companion object {
        const val ACTION = "network.cardinal.apps.APPLICATION_INTERFACE"

        /**
         * Reported to the calling app when Cardinal is not running.
         */
        const val NOT_RUNNING = "Cardinal is not running on this phone: open it, and try again."

        private const val TAG = "CardinalApps"

        /** How long Cardinal gets to come up. */
        private const val TRIES = 20
        private const val WAIT_MS = 500L
    }
}
