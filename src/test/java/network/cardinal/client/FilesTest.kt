/*
 * Tests the Files screen by tapping through Phone and then checking Ada's files through her link.
 * onFiles() sets up Ada and Bea, clears the opened hook file and stores each given file with
 * put(). It then waits for Bea on the people list and opens Files from the overflow menu. read(),
 * names() and opened() let a test see the result. put() and read() move bytes through temporary
 * files in the cache folder, since Put and Save take local paths. NATIVE graphics mode lets the
 * thumbnail test compress a real PNG with Bitmap.
 */
package network.cardinal.client

import network.cardinal.standin.Phone
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import java.io.File
import network.cardinal.client.wire.Asks
import network.cardinal.client.wire.Ref
import network.cardinal.standin.ShadowLocalSocketImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Ada's files, on the Files screen as she reaches it from the people list: each thing she does there. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [ShadowLocalSocketImpl::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FilesTest {
    /** Ada, set up and knowing Bea, with [files] (path to text) in her files, on the Files screen. */
    private fun AppOnStandIn.onFiles(vararg files: Pair<String, String>, bytes: Map<String, ByteArray> = emptyMap()): Phone {
        setUp(ada, "Ada")
        meetBea()
        // Where a file is opened, its path is written, in place of handing it to another app.
        File(app.filesDir, "opened").writeText("")
        // Files go in the order given, so a path named twice is stored twice and gets a second
        // version.
        for ((path, text) in files) put(path, text.toByteArray())
        for ((path, b) in bytes) put(path, b)
        val phone = Phone(activity)
        // Once the people list holds Bea; the first start of the service can be slow.
        val until = System.currentTimeMillis() + 90_000
        // Polls 200 ms at a time for up to 90 seconds, keeping the UI running; the assertion then
        // fails with what is shown.
        while (activity.app.people.none { it.name == "Bea" } && System.currentTimeMillis() < until) phone.idle(200)
        assertTrue("shown: ${phone.shown()}", activity.app.people.any { it.name == "Bea" })
        phone.tap(app.getString(R.string.more_options))
        phone.tap(app.getString(R.string.files))
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Your Cardinal folder"))
        return phone
    }

    /** Puts [bytes] at [path] in Ada's files, as another of her devices would. */
    private fun AppOnStandIn.put(path: String, bytes: ByteArray) {
        // The part before the last slash is the folder, or "" for the top when there is no slash:
        // Trips/plan.txt gives Trips, notes.txt gives "".
        val folder = path.substringBeforeLast('/', "")
        // A failing Mkdir is ignored and Put still runs; with two files in one folder, the second
        // Mkdir names a folder already made.
        if (folder.isNotEmpty()) runCatching { ada.askNow(Asks.Mkdir(folder)) }
        // A fresh folder for each call, named by nanoTime, lets the local copy carry the file's
        // own name, which is the name the tests then find in Ada's files.
        val d = File(app.cacheDir, "test-${System.nanoTime()}").apply { mkdirs() }
        val f = File(d, path.substringAfterLast('/')).apply { writeBytes(bytes) }
        ada.askNow(Asks.Put(f.path, folder))
        // The temporary copy is removed once Put has returned.
        d.deleteRecursively()
    }

    /** What is at [path] in Ada's files. */
    private fun AppOnStandIn.read(path: String): String {
        val f = File(app.cacheDir, "read-${System.nanoTime()}")
        // Save writes the stored file to a local path, which is read and then deleted.
        ada.askNow(Asks.Save(path, f.path))
        return f.readText().also { f.delete() }
    }

    /**
     * An empty folder argument lists the top of Ada's files.
     */
    private fun AppOnStandIn.names(folder: String): List<String> = ada.askNow(Asks.Files(folder)).files.map { it.name }

    /** The file last opened in another app, once one is. */
    private fun AppOnStandIn.opened(phone: Phone): File? {
        val hook = File(app.filesDir, "opened")
        val until = System.currentTimeMillis() + 10_000
        // Empty hook text means nothing has been opened yet. This polls for up to 10 seconds, then
        // returns null if the hook is still empty, or else the file at the path written there.
        while (hook.readText().isEmpty() && System.currentTimeMillis() < until) phone.idle(100)
        return hook.readText().ifEmpty { null }?.let(::File)
    }

    /** Opens the menu of [name] and taps [item] in it. */
    private fun Phone.act(name: String, item: String) {
        // Each row's menu is labelled with the row's name, so only that row's menu opens.
        tap("More options for $name")
        tap(item)
    }

    @Test
    fun walksIntoAFolderAndBackUp() = AppOnStandIn().use { a ->
        val phone = a.onFiles("Trips/plan.txt" to "go north")
        assertTrue(phone.waitFor("Trips"))
        phone.tap("Trips")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("plan.txt"))
        // app.path holds the folder shown, relative to the top; after going back it is "" again.
        assertEquals("Trips", a.activity.app.path)
        // Back goes up a folder first, then out of the files.
        phone.back()
        assertTrue(phone.waitFor("Your Cardinal folder"))
        assertEquals("", a.activity.app.path)
        phone.back()
        assertEquals(Screen.People, a.activity.app.screen)
    }

    @Test
    fun opensAFileInAnotherApp() = AppOnStandIn().use { a ->
        val phone = a.onFiles("notes.txt" to "hello")
        assertTrue(phone.waitFor("notes.txt"))
        phone.tap("notes.txt")
        val opened = a.opened(phone)
        // The name and the text both come from the file written to the hook, so they show that the
        // right file was opened.
        assertEquals("notes.txt", opened?.name)
        assertEquals("hello", opened?.readText())
    }

    @Test
    fun savesACopyWhereThePersonChooses() = AppOnStandIn().use { a ->
        val phone = a.onFiles("notes.txt" to "hello")
        assertTrue(phone.waitFor("notes.txt"))
        phone.act("notes.txt", "Save a copy…")
        val asked = shadowOf(a.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, asked.intent.action)
        // The save dialog is asked to propose the file's own name.
        assertEquals("notes.txt", asked.intent.getStringExtra(Intent.EXTRA_TITLE))
        val chosen = File(a.app.cacheDir, "chosen.txt")
        // The picker's answer is a file: Uri in the cache folder, so the saved copy can be read
        // back directly.
        shadowOf(a.activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(chosen)))
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Saved notes.txt"))
        assertEquals("hello", chosen.readText())
    }

    @Test
    fun addsAFileFromAnotherApp() = AppOnStandIn().use { a ->
        val phone = a.onFiles()
        phone.tap(a.app.getString(R.string.more_options))
        phone.tap("Add files")
        val asked = shadowOf(a.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.action)
        val picked = File(a.app.cacheDir, "picked.txt").apply { writeText("from elsewhere") }
        shadowOf(a.activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Added 1 file"))
        // A file:// pick has no display name, so it is added as "file".
        assertTrue("shown: ${phone.shown()}", phone.waitFor("file"))
        // read goes through Save, so this checks the bytes that were stored, not what the screen
        // says.
        assertEquals("from elsewhere", a.read("file"))
    }

    @Test
    fun makesANewFolder() = AppOnStandIn().use { a ->
        val phone = a.onFiles()
        phone.tap(a.app.getString(R.string.more_options))
        phone.tap("New folder")
        // The folder is later found as Letters, so the spaces around the name must be trimmed.
        phone.type("Folder name", "  Letters ")
        phone.tap("Make")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Letters"))
        assertTrue(a.names("").contains("Letters"))
    }

    @Test
    fun aBlankFolderNameMakesNothing() = AppOnStandIn().use { a ->
        val phone = a.onFiles()
        phone.tap(a.app.getString(R.string.more_options))
        phone.tap("New folder")
        phone.type("Folder name", "   ")
        phone.tap("Make")
        // The idle gives any folder-making time to finish before the listing is read.
        phone.idle(1_000)
        // Only the two categories are there.
        assertEquals(listOf("People", "Groups"), a.names(""))
    }

    @Test
    fun renamesAFile() = AppOnStandIn().use { a ->
        val phone = a.onFiles("notes.txt" to "hello")
        assertTrue(phone.waitFor("notes.txt"))
        phone.act("notes.txt", "Rename")
        phone.type("New name", "letter.txt")
        phone.tap("Rename")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("letter.txt"))
        assertEquals("hello", a.read("letter.txt"))
        // The old name must be gone, so the rename is not a copy.
        assertFalse(a.names("").contains("notes.txt"))
    }

    @Test
    fun movesAFileIntoAFolder() = AppOnStandIn().use { a ->
        val phone = a.onFiles("notes.txt" to "hello", "Trips/plan.txt" to "go north")
        assertTrue(phone.waitFor("notes.txt"))
        phone.act("notes.txt", "Move to…")
        // Folders in the move dialog end with a slash.
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Trips/"))
        phone.tap("Trips/")
        phone.tap("Move here")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Moved notes.txt to Trips"))
        assertEquals(listOf("notes.txt", "plan.txt"), a.names("Trips"))
    }

    @Test
    fun deletesAFileAndBringsItBack() = AppOnStandIn().use { a ->
        val phone = a.onFiles("notes.txt" to "hello")
        assertTrue(phone.waitFor("notes.txt"))
        phone.act("notes.txt", "Delete")
        // The second Delete is the confirmation in the dialog that the menu item opens.
        phone.tap("Delete")
        val until = System.currentTimeMillis() + 10_000
        // Waits up to 10 seconds for the app's file list to drop notes.txt.
        while (a.activity.app.files.any { it.name == "notes.txt" } && System.currentTimeMillis() < until) phone.idle(100)
        assertFalse(a.activity.app.files.any { it.name == "notes.txt" })
        // Among the recently deleted, and restored from there.
        phone.tap(a.app.getString(R.string.more_options))
        phone.tap("Recently deleted")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Restore notes.txt"))
        phone.tap("Restore notes.txt")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Restored notes.txt in your files"))
        // Once the file is restored, the recently deleted list is empty.
        assertTrue(phone.waitFor("Nothing was deleted here"))
        phone.tap("Close")
        assertEquals("hello", a.read("notes.txt"))
    }

    @Test
    fun listsOpensAndRestoresVersions() = AppOnStandIn().use { a ->
        val phone = a.onFiles("notes.txt" to "first", "notes.txt" to "second")
        assertTrue(phone.waitFor("notes.txt"))
        phone.act("notes.txt", "Versions…")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Earlier"))
        assertTrue(phone.shown().contains("Now"))
        // The newest is listed first: the second Open is the earlier one, as it was.
        phone.tap("Open", nth = 1)
        assertEquals("first", a.opened(phone)?.readText())
        phone.tap("Restore this version")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Restored"))
        // The two puts made two versions and the restore adds a third, so History then lists
        // three.
        assertEquals("first", a.read("notes.txt"))
        // The one that was there is kept among the versions.
        assertEquals(3, a.ada.askNow(Asks.History("notes.txt")).versions.size)
        // Back closes the dialog first; the files stay.
        phone.back()
        // Both are checked at once: the dialog title is gone and the folder screen is still shown.
        assertTrue("shown: ${phone.shown()}", phone.shown().none { "Versions of" in it } && phone.shown().any { "Your Cardinal folder" in it })
    }

    @Test
    fun showsThumbnailsOfPictures() = AppOnStandIn().use { a ->
        val png = java.io.ByteArrayOutputStream().also { out ->
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, out)
        }.toByteArray()
        // The PNG comes from a 64 by 48 bitmap filled red; the thumbnail's description shows it
        // was listed as a picture.
        val phone = a.onFiles(bytes = mapOf("red.png" to png))
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Picture of red.png"))
    }

    @Test
    fun sharesAFileWithAPerson() = AppOnStandIn().use { a ->
        val phone = a.onFiles("notes.txt" to "hello")
        assertTrue(phone.waitFor("notes.txt"))
        phone.act("notes.txt", "Share with…")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Share notes.txt with"))
        phone.tap("Bea")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Shared with Bea"))
        // Bea finds it in the folder she shares with Ada.
        assertEquals(listOf("notes.txt"), a.beaLink.askNow(Asks.Files("People/Ada")).files.map { it.name })
    }

    @Test
    fun opensTheFolderSharedWithAPersonAndSavesFromIt() = AppOnStandIn().use { a ->
        val phone = a.onFiles()
        val d = File(a.app.cacheDir, "bea").apply { mkdirs() }
        // Bea stores map.txt at the top of her own files, from a temporary folder in the cache.
        a.beaLink.askNow(Asks.Put(File(d, "map.txt").apply { writeText("here") }.path, ""))
        // The first contact on Bea's side is taken as Ada.
        val ada = a.beaLink.askNow(Asks.Contacts()).contacts.first().identity
        // Sharing map.txt with Ada puts it in the folder Ada sees for Bea under People.
        a.beaLink.askNow(Asks.Share(Ref.Id(ada), listOf("map.txt"), ""))
        phone.tap("People")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("A folder for each person you know"))
        phone.tap("Bea")
        // The screen's title is the files_shared_with string with Bea's name filled in.
        assertTrue("shown: ${phone.shown()}", phone.waitFor(a.app.getString(R.string.files_shared_with, "Bea")))
        assertTrue(phone.waitFor("map.txt"))
        phone.act("map.txt", "Save to my files")
        assertTrue("shown: ${phone.shown()}", phone.waitFor("Saved to your files"))
        // Save to my files copies the file into Ada's top folder, where read finds it.
        assertEquals("here", a.read("map.txt"))
    }
}
