/*
 * Hands back the given activity's own ViewModelStore on each invocation, acting as a
 * store-producer function.
 */
package network.cardinal.client

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class MainActivityViewModelStoreProducer(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
