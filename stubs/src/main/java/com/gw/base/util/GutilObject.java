package com.gw.base.util;

import java.util.Objects;

/**
 * Stand-in for the gw base library's GutilObject: null-safe equality.
 */
public class GutilObject {

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
