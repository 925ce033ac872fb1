/*
 * Declares a generic Supplier interface whose get returns one value of type T.
 */
package com.raldevex.utils;

public class FuncUtil {
    public interface Supplier<T> {
        T get();
    }
}
