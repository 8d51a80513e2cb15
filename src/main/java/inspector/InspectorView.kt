package inspector

import android.view.View

/** A view of the SDK inspector; root's context opens its links. */
class InspectorView(val root: View)
