/*
 * Numbered display variants for the polarization inclinometer, with UNDEFINED as the unset choice.
 */
package com.raldevex.PointAndPlay.model;

public enum PolarizationInclinometerDisplayType
{
    UNDEFINED,
    ONE,
    TWO,
    THREE,
    FOUR,
    FIVE,
    SIX,
    SEVEN
}
