/*
 * Declares the TwoLineElementParser singleton, which has no members.
 */
package com.raldevex.atarspacekit.util

object TwoLineElementParser
