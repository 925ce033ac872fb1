/*
 * Declares an empty final class with no fields or methods.
 */
package com.raldevex.utils;

public final class HashGenerator {}
