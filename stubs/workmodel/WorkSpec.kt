// Stand-in name for WorkManager's WorkSpec: it is that class.
package workmodel

typealias WorkSpec = androidx.work.impl.model.WorkSpec
