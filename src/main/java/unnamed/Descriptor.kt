package unnamed

/**
 * One required-library check as SdkInspector.parseConfig reads it: classes that must all load
 * (requiredClassNames), an either-or group (excludedClassNames), classes whose static fields and
 * methods are probed, and nested checks.
 */
class Descriptor(
    val name: String,
    val requiredClassNames: Array<String>?,
    val excludedClassNames: Array<String>?,
    val classes: Array<ClassDescriptor>?,
    val children: Array<Descriptor>?,
)

/** fields holds plain names or (name, type) pairs. */
class ClassDescriptor(val name: String, val fields: Array<Any>?, val methods: Array<MethodDescriptor>?)

class MethodDescriptor(val name: String, val takesContext: Boolean, val returnsBoolean: Boolean)
