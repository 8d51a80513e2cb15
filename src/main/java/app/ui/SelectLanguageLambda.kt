package app.ui

import androidx.lifecycle.Observer
import logging.Logger

/**
 * The language screen's ad callbacks, chosen by kind. Kind 2 receives AdManager's native ads by
 * placement; the ad networks here never fill, so it only records whether this screen's ad came.
 */
class SelectLanguageLambda(val fragment: SelectLanguageFragment, val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            2 -> Logger.log("select_language native ad ${(value as? Map<*, *>)?.containsKey("select_language") == true}")
        }
    }
}
