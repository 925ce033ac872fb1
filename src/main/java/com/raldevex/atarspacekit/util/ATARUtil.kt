package com.raldevex.atarspacekit.util

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object ATARUtil {

    /**
     * Takes a String representation of a number and returns a double.
     * If string cannot be represented as a double default value is returned.
     *
     * @param string - string representation of a number
     * @param defaultValue - value that is returned if given string cannot be represented as a double
     * @return parsed value or [defaultValue]
     */
    @JvmStatic
    fun numberFromString(string: String, defaultValue: Double): Double {
        // Accepts Kotlin number syntax such as "1e3"; any other text returns defaultValue.
        return string.toDoubleOrNull() ?: defaultValue
    }

    @JvmStatic
    fun stringFromNumber(number: Double, maximumFractionDigits: Int): String {
        // English symbols keep '.' on every device locale. The pattern has no grouping, so 12345.0
        // gives "12345.0".
        val formatter = DecimalFormat("0.00", DecimalFormatSymbols(Locale.ENGLISH).apply { decimalSeparator = '.' })
        formatter.roundingMode = RoundingMode.HALF_UP
        formatter.minimumFractionDigits = 1 //trailing zeros after the first fraction digit are skipped
        // This overrides the pattern's two fraction digits: 2.0 gives "2.0", and 3.14159 with 2
        // gives "3.14". A maximum below 1 also lowers the minimum.
        formatter.maximumFractionDigits = maximumFractionDigits
        return formatter.format(number)
    }

    @JvmStatic
    fun floatArrayFromDoubleArray(doubles: DoubleArray): FloatArray {
        val floats = FloatArray(doubles.size)
        // Each value is narrowed to Float, so only about seven significant digits survive.
        for (i in doubles.indices) floats[i] = doubles[i].toFloat()
        return floats;
    }

}
