/*
 * Copies every float the flow emits into the model's chatScale, so the latest value wins.
 */
package network.cardinal.client

import kotlinx.coroutines.flow.FlowCollector

private class ChatScaleCollector(val model: AppModel) : FlowCollector<Float> {
  override suspend fun emit(value: Float) { model.chatScale = value }
}
