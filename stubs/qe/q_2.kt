// Stand-in for kotlin.reflect.KType (obfuscated name qe.q_2).
package qe

typealias q_2 = kotlin.reflect.KType
