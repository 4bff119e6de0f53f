package network.cardinal.client

import java.io.IOException

/** Run one action, note any failure, then reload. */
internal class ActTask(val work: suspend () -> Unit, val model: AppModel) {
  suspend operator fun invoke() {
    try {
      work()
    } catch (e: ServiceError) {
      model.setNote(e.message)
    } catch (e: IOException) {
      model.setNote("Cardinal is not running")
    }
    // Reload follows success and both caught failures; other exceptions skip it.
    model.load()
  }
}
