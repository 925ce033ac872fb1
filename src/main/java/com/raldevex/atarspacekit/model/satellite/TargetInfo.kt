/*
 * Base for sky targets: calculateSkyPosition wraps each subclass's calculateSkyPositionImpl with
 * an optional optimizer that decides whether the last result can be reused. The time defaults to
 * the system clock.
 */
package com.raldevex.atarspacekit.model.satellite

import com.raldevex.atarspacekit.model.AtarLocation
import com.raldevex.atarspacekit.model.orbit.HorizontalCoordinates

/**
 * Takes observer location and time and returns true when the cached position may be reused.
 */
private typealias RecalculationOptimizer = (AtarLocation, Long) -> Boolean

abstract class TargetInfo {
    var identifier: String = "unnamed"

    private var timeMillisSupplier: () -> Long = { System.currentTimeMillis() }


	var isTrailEnabled = false
		private set

	private var recalculationOptimizer: RecalculationOptimizer? = null
	private var lastKnownSkyPosition: HorizontalCoordinates? = null

	protected fun setRecalculationOptimizer(recalculationOptimizer: RecalculationOptimizer?) {
		this.recalculationOptimizer = recalculationOptimizer
	}

	@JvmOverloads
	fun calculateSkyPosition(observerLocation: AtarLocation, timeMillis: Long = timeMillisSupplier()): HorizontalCoordinates {
		// Without an optimizer this is false, so every call recomputes.
		val isOptimizedPositionValid = recalculationOptimizer?.invoke(observerLocation, timeMillis) ?: false
		var skyPosition: HorizontalCoordinates? = lastKnownSkyPosition
		// A true answer still recomputes when no position has been computed yet.
		if (!isOptimizedPositionValid || skyPosition == null) {
			skyPosition = calculateSkyPositionImpl(observerLocation, timeMillis)
			lastKnownSkyPosition = skyPosition
		}
		return skyPosition
	}


	protected abstract fun calculateSkyPositionImpl(deviceLocation: AtarLocation, timeMillis: Long): HorizontalCoordinates
}
