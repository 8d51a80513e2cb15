package id

/** The dialog whose fragment manager hosts the progress indicator of ProgressDialogObserver. */
typealias ProgressHostDialog = base.BaseDialogFragment
