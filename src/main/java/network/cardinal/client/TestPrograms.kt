package network.cardinal.client

import android.content.Context
import android.os.FileObserver
import java.io.File

// Run a program the shell stages, and put its output in one file, rewritten whole.
object TestPrograms {
    private const val ASKED = "test-program" // one line: the library to run; the lines after: its arguments
    private const val SAID = "test-program.out" // the run rewrites: the program's output, then `exit N`

    // A staged program is admitted only by a library name of this shape.
    private val NAME = Regex("^lib[a-z_]+\\.so$")

    private var watching: FileObserver? = null

    // Only debuggable builds watch, and only once; a file already staged runs at once.
    fun watch(context: Context) {
        val dev = (context.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0
        if (!dev || watching != null) return
        val dir = context.filesDir
        val app = context.applicationContext

        val observer = object : FileObserver(dir, CLOSE_WRITE or MOVED_TO) {
            override fun onEvent(event: Int, path: String?) {
                // Events for other files, such as this run's own output file, are ignored.
                if (path != ASKED) return
                run(app, File(dir, ASKED))
            }
        }

        observer.startWatching()
        watching = observer
        val asked = File(dir, ASKED)
        if (asked.exists()) run(app, asked) // a run asked before the watching began
    }

    // Run what an asking names; a name this will not run ends the run before anything does.
    private fun run(context: Context, asked: File) {
        // An asking that cannot be read stays in place and no output is written.
        val lines = runCatching { asked.readLines() }.getOrNull() ?: return
        // Deleted before it runs, so a repeated event or the startup check cannot run the same
        // asking twice.
        asked.delete()

        val name = lines.firstOrNull()?.trim().orEmpty()
        val out = File(context.filesDir, SAID)
        val lib = File(context.applicationInfo.nativeLibraryDir, name)

        // A name not admitted, the daemon itself, or a missing library is not run.
        if (!NAME.matches(name) || name == "libcardinald.so" || !lib.exists()) {
            // This replaces any earlier output, so the file only ever holds the latest run.
            out.writeText("no program $name\nexit 127\n")
            return
        }

        // The library is run with the remaining lines as its arguments.
        Thread {
            val process = ProcessBuilder(listOf(lib.path) + lines.drop(1))
                .redirectErrorStream(true) // one stream, read in the order written
                .redirectOutput(out)
            process.environment()["CARDINAL_APP_SOCKET"] = File(context.filesDir, "s-apps").path

            // 126 when the process cannot start or the wait is interrupted; otherwise the
            // program's own exit code.
            val code = runCatching { process.start().waitFor() }.getOrDefault(126)
            // Appended after the program's output, which replaced the file when the process
            // started.
            out.appendText("\nexit $code\n")
        }.start()
    }
}
