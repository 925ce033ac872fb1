/*
 * Holds horizontal coordinates; reading them before assignment throws, since the property is
 * lateinit.
 */
package com.raldevex.atarspacekit.model

import com.raldevex.atarspacekit.model.orbit.HorizontalCoordinates

class EquatorialPath {
    lateinit var coordinates: List<HorizontalCoordinates>
        private set
}
