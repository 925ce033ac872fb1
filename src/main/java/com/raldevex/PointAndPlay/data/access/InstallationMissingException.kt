/*
 * Thrown by installation writes when no installation has the given start time.
 */
package com.raldevex.PointAndPlay.data.access

class InstallationMissingException : RuntimeException()
