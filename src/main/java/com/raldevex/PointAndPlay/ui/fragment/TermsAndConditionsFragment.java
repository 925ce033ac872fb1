/*
 * Shows a disclaimer HTML page from the app's assets in a WebView, choosing a language-specific
 * copy when one exists. onViewCreated calls init, which sets the activity title and loads the
 * page.
 */
package com.raldevex.PointAndPlay.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;

import com.raldevex.PointAndPlay.R;
import com.raldevex.atarspacekit.fragment.InteractiveFragment;
import com.raldevex.utils.LanguageUtil;

import java.io.IOException;

/**
 * Fragment to show some disclaimer
 */
public class TermsAndConditionsFragment extends InteractiveFragment {

    @Override
    protected int fragmentLayoutResourceId() {
        return R.layout.fragment_terms_and_conditions;
    }

    private WebView mWebViewContent;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init(view);
    }

    private void init(View view) {

        requireActivity().setTitle(getResources().getString(R.string.terms_and_conditions));

        mWebViewContent = view.findViewById(R.id.webViewContent);

        String language = LanguageUtil.getApplicationLanguage(getActivity());
        String[] tokens = language.split("_");
        String page = "disclaimerPP.html";
        // Inserts the language code before the extension: a language of "de_DE" gives tokens[0] =
        // "de" and the file name "disclaimerPPde.html".
        String fileName = page.replace(".html", (tokens.length > 0 ? tokens[0] : "") + ".html");
        boolean pageExists = false;

        try {
            // Lists only the root of the assets folder; an IOException leaves pageExists false, so
            // the default page is loaded instead.
            for (String asset : getActivity().getAssets().list("")) {
                if (asset.equals(fileName)) {
                    pageExists = true;
                    mWebViewContent.loadUrl("file:///android_asset/" + fileName);
                }
            }
        } catch (IOException ignored) {
        }

        // Fallback: for example, "en_US" with no disclaimerPPen.html asset loads
        // disclaimerPP.html.
        if (!pageExists) {
            mWebViewContent.loadUrl("file:///android_asset/" + page);
        }
    }
}
