package com.raldevex.PointAndPlay.model

/**
 * A class to represent band data.
 */
class BandData
