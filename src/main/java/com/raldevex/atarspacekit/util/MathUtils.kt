package com.raldevex.atarspacekit.util

import kotlin.math.sqrt

object MathUtils {

    ////////////////////////////////////////////////////// power

    /**
     * @return norm of n dimensional [vector] (it's length)
     */
    @JvmStatic
    fun norm(vector: DoubleArray): Double {
        var sum = 0.0
        vector.forEach { sum += squared(it) }
        return sqrt(sum)
    }

    /**
     * @return norm of n dimensional [vector] (it's length)
     */
    @JvmStatic
    fun norm(vector: FloatArray): Double {
        var sum = 0.0
        vector.forEach { sum += squared(it.toDouble()) }
        return sqrt(sum)
    }

    /**
     * Normalizes [vector] in place.
     */
    @JvmStatic
    fun normalize(vector: FloatArray) {
        // A zero vector has norm 0, so every element becomes NaN.
        val norm = norm(vector).toFloat()
        for(i in vector.indices) {
            vector[i] /= norm
        }
    }

    /**
     * @return dot product of the given vectors
     */
    @JvmStatic
    fun dotProduct(first: FloatArray, second: FloatArray): Float {
        // second must hold at least as many elements as first; extra ones are ignored. Empty input
        // gives 0.
        return (0 until first.size).map {
            first[it]*second[it]
        }.sum()
    }

    /**
     * Useful for mapping [value] to it's normalized value from [from] to [to].
     * Values already in range of [from] and [to] are returned unchanged.
     *
     * For example: value is 5, start is 0 and end is 4 -> in this case during conversion 4 is subtracted from 5
     * and result is 1 which is normalized.
     *
     * Another example: value is -500, start is 0 and end is 360
     * In this case during conversion 720 is added to -500 which gives 220.
     */
    @JvmStatic
    fun normalizeAngle(value: Double, from: Double, to: Double) : Double {
        var newValue = value
        // Bounds are inclusive, so both from and to come back unchanged; e.g. 360 in 0..360 stays
        // 360.
        if (!MathUtils.inRange(newValue, from, to)) {
            val width = to - from
            val offsetValue: Double = newValue - from // make range start as 0 -> end
            // Kotlin's % keeps the dividend's sign, so width is added before the second %. For
            // -500 in 0..360: -500 % 360 = -140, plus 360 gives 220, and 220 % 360 = 220. Results
            // land in [from, to).
            newValue = (offsetValue % width + width) % width + from
        }
        return newValue
    }

    /**
     * shortcut for [normalizeAngle]
     * returns value mapped to range of [0, 2 * PI]
     */
    @JvmStatic
    fun normalizeTo2PI(value: Double): Double {
        return normalizeAngle(value, 0.0, 2 * Math.PI)
    }

    ////////////////////////////////////////////////////// basics

    @JvmStatic
    fun inRange(x: Double, from: Double, to: Double): Boolean {
        return x>=from && x<= to
    }

    @JvmStatic
    fun inRange(x: Int, from: Int, to: Int): Boolean {
        return x>=from && x<= to
    }

    @JvmStatic
    fun squared(value: Double): Double {
        return value*value
    }
}
