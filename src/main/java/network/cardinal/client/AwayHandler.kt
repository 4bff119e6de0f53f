/*
 * On true, resets awayFor and refused before reloading the model; on false, calls gone.
 */
package network.cardinal.client

internal class AwayHandler(val model: AppModel) {
  suspend operator fun invoke(away: Boolean) {
    if (away) {
      model.awayFor = 0
      model.refused = null
      model.load()
    } else {
      model.gone()
    }
  }
}
