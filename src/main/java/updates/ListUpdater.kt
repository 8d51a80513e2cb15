package updates

/** Takes a new list to show (TaskRunnable kind 1). */
fun interface ListUpdater {
    fun submit(list: List<*>)

    companion object {
        @JvmStatic
        fun applyList(updater: ListUpdater, list: List<*>) = updater.submit(list)
    }
}
