/*
 * Runs a set of Firebase integration checks and returns them as trees of CheckResult for display.
 * loadChecks first adds a project-id comparison and an analytics-manifest check. It then fetches a
 * JSON list of descriptors, parses each through SdkInspector.parseConfig, and turns each one into
 * a result subtree with runCheck, which probes classes, static fields and static methods by
 * reflection. The parsed descriptors are kept in checkItems, so later calls whose fetch returns
 * null rerun the last list. One shared instance comes from getInstance.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import app.sdk2.SdkInspector
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

class FirebaseDiagnostics(activity: FragmentActivity) {

    /**
     * Only the application context is kept, so the shared instance holds no reference to the
     * activity that created it.
     */
    private val appContext: Context = activity.applicationContext

    companion object {
        /**
         * The volatile field and the lock give double-checked creation. The activity argument is
         * used only on the first call, and later calls return the instance built from it.
         */
        @Volatile
        private var instance: FirebaseDiagnostics? = null
        private val lock = Any()
        fun getInstance(activity: FragmentActivity): FirebaseDiagnostics {
            return instance ?: synchronized(lock) {
                instance ?: FirebaseDiagnostics(activity).also {
                    instance = it
                }
            }
        }

        @JvmStatic
        fun copyToClipboard(diagnostics: FirebaseDiagnostics, context: Context, text: String, message: String) {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Copied Text", text)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }

        /**
         * Class.forName also initializes each class it loads, so static initializers run here. Any
         * exception counts as absent, and an empty array yields true.
         */
        private fun classesExist(names: Array<String>): Boolean {
            return names.all { name ->
                try {
                    Class.forName(name)
                    true
                } catch (e: Exception) {
                    false
                }
            }
        }
    }

    fun getAppContext(): Context {
        return appContext
    }

    /**
     * Stays null until a fetch returns data, and keeps the previous list when a later fetch
     * returns null.
     */
    private var checkItems: ArrayList<Descriptor>? = null

    /**
     * Play services' ads-identifier is looked up by reflection, like FirebaseApp below, so the
     * app needs no hard dependency on it. Null when it is absent or the lookup fails.
     */
    suspend fun fetchAdvertisingId(context: Context): String? = withContext(Dispatchers.IO) {
        try {
            val client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
            val info = client.getMethod("getAdvertisingIdInfo", Context::class.java).invoke(null, context)
            // If the info object is null, the safe calls make the result null.
            info?.javaClass?.getMethod("getId")?.invoke(info) as String?
        } catch (e: Exception) {
            SdkInspector.log("GetAdvertisingId err: ${e.message}")
            null
        }
    }

    /**
     * The check is named before any lookup. On any exception, passed is left as CheckResult sets
     * it.
     */
    suspend fun checkProjectId(): CheckResult {
        var result = CheckResult("Firebase Google Service", ArrayList())
        try {
            // The default FirebaseApp is obtained reflectively. Any failure here, such as no
            // initialized app, lands in the catch below.
            val app = FirebaseApp::class.java.getDeclaredMethod("getInstance").invoke(null)

            val options = app!!.javaClass.getDeclaredMethod("getOptions").invoke(app)
            val projectId = options!!.javaClass.getDeclaredMethod("getProjectId").invoke(options) as String
            SdkInspector.log("GetFirebaseOptions projectId: $projectId")
            val context = getAppContext()
            val gcpProjectId = withContext(Dispatchers.IO) {
                GcpProjectIdFetcher(context).fetch()
            }
            // For example, options id "demo-1" and fetched id "demo-1" pass. A null or different
            // fetched id fails.
            result.passed = (gcpProjectId == projectId)
        } catch (e: Exception) {
            SdkInspector.log("GetFirebaseOptions err: ${e.message}")
        }
        return result
    }

    /**
     * Results keep a fixed order: the project check, the analytics check, then one entry per
     * descriptor.
     */
    suspend fun loadChecks(): List<CheckResult> {
        val results = ArrayList<CheckResult>()
        results.add(checkProjectId())

        val disabledAnalytics = CheckResult("Firebase Disabled Tracking Screen", ArrayList())
        try {
            // A missing key defaults to true, so the check passes only when the manifest sets it
            // to false. Null metaData throws and is caught.
            val isDisabledAutoTrack = !getAppContext().applicationInfo.metaData.getBoolean(
                "google_analytics_automatic_screen_reporting_enabled",
                true
            )
            disabledAnalytics.passed = isDisabledAutoTrack
        } catch (e: Exception) {
            SdkInspector.log("GetFirebaseOptions err: ${e.message}")
        }

        results.add(disabledAnalytics)

        val requiredData = withContext(Dispatchers.IO) {
            RequiredDataFetcher().fetch()
        }
        if (requiredData != null) {
            // Malformed JSON throws here without a local catch, so the exception leaves
            // loadChecks.
            val jsonArray = JSONArray(requiredData)
            val len = jsonArray.length()
            val config = ArrayList<Descriptor>()
            for (i in 0 until len) {
                val jsonObject = jsonArray.getJSONObject(i)
                config.add(SdkInspector.parseConfig(jsonObject))
            }
            checkItems = config
        }
        // Run checks
        checkItems?.forEach { descriptor ->
            results.add(runCheck(descriptor))
        }
        return results
    }

    /**
     * A non-empty classes list takes precedence over the class-name groups. With neither set,
     * passed is not touched. Children are evaluated either way, and the parent's passed is not
     * derived from them.
     */
    private fun runCheck(descriptor: Descriptor): CheckResult {
        val result = CheckResult(descriptor.name, ArrayList())

        when {
            !descriptor.classes.isNullOrEmpty() -> {
                result.passed = descriptor.classes.all { checkClass(it) }
            }

            !descriptor.requiredClassNames.isNullOrEmpty() -> {
                result.passed = if (descriptor.excludedClassNames.isNullOrEmpty()) {
                    classesExist(descriptor.requiredClassNames)
                } else {
                    val requiredPresent = classesExist(descriptor.requiredClassNames)
                    val excludedPresent = classesExist(descriptor.excludedClassNames)
                    // Passes when the required group is fully present and the excluded group is
                    // not. For example, required present and excluded absent passes, while both
                    // present fails.
                    requiredPresent && !excludedPresent
                }
            }
        }

        // Process child nodes recursively, if any.
        descriptor.children?.forEach { child ->
            result.children.add(runCheck(child))
        }
        return result
    }

    /**
     * Only static members can be checked, since fields are read and methods invoked with a null
     * receiver. The first failing member returns false, and any reflection error also gives false.
     */
    private fun checkClass(descriptor: ClassDescriptor): Boolean {
        try {
            val clsName = descriptor.name
            val clsFields = descriptor.fields
            SdkInspector.log("IsClassesExistedFields: $clsName, ${clsFields?.joinToString()}")

            val cls = Class.forName(clsName)
            clsFields?.forEach { fieldInfo ->
                var fieldName: String
                var fieldType: String? = null
                // A field entry is either a bare name, which gets the non-null check, or a
                // (name, type) pair as parseConfig builds it.
                if (fieldInfo is String) {
                    fieldName = fieldInfo
                } else {
                    val pair = fieldInfo as? Pair<*, *>
                    fieldName = pair?.first as String
                    fieldType = pair?.second as? String
                }

                val field = cls.getDeclaredField(fieldName)
                field.isAccessible = true
                val fieldValue = field.get(null)
                SdkInspector.log("Field: $fieldName, Type: $fieldType, Value: $fieldValue")

                // For "bool", only Boolean true passes. For "int", a value equal to Int 0 fails.
                // For "string", null or empty fails. A missing or unknown type only requires a
                // non-null value.
                when (fieldType) {
                    "bool" -> if (fieldValue != true) return false
                    "int" -> if (fieldValue == 0) return false
                    "string" -> if (fieldValue == null || (fieldValue as String).isEmpty()) return false
                    else -> if (fieldValue == null) return false
                }
            }

            val clsMethods = descriptor.methods
            clsMethods?.forEach { methodInfo ->
                val methodName = methodInfo.name
                val hasContext = methodInfo.takesContext
                val returnsBoolean = methodInfo.returnsBoolean
                SdkInspector.log("IsClassesExistedMethods cls: $clsName, $methodName, $hasContext, $returnsBoolean")

                // The declared signature must match exactly: one Context parameter when
                // takesContext is set, none otherwise.
                val params = if (hasContext) arrayOf<Class<*>>(Context::class.java) else arrayOf<Class<*>>()
                val method = cls.getDeclaredMethod(methodName, *params)
                method.isAccessible = true

                SdkInspector.log("IsClassesExistedMethods method: $clsName, $methodName, $hasContext, $returnsBoolean")
                val methodParams = if (hasContext) arrayOf(getAppContext()) else arrayOf<Context>()

                SdkInspector.log("IsClassesExistedMethods args: $clsName, $methodName, $hasContext, $returnsBoolean")
                val result = method.invoke(null, *methodParams)
                SdkInspector.log("IsClassesExistedMethods result: $clsName, $methodName, $hasContext, $returnsBoolean , $result")
                // For example, a method returning "x" passes when returnsBoolean is false but
                // fails when it is true, since only Boolean true passes then.
                val methodResult = if (returnsBoolean) result == true else result != null

                SdkInspector.log("IsClassesExistedMethods Method Result: $methodResult")
                if (!methodResult) return false
            }
        } catch (e: Exception) {
            SdkInspector.log("IsClassesExistedMethods err: ${e.message}")
            return false
        }
        return true
    }
}
