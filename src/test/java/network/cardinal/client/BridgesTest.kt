package network.cardinal.client

import network.cardinal.standin.Phone
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.ParcelUuid
import android.os.Process
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.ByteBuffer
import network.cardinal.apps.IApplicationInterface
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Wire
import network.cardinal.standin.ShadowL2capAdapter
import network.cardinal.standin.ShadowLocalSocketImpl
import network.cardinal.standin.ShadowSocketPair
import network.cardinal.standin.ShadowSocketParcelFileDescriptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBinder

/**
 * What the app does around its service while it runs: it hands other apps a connection, carries out
 * Bluetooth for the service, and (in debuggable builds) runs the test programs staged for it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [ShadowLocalSocketImpl::class, ShadowSocketPair::class, ShadowL2capAdapter::class, ShadowSocketParcelFileDescriptor::class])
class BridgesTest {
    /** Waits up to twenty seconds for the service program to have said [line]; fails with what it said if not. */
    private fun AppOnStandIn.hears(line: String) {
        val until = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < until) {
            if (CardinalService.lastSaid(app).contains(line)) return
            Phone(activity).idle(100)
        }
        throw AssertionError("not said: $line\n${CardinalService.lastSaid(app)}")
    }

    /** Another app binds to Cardinal as the system would, and its connection answers a request. */
    @Test
    fun anotherAppsConnectionIsAnswered() = AppOnStandIn().use { a ->
        a.ada
        // The other app: one package on its own uid, signed by one certificate.
        val uid = Process.myUid() + 1
        val pm = shadowOf(a.app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = "org.example.other"
            applicationInfo = ApplicationInfo().apply { packageName = "org.example.other"; this.uid = uid }
            signingInfo = SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature(byteArrayOf(1, 2, 3)))) }
        })
        pm.setPackagesForUid(uid, "org.example.other")
        ShadowBinder.setCallingUid(uid)

        val intent = Intent(ApplicationBridge.ACTION).setPackage(a.app.packageName)
        val binder = Robolectric.buildService(ApplicationBridge::class.java, intent).create().get().onBind(intent)
        val cardinal = IApplicationInterface.Stub.asInterface(binder)
        cardinal.connect().use { connection ->
            FileOutputStream(connection.fileDescriptor).write(Wire.encode(Asks.Hello()))
            val buffer = ByteArray(262145)
            val n = FileInputStream(connection.fileDescriptor).read(buffer)
            assertEquals(3L, Wire.reply(Asks.Hello(), buffer.copyOf(n)).api)
        }
        a.hears("connection handed over for org.example.other ")

        // A bind for another action gets nothing to connect through.
        assertNull(Robolectric.buildService(ApplicationBridge::class.java).create().get().onBind(Intent("other")))
    }

    /**
     * With Bluetooth on and allowed, the bridge dials the service, which takes it, and tells it what
     * it can do; once Bluetooth is turned on, it listens, advertises, and dials the peer it sees.
     */
    @Test
    fun theServiceTakesTheBridge() = AppOnStandIn(before = { app ->
        shadowOf(app).grantPermissions(*bluetoothPermissions())
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setIsLeExtendedAdvertisingSupported(true)
        // A peer nearby advertising PSM 0x0081 and its key, as a scan finds it.
        val uuid = ParcelUuid(CARDINAL_UUID)
        val record = ScanRecord.parseFromBytes(byteArrayOf(17, 7) + uuidBytes(uuid) + byteArrayOf(22, 0x21) + uuidBytes(uuid) + byteArrayOf(0, 0x81.toByte(), 1, 2, 3))
        val peer = adapter.getRemoteDevice("0A:0B:0C:0D:0E:0F")
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(peer, record, -50, 0))
    }).use { a ->
        setUp(a.ada, "Ada")
        a.hears("bluetooth: bridge accepted, version 1")
        a.hears("bluetooth: state, extended true, nothing keeps it from working")

        // Ada turns Bluetooth on: the bridge listens, advertises where, and scans.
        val phone = a.onPart("Network", "Bluetooth")
        phone.tap("Always")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("On now: your devices and the people you trust are found when they are in range."))
        a.hears("bluetooth: listening on 128")
        val adapter = a.app.getSystemService(BluetoothManager::class.java)!!.adapter
        val advertised = shadowOf(adapter.bluetoothLeAdvertiser).lastAdvertisingData.serviceData[ParcelUuid(CARDINAL_UUID)]!!
        assertEquals(listOf<Byte>(0, 0x80.toByte()), advertised.take(2))
        // The peer the scan found is dialled.
        a.hears("bluetooth: seen 0A:0B:0C:0D:0E:0F")
        a.hears("bluetooth: channel with 0A:0B:0C:0D:0E:0F")

        // A peer connects: what each side writes reaches the other.
        val channel = shadowOf(ShadowL2capAdapter.last).deviceConnected(adapter.getRemoteDevice("0A:0B:0C:0D:0E:10"))
        assertEquals("Ada", shadowOf(channel).outputStreamSink.bufferedReader().readLine())
        shadowOf(channel).inputStreamFeeder.write("hello\n".toByteArray())
        a.hears("bluetooth: 0A:0B:0C:0D:0E:10 says hello")

        // Bluetooth goes off: the bridge says why it can't be used, and starts its session over.
        shadowOf(adapter).setEnabled(false)
        a.app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Bluetooth can't be used now. Bluetooth is off on this phone."))
        a.hears("bluetooth: bridge gone")

        // The bridge comes back, then is stopped: its session ends, and it does not dial again.
        fun said(line: String) = CardinalService.lastSaid(a.app).lines().count { it.contains(line) }
        soon { (said("bluetooth: bridge accepted") == 2).takeIf { it } }
        BluetoothBridge.running!!.stop()
        soon { (said("bluetooth: bridge gone") == 2).takeIf { it } }
        phone.idle(3_000)
        assertEquals(2, said("bluetooth: bridge accepted"))
    }

    /** A UUID as Bluetooth Low Energy sends it: least significant byte first. */
    private fun uuidBytes(uuid: ParcelUuid): ByteArray =
        ByteBuffer.allocate(16).putLong(uuid.uuid.mostSignificantBits).putLong(uuid.uuid.leastSignificantBits).array().reversedArray()

    /** A test program staged in a debuggable build runs, and its output file says what it did. */
    @Test
    fun aStagedTestProgramRuns() = AppOnStandIn(before = { app ->
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        File(app.filesDir, "test-program").writeText("libapp_hello.so\nfirst\n")
    }).use { a ->
        a.ada
        val out = File(a.app.filesDir, "test-program.out")
        val until = System.currentTimeMillis() + 30_000
        while (!(out.isFile && out.readText().contains("exit ")) && System.currentTimeMillis() < until) Thread.sleep(200)
        assertEquals("connected as test-program first\nhello: api 3\n\nexit 0\n", out.readText())
        assertFalse(File(a.app.filesDir, "test-program").exists())
    }
}
