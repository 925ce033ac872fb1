package com.raldevex.atarspacekit.view

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet

import com.raldevex.atarspacekit.R

/**
 * ATARButton is a subclass of AppCompatButton
 * that shows its text in the kit's main font.
 */
class ATARButton(context: Context, attrs: AttributeSet) : AppCompatButton(context, attrs) {

    /**
     * Every instance uses the regular font, as ATARTextView does.
     */
    init {
        typeface = Typeface.createFromAsset(context.assets, context.resources.getString(R.string.main_font_regular))
    }

}
