/*
 * Holds six Keplerian elements plus an epoch in milliseconds, each publicly readable but
 * assignable only inside the class.
 */
package com.raldevex.atarspacekit.model.orbit

class KeplerianOrbitalElements {

    var epochTimeMillis: Long = 0L
        private set

    var orbitalInclination = 0.0
        private set
    var eccentricity = 0.0
        private set
    var semiMajorAxis = 0.0
        private set
    var argumentOfPeriapsis = 0.0
        private set
    var longitudeOfTheAscendingNode = 0.0
        private set
    var meanAnomalyAtEpoch = 0.0
        private set
}
