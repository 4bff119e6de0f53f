package network.cardinal.client

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/** Settings › About: this app, and the service it talks to. */
@Composable
fun AboutPart(app: AppModel) {
    Text(stringResource(R.string.app_name))
    // Zero until the service has said hello.
    if (app.api > 0) Faint("Service API ${app.api}")
}
