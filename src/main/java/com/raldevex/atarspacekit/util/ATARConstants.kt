/*
 * Declares an empty class with no members, state or behavior.
 */
package com.raldevex.atarspacekit.util

class ATARConstants
