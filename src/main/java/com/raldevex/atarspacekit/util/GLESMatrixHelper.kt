/*
 * Reads vector components by index and wraps android.opengl.Matrix to multiply and rotate
 * column-major 4x4 matrices, each returning a new array.
 */
package com.raldevex.atarspacekit.util

import android.opengl.Matrix

val FloatArray.x: Float
    get() = this[0]

val FloatArray.y: Float
    get() = this[1]

val FloatArray.z: Float
    get() = this[2]

val FloatArray.w: Float
    get() = this[3]

/**
 * The left side must hold 16 floats. A 16-float right side gives a matrix product, and a 4-float
 * right side gives a transformed vector.
 */
operator fun FloatArray.times(right: FloatArray) : FloatArray {
    if (this.size != 16) throw RuntimeException("Cannot multiply matrices: wrong dimensions")
    return when (right.size) {
        16 -> multiplyMatrices4x4(this, right)
        4 -> multiplyMatrix4x4WithVector4(this, right)
        else -> throw RuntimeException("Cannot multiply matrices: wrong dimensions")
    }
}

fun multiplyMatrices4x4(left: FloatArray, right: FloatArray) : FloatArray {
    val resultMatrix = FloatArray(16)
    Matrix.multiplyMM(resultMatrix, 0, left, 0, right, 0)
    return resultMatrix;
}

fun multiplyMatrix4x4WithVector4(leftMatrix: FloatArray, rightVector: FloatArray) : FloatArray {
    val result = FloatArray(4)
    Matrix.multiplyMV(result, 0, leftMatrix, 0, rightVector, 0)
    return result
}

/**
 * Rotates by angle degrees about axis (x, y, z) into a new array, leaving the receiver unchanged.
 */
fun FloatArray.rotate(angle: Float, x: Float = 0f, y: Float = 0f, z: Float = 0f) : FloatArray {
    val result = FloatArray(16)
    Matrix.rotateM(result, 0, this, 0, angle, x, y, z)
    return result
}
