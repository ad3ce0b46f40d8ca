/*
 * Declares one compile-time int constant, which the compiler inlines wherever it is used.
 */
package androidx.navigation;

public final class t {
    public static final int a = 2131231082;
}
