/*
 * EditText that applies a typeface loaded from the asset path named by the main_font_regular
 * string when it is constructed. It offers setText overloads that set text, colour and size from
 * resource IDs in one call.
 */
package com.raldevex.PointAndPlay.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.raldevex.PointAndPlay.R;

public class SFEditText extends EditText {

    private Context m_context;

    public SFEditText(Context context) {
        super(context);

        m_context   = context;

        initialSetup();
    }

    public SFEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        m_context   = context;

        initialSetup();
    }

    private void initialSetup() {
        setCustomFont();
    }

    private void setCustomFont() {
        Typeface tf = Typeface.createFromAsset(m_context.getAssets(), m_context.getResources().getString(R.string.main_font_regular));
        setTypeface(tf);
    }

    public void setText(int label, int textSizeID, int colorID) {
        setText(m_context.getString(label), textSizeID, colorID);
    }

    public void setText(String label, int textSizeID, int colorID) {
        setText(label);
        setTextColor(ContextCompat.getColor(m_context, colorID));
        // getDimension already returns pixels, so the size is set in px to avoid scaling it a
        // second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, m_context.getResources().getDimension(textSizeID));
    }
}
