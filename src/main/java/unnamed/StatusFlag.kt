package unnamed

/** One row of the diagnostics check tree: its name, whether it passed, and its child checks. */
class StatusFlag(val name: String, val children: ArrayList<StatusFlag>) {
    var passed = false
}
