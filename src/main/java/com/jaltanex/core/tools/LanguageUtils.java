/*
 * Keeps the app's chosen language and the list of supported languages in preferences, and applies
 * the choice as the Android resource locale. The short codes in LANGUAGE_CODES are used
 * throughout: setLanguage checks a code, stores it under "current_language", copies it into the
 * StorageUtils token and calls applyLocale, which converts it through toLocale. Arabic input "ar"
 * is stored as "ab", and toLocale turns "ab" back into the "ar" Locale. StorageUtils must already
 * hold a context before applyLocale or getLanguageCode runs.
 */
package com.jaltanex.core.tools;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LanguageUtils {
	/**
	 * Codes and names match by index, with 17 entries each, so a new language must go into both
	 * arrays at the same position. Membership in LANGUAGE_CODES is how setLanguage,
	 * saveSupportLanguages, getLanguageCode and toLocale accept a code.
	 */
	public static final String[] LANGUAGE_CODES      = {"cn",   "tw",   "en","ru",      "ja",  "es",      "de",     "fr",     "ab",     "ko",   "th",  	 "pt",     "pl",			  "sk",			  "tr",     "fa",     "it"};
	public static final String[] LANGUAGE_NAMES      = { "中文", "繁体",  "English", "Русский",   "日本語",   "Español", "Deutsch", "Français", "عربي", "한국어",  "ภาษาไทย", "Português", "w języku polskim", "slovenský jazyk", "Türk",	   "فارسی",   "Italic"};

	/**
	 * get current user language ISO 639-1 code
	 * @return	string like en,cn,tw,fr...
	 */
	public static String getCurrentLanguage(){
		String lang = PrefUtils.getString("current_language", "en");
		// A stored "ar" is mapped when it is read; the preference itself is not rewritten here.
		if ("ar".equals(lang)){
			lang = "ab";
		}
		return lang;
	}

	/**
	 * set current system language
	 * 
	 * @param lang	ISO 639-1 code
	 */
	public static void setLanguage(String lang){
		if ("ar".equals(lang))
			lang = "ab";
		String language = null;
		// Unknown codes fall back to "en". For example, setLanguage("ar") stores "ab" and applies
		// Locale "ar".
		for(String str : LANGUAGE_CODES){
			if (str.equals(lang)){
				language = lang;
				break;
			}
		}
		if (language == null)
			language = "en";
		
		StorageUtils.setToken(language);
		PrefUtils.putString("current_language", language);
		applyLocale(language);
	}

	/**
	 * save all languages which this app site supported
	 * <br>
	 * 
	 * @param languages		all languages ISO639-1 code
	 */
	public static void saveSupportLanguages(String... languages) {
		StringBuilder builder = new StringBuilder();
		List<String> langList = Arrays.asList(LANGUAGE_CODES);
		List<String> supportList = new ArrayList<>();
		// Each code is trimmed, mapped from "ar" to "ab" or to "en" if unlisted, and added once.
		// For example, ("fr", " ar", "xx", "fr") is saved as "fr:ab:en".
		for (String lang : languages) {
			lang = lang.trim();
			if ("ar".equals(lang))
				lang = "ab";
			if (!langList.contains(lang))
				lang = "en";
			if (!supportList.contains(lang)){
				supportList.add(lang);
			}
		}
		boolean newLang = false;
		for (String lang : supportList) {
			if (builder.length() == 0)
				builder.append(lang);
			else
				builder.append(":").append(lang);

			newLang = true;
		}

		// Called with no arguments, the stored list is left as it was.
		if (newLang) {
			PrefUtils.putString("support_lang", builder.toString());
		}
	}

	/**
	 * get all languages supported this app
	 * 
	 * @return
	 */
	public static List<String> getSupportLanguages() {
		List<String> languages = new ArrayList<String>();
		String saved = PrefUtils.getString("support_lang", null);
		String[] strings = saved != null ? saved.split(":") : null;
		if (strings != null) {
			for (int i = 0; i < strings.length; i++) {
				if (!strings[i].trim().isEmpty()){
					// A stored "ar" is replaced in the array and the whole array is saved again,
					// so the preference holds "ab" from then on.
					if (strings[i].equals("ar")){
						strings[i] = "ab";
						saveSupportLanguages(strings);
					}
					languages.add(strings[i]);
				}
			}
		}

		return languages;
	}

	/**
	 * set current system language
	 * 
	 * @param language
	 *            language code like en, cn, tw...
	 */
	public static void applyLocale(String language) {
		Locale toLocale = LanguageUtils.toLocale(language);
		if (toLocale != null) {
			Configuration configuration = StorageUtils.getContext().getResources().getConfiguration();
			// Equal locales skip updateConfiguration. The Configuration object returned by the
			// resources is modified directly.
			if (!toLocale.equals(configuration.locale)) {
				configuration.locale = toLocale;
				DisplayMetrics metrics = StorageUtils.getContext().getResources().getDisplayMetrics();
				StorageUtils.getContext().getResources().updateConfiguration(configuration, metrics);
			}
		}
	}

	/**
	 * get 2-byte language code for language value
	 * 
	 * @return language code
	 */
	public static String getLanguageCode() {
        Configuration sysConfig = StorageUtils.getContext().getResources().getConfiguration();
        String language = sysConfig.locale.getLanguage().toLowerCase();
        String country = sysConfig.locale.getCountry().toLowerCase();
        // For example, zh_CN gives "cn" while zh_TW or zh_HK give "tw". Languages missing from
        // LANGUAGE_CODES become "en".
        if (language.equals("zh")){
        	language = country.equals("cn") ? "cn" : "tw";
        } else if (language.equals("ar")){
        	language = "ab";
        }
        if (!Arrays.asList(LANGUAGE_CODES).contains(language)) {
            language = "en";
        }
		return language;
	}

	/**
	 * get language code with specifical langage
	 * 
	 * @param lang
	 *            language code: cn, tw, en, ja, de, fr, es... etc
	 * @return local
	 */
	public static Locale toLocale(String lang) {
		// Null and unlisted codes give English, "cn" and "tw" give the two Chinese locales, "ab"
		// gives Locale "ar", and any other listed code gives a Locale built from that code.
		return lang == null ? Locale.ENGLISH
				: lang.equals("cn") ? Locale.SIMPLIFIED_CHINESE : lang
						.equals("tw") ? Locale.TRADITIONAL_CHINESE : Arrays.asList(LANGUAGE_CODES).contains(lang) ? lang.equals("ab") ? new Locale("ar") : new Locale(lang)
								: Locale.ENGLISH;
	}
}
