// Stand-in for a Kotlin stdlib string function (obfuscated name kotlin.text.m_2; Java because only
// the stdlib may declare Kotlin code in the kotlin package): b trims the text.
package kotlin.text;

public final class m_2 {
    private m_2() {}

    public static String b(String text) {
        return text.trim();
    }
}
