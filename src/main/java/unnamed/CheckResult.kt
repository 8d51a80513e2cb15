package unnamed

/** One row of the diagnostics check tree: its name, whether it passed, and its child checks. */
class CheckResult(val name: String, val children: ArrayList<CheckResult>) {
    var passed = false
}
