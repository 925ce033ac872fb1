package com.raldevex.PointAndPlay.provider

import android.support.v4.content.FileProvider

/**
 * A subclass of FileProvider.
 */
class PnpFileProvider : FileProvider()
