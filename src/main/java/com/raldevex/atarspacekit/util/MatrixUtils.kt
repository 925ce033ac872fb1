/*
 * Small dense linear-algebra helpers on plain arrays, where a DoubleArray is a row vector and an
 * Array<DoubleArray> is a matrix stored as rows. The operator extensions give the infix forms that
 * the coordinate transforms use. A vector times a matrix is computed by copying the vector into a
 * 1×n matrix, running the general product and flattening the single-row result. The rotation
 * builders return 3×3 or 2×2 matrices for those products. Row lengths are read from row 0 and are
 * never checked against the other rows.
 */
package com.raldevex.atarspacekit.util

import kotlin.math.cos
import kotlin.math.sin

/**
 * Element-wise difference; arrays of different lengths throw from addRowVectors.
 */
operator fun DoubleArray.minus(other: DoubleArray): DoubleArray =
    addRowVectors(this, other, -1)

/**
 * Order matters: a * b is the product with a on the left, and the result is m×q for an m×n and n×q
 * pair.
 */
operator fun Array<DoubleArray>.times(other: Array<DoubleArray>): Array<DoubleArray> =
    multiplyMatrices(this, other)

/**
 * The vector multiplies from the left, so v * R for a rotation R turns v by the opposite angle to
 * R applied to a column vector.
 */
operator fun DoubleArray.times(matrix: Array<DoubleArray>): DoubleArray =
    multiplyRowVectorAndMatrix(this, matrix)

/**
 * Lets a scalar be written before a vector, as in distance * rowVectorOf(...).
 */
operator fun Double.times(rowVector: DoubleArray): DoubleArray =
    multiplyRowVectorAndScalar(rowVector, this)

/**
 * Component accessors by index 0, 1 and 2; a shorter array throws ArrayIndexOutOfBoundsException.
 */
val DoubleArray.x get() = this[0]
val DoubleArray.y get() = this[1]
val DoubleArray.z get() = this[2]

/**
 * Every entry starts at 0.0, which multiplyMatrices relies on when it accumulates with +=.
 */
fun createMatrix(rows: Int, columns: Int) = Array(rows) { DoubleArray(columns) }

/**
 * Accepts only a matrix that is empty, a single row or a single column; any other shape throws.
 */
fun Array<DoubleArray>.toRowVector(): DoubleArray {
    return when {
        this.isEmpty() -> rowVectorOf()
        // Returns the row array itself, not a copy, so writing to the result changes the matrix; a
        // 1×1 matrix also takes this branch.
        this.size == 1 -> this[0]
        // Single column: [[1], [2], [3]] becomes [1, 2, 3].
        this[0].size == 1 -> DoubleArray(this.size).also { array ->
            for (i in array.indices) {
                array[i] = this[i][0]
            }
        }
        else -> throw RuntimeException("Cannot convert matrix to array: wrong dimensions")
    }
}

/**
 * Copies the vector into a new 1×n matrix so that it can go through multiplyMatrices.
 */
private fun DoubleArray.asSingleRowMatrix(): Array<DoubleArray> =
    createMatrix(1, this.size).apply {
        for (i in this.indices) {
            for (j in this[0].indices) {
                this[i][j] = this@asSingleRowMatrix[j]
            }
        }
    }

/**
 * Returns first row vector plus [sign] times second row vector; throws if the dimensions differ
 */
private fun addRowVectors(first: DoubleArray, second: DoubleArray, sign: Int): DoubleArray {
    if (first.size != second.size) {
        throw RuntimeException("Cannot add row vectors: wrong dimensions")
    }
    return DoubleArray(first.size).also { result ->
        for (i in first.indices) {
            // With sign -1, [5, 3] and [1, 1] give [4, 2].
            result[i] = first[i] + sign * second[i]
        }
    }
}

fun multiplyRowVectorAndScalar(rowVector: DoubleArray, scalar: Double): DoubleArray {
    return DoubleArray(rowVector.size).also { result ->
        for (i in rowVector.indices) {
            result[i] = rowVector[i] * scalar
        }
    }
}

fun multiplyRowVectorAndMatrix(rowVector: DoubleArray, matrix: Array<DoubleArray>): DoubleArray {
    // Example: [1, 2] becomes a 1×2 matrix, times a 2×3 matrix gives a 1×3 matrix, and toRowVector
    // returns its single row. A vector length unequal to the matrix's row count throws.
    return rowVector.asSingleRowMatrix().times(matrix).toRowVector()
}

fun multiplyMatrices(first: Array<DoubleArray>, second: Array<DoubleArray>): Array<DoubleArray> {
    val m = first.size
    // Dimensions come from row 0, so an empty matrix throws an index exception before the
    // dimension check runs.
    val n = first[0].size
    val p = second.size
    val q = second[0].size

    if (n != p) {
        throw RuntimeException("Cannot multiply matrices: wrong dimensions")
    }
    val c = createMatrix(m, q)
    for (i in 0 until m) {
        for (j in 0 until q) {
            for (k in 0 until n) {
                // Dot product of row i of first with column j of second, summed into an entry that
                // starts at zero.
                c[i][j] += first[i][k] * second[k][j]
            }
        }
    }
    return c
}

/**
 * This is the rotation about x for column vectors; used with row vectors through
 * DoubleArray.times, it turns by the opposite angle.
 */
fun rotX(angleRad: Double): Array<DoubleArray> {
    val cos = cos(angleRad)
    val sin = sin(angleRad)

    return arrayOf(
        rowVectorOf(1.0, 0.0, 0.0),
        rowVectorOf(0.0, cos, -sin),
        rowVectorOf(0.0, sin, cos)
    )
}

fun rotY(angleRad: Double): Array<DoubleArray> {
    val cos = cos(angleRad)
    val sin = sin(angleRad)

    return arrayOf(
        rowVectorOf(cos, 0.0, sin),
        rowVectorOf(0.0, 1.0, 0.0),
        rowVectorOf(-sin, 0.0, cos)
    )
}

fun rotZ(angleRad: Double): Array<DoubleArray> {
    val cos = cos(angleRad)
    val sin = sin(angleRad)

    return arrayOf(
        rowVectorOf(cos, -sin, 0.0),
        rowVectorOf(sin, cos, 0.0),
        rowVectorOf(0.0, 0.0, 1.0)
    )
}

/**
 * Returns rotation matrix that yields counterclockwise rotation
 */
fun rot2d(angleRad: Double): Array<DoubleArray> {
    val cos = cos(angleRad)
    val sin = sin(angleRad)

    return arrayOf(
        rowVectorOf(cos, -sin),
        rowVectorOf(sin, cos)
    )
}

/**
 * Returns the vararg array as the vector, so rowVectorOf() gives an empty array.
 */
fun rowVectorOf(vararg elements: Double) = elements
