package com.raldevex.atarspacekit.view

import android.content.Context
import android.graphics.Typeface
import android.support.annotation.ColorRes
import android.support.annotation.DimenRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.util.TypedValue

import com.raldevex.atarspacekit.R

/**
 * ATARTextView is a subclass of AppCompatTextView
 * that has a little more programmatic way of
 * setting up text and text attributes.
 */
class ATARTextView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {

    /**
     * Every instance starts with the regular font until setBoldFont is called.
     */
    init {
        setRegularFont()
    }

    /**
     * Sets the main variant of the font to the view.
     */
    fun setRegularFont() {
        // The asset file name comes from a string resource. createFromAsset throws if that asset
        // is missing.
        val assets = context.assets
        typeface = Typeface.createFromAsset(assets, context.resources.getString(R.string.main_font_regular))
    }

    /**
     * Sets the heavy weight variant of the main font to the view.
     */
    fun setBoldFont() {
        val assets = context.assets
        typeface = Typeface.createFromAsset(assets, context.resources.getString(R.string.main_font_bold))
    }

    /**
     * Sets text and text attributes.
     * @param textId identificator of text from resources
     * @param textSizeId dimension reference id
     * @param textColorId text color reference id
     */
    fun setText(@StringRes textId: Int, @DimenRes textSizeId: Int, @ColorRes textColorId: Int) {
        // Resolves the string in the view's context and then applies it like raw text.
        setText(context.getString(textId), textSizeId, textColorId)
    }

    /**
     * Sets text and text attributes.
     * @param text instance of raw string
     * @param textSizeId dimension reference id
     * @param textColorId text color reference id
     */
    fun setText(text: String?, @DimenRes textSizeId: Int, @ColorRes textColorId: Int) {
        // A null text clears the view, and the size and color are still applied afterwards.
        setText(text)
        setTextAttributes(textSizeId, textColorId)
    }

    /**
     * Sets the text attributes.
     * @param textSizeId dimension reference id
     * @param textColorId text color reference id
     */
    fun setTextAttributes(@DimenRes textSizeId: Int, @ColorRes textColorId: Int) {
        // These override any text color and size set in XML.
        setTextColor(ContextCompat.getColor(context, textColorId))
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(textSizeId))
    }

}
