/*
 * Lets the user pick one of three app languages. init highlights the option that matches the app's
 * current locale, each tap updates both selectLocale and the highlight, and only the save button
 * applies the choice through LanguageUtils.
 */
package com.belvetec.ang;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.LanguageUtils;
import com.belvetec.ang.databinding.ActivityLanguageSettingBinding;

import java.util.Locale;

public class SetLanguageActivity extends BaseActivity<ActivityLanguageSettingBinding> {

    /**
     * Locale applied on save. It starts as the app's current locale and becomes one of the three
     * fixed locales once an option is tapped.
     */
    private Locale selectLocale;
    private Locale localeZh;
    private Locale localeEn;
    private Locale localeIn;

    public SetLanguageActivity() {
        localeZh = Locale.CHINESE;
        localeEn = Locale.ENGLISH;
        localeIn = new Locale("in", "ID");
    }

    @Override
    public void init() {
        binding.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        selectLocale = LanguageUtils.getAppContextLanguage();
        Log.e("sjy", selectLocale.getLanguage());
        // Checks run in this order using contains on the language code, so the first match decides
        // which option is highlighted.
        if (selectLocale.getLanguage().contains("zh")) {
            selectLan(binding.tvZh);
        } else if (selectLocale.getLanguage().contains("en")) {
            selectLan(binding.tvEn);
        } else if (selectLocale.getLanguage().contains("in")) {
            selectLan(binding.tvIn);
        } else {
            // Any other language falls back to Indonesian, and selectLocale is set as well, so
            // saving without a tap applies Indonesian rather than the unlisted locale.
            selectLan(binding.tvIn);
            selectLocale = localeIn;
        }

        binding.tvZh.setOnClickListener(view -> {
            selectLan(binding.tvZh);
            selectLocale = localeZh;
        });

        binding.tvIn.setOnClickListener(view -> {
            selectLan(binding.tvIn);
            selectLocale = localeIn;
        });

        binding.tvEn.setOnClickListener(view -> {
            selectLan(binding.tvEn);
            selectLocale = localeEn;
        });


        binding.tvSave.setOnClickListener(view -> LanguageUtils.applyLanguage(selectLocale, true));
    }


    /**
     * Resets all three options to the unselected colour and normal weight before styling the given
     * view, so only one option ever looks selected.
     */
    private void selectLan(TextView textView) {
        binding.tvZh.setTextColor(Color.parseColor("#343434"));
        binding.tvZh.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        binding.tvIn.setTextColor(Color.parseColor("#343434"));
        binding.tvIn.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        binding.tvEn.setTextColor(Color.parseColor("#343434"));
        binding.tvEn.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        textView.setTextColor(Color.parseColor("#1DDFD7"));
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_language_setting;
    }
}
