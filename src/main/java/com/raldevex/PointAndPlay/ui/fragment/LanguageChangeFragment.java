package com.raldevex.PointAndPlay.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.raldevex.PointAndPlay.R;
import com.raldevex.PointAndPlay.event.AppEventBus;
import com.raldevex.atarspacekit.fragment.InteractiveFragment;
import com.raldevex.utils.LanguageUtil;

import java.util.Arrays;
import java.util.Locale;

import kotlin.Unit;

/**
 * Lists the languages the app has strings for. A pick is stored and applied, and the current
 * wizard screen is restarted in that language.
 */
public class LanguageChangeFragment extends InteractiveFragment {

    @Override
    protected int fragmentLayoutResourceId() {
        return R.layout.fragment_language_change;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        requireActivity().setTitle(getString(R.string.drawer_language));

        // Stored values use "xx_YY"; each is shown by its name in its own language.
        String[] languages = getResources().getStringArray(R.array.supported_languages);
        String[] names = new String[languages.length];
        for (int i = 0; i < languages.length; i++) {
            Locale locale = LanguageUtil.getLocaleFromString(languages[i]);
            names[i] = locale.getDisplayName(locale);
        }

        ListView listView = view.findViewById(R.id.languageListView);
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice, names));
        listView.setItemChecked(Arrays.asList(languages).indexOf(LanguageUtil.getApplicationLanguage(requireContext())), true);
        listView.setOnItemClickListener((parent, itemView, position, id) -> languageSelected(languages[position]));
    }

    private void languageSelected(String language) {
        LanguageUtil.setApplicationLanguage(requireContext(), language);
        // The application's resources give the wizard's texts, the activity's its own.
        LanguageUtil.applyApplicationLanguage(requireActivity());
        LanguageUtil.applyApplicationLanguage(requireContext().getApplicationContext());
        // WizardManager answers with a restart of the current wizard screen, done by that screen
        // when it resumes.
        AppEventBus.INSTANCE.getDidChangeLanguage().onNext(Unit.INSTANCE);
        requireActivity().finish();
    }
}
