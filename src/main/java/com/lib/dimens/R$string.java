/*
 * Holds a single fixed integer constant, app_name, as a compile-time static field.
 */
package com.lib.dimens;

public final class R$string {
    public static final int app_name=0x7f120029;
}
