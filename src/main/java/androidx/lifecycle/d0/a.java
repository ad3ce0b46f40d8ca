/*
 * Declares one compile-time int constant, which the compiler inlines wherever it is used.
 */
package androidx.lifecycle.d0;

public final class a {
    public static final int a = 2131231691;
}
