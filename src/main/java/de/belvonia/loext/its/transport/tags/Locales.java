/*
 * Holds a fixed table of locale entries and splits each entry on demand into a display name and a
 * language code, which share one tab-and-colon separated string. getNormalizedLocale takes the
 * code after the last space, getHumanReadableLocale takes the name before the first colon, and
 * getNormalizedLocales applies the first to every position. Slot 0 is a bare "*" that both getters
 * return unchanged. Positions in this array are shared with TagLocaleFilterList, which stores
 * selections as indices and writes them out by display name.
 */
package de.belvonia.loext.its.transport.tags;

public class Locales
{
	/**
	 * Each entry holds the human readable representation of the language and the country,<br>
	 * separated by a colon from the language code at the end of the entry.<br>
	 * Edit this list to change the offered languages.
	 */
	public static String[] locales;
	/**
	 * Positions matter because TagLocaleFilterList keeps selected slots as indices into this
	 * array. Inserting or moving an entry changes which locale a stored index names, and renaming
	 * one stops it matching attribute text written with the old name. For the two getters to split
	 * an entry, a name must hold no colon and a code must hold no space.
	 */
	static
	{
		locales = new String[]
		{
				"*",
				"Albanian (Albania)\t:  \tsq-AL",
				"Albanian\t:  \tsq",
				"Arabic (Algeria)\t:  \tar-DZ",
				"Arabic (Bahrain)\t:  \tar-BH",
				"Arabic (Egypt)\t:  \tar-EG",
				"Arabic (Iraq)\t:  \tar-IQ",
				"Arabic (Jordan)\t:  \tar-JO",
				"Arabic (Kuwait)\t:  \tar-KW",
				"Arabic (Lebanon)\t:  \tar-LB",
				"Arabic (Libya)\t:  \tar-LY",
				"Arabic (Morocco)\t:  \tar-MA",
				"Arabic (Oman)\t:  \tar-OM",
				"Arabic (Qatar)\t:  \tar-QA",
				"Arabic (Saudi Arabia)\t:  \tar-SA",
				"Arabic (Sudan)\t:  \tar-SD",
				"Arabic (Syria)\t:  \tar-SY",
				"Arabic (Tunisia)\t:  \tar-TN",
				"Arabic (United Arab Emirates)\t:  \tar-AE",
				"Arabic (Yemen)\t:  \tar-YE",
				"Arabic\t:  \tar",
				"Belarusian (Belarus)\t:  \tbe-BY",
				"Belarusian\t:  \tbe",
				"Bulgarian (Bulgaria)\t:  \tbg-BG",
				"Bulgarian\t:  \tbg",
				"Catalan (Spain)\t:  \tca-ES",
				"Catalan\t:  \tca",
				"Chinese (China)\t:  \tzh-CN",
				"Chinese (Hong Kong)\t:  \tzh-HK",
				"Chinese (Singapore)\t:  \tzh-SG",
				"Chinese (Taiwan)\t:  \tzh-TW",
				"Chinese\t:  \tzh",
				"Croatian (Croatia)\t:  \thr-HR",
				"Croatian\t:  \thr",
				"Czech (Czech Republic)\t:  \tcs-CZ",
				"Czech\t:  \tcs",
				"Danish (Denmark)\t:  \tda-DK",
				"Danish\t:  \tda",
				"Dutch (Belgium)\t:  \tnl-BE",
				"Dutch (Netherlands)\t:  \tnl-NL",
				"Dutch\t:  \tnl",
				"English (Australia)\t:  \ten-AU",
				"English (Canada)\t:  \ten-CA",
				"English (India)\t:  \ten-IN",
				"English (Ireland)\t:  \ten-IE",
				"English (Malta)\t:  \ten-MT",
				"English (New Zealand)\t:  \ten-NZ",
				"English (Philippines)\t:  \ten-PH",
				"English (Singapore)\t:  \ten-SG",
				"English (South Africa)\t:  \ten-ZA",
				"English (United Kingdom)\t:  \ten-GB",
				"English (United States)\t:  \ten-US",
				"English\t:  \ten",
				"Estonian (Estonia)\t:  \tet-EE",
				"Estonian\t:  \tet",
				"Finnish (Finland)\t:  \tfi-FI",
				"Finnish\t:  \tfi",
				"French (Belgium)\t:  \tfr-BE",
				"French (Canada)\t:  \tfr-CA",
				"French (France)\t:  \tfr-FR",
				"French (Luxembourg)\t:  \tfr-LU",
				"French (Switzerland)\t:  \tfr-CH",
				"French\t:  \tfr",
				"German (Austria)\t:  \tde-AT",
				"German (Germany)\t:  \tde-DE",
				"German (Luxembourg)\t:  \tde-LU",
				"German (Switzerland)\t:  \tde-CH",
				"German\t:  \tde",
				"Greek (Cyprus)\t:  \tel-CY",
				"Greek (Greece)\t:  \tel-GR",
				"Greek\t:  \tel",
				"Hebrew (Israel)\t:  \tiw-IL",
				"Hebrew\t:  \tiw",
				"Hindi (India)\t:  \thi-IN",
				"Hungarian (Hungary)\t:  \thu-HU",
				"Hungarian\t:  \thu",
				"Icelandic (Iceland)\t:  \tis-IS",
				"Icelandic\t:  \tis",
				"Indonesian (Indonesia)\t:  \tin-ID",
				"Indonesian\t:  \tin",
				"Irish (Ireland)\t:  \tga-IE",
				"Irish\t:  \tga",
				"Italian (Italy)\t:  \tit-IT",
				"Italian (Switzerland)\t:  \tit-CH",
				"Italian\t:  \tit",
				"Japanese (Japan)\t:  \tja-JP",
				"Japanese (Japan,JP)\t:  \tja-JP-JP",
				"Japanese\t:  \tja",
				"Korean (South Korea)\t:  \tko-KR",
				"Korean\t:  \tko",
				"Latvian (Latvia)\t:  \tlv-LV",
				"Latvian\t:  \tlv",
				"Lithuanian (Lithuania)\t:  \tlt-LT",
				"Lithuanian\t:  \tlt",
				"Macedonian (Macedonia)\t:  \tmk-MK",
				"Macedonian\t:  \tmk",
				"Malay (Malaysia)\t:  \tms-MY",
				"Malay\t:  \tms",
				"Maltese (Malta)\t:  \tmt-MT",
				"Maltese\t:  \tmt",
				"Norwegian (Norway)\t:  \tno-NO",
				"Norwegian (Norway,Nynorsk)\t:  \tno-NO-NY",
				"Norwegian\t:  \tno",
				"Polish (Poland)\t:  \tpl-PL",
				"Polish\t:  \tpl",
				"Portuguese (Brazil)\t:  \tpt-BR",
				"Portuguese (Portugal)\t:  \tpt-PT",
				"Portuguese\t:  \tpt",
				"Romanian (Romania)\t:  \tro-RO",
				"Romanian\t:  \tro",
				"Russian (Russia)\t:  \tru-RU",
				"Russian\t:  \tru",
				"Serbian (Bosnia and Herzegovina)\t:  \tsr-BA",
				"Serbian (Montenegro)\t:  \tsr-ME",
				"Serbian (Serbia and Montenegro)\t:  \tsr-CS",
				"Serbian (Serbia)\t:  \tsr-RS",
				"Serbian\t:  \tsr",
				"Slovak (Slovakia)\t:  \tsk-SK",
				"Slovak\t:  \tsk",
				"Slovenian (Slovenia)\t:  \tsl-SI",
				"Slovenian\t:  \tsl",
				"Spanish (Argentina)\t:  \tes-AR",
				"Spanish (Bolivia)\t:  \tes-BO",
				"Spanish (Chile)\t:  \tes-CL",
				"Spanish (Colombia)\t:  \tes-CO",
				"Spanish (Costa Rica)\t:  \tes-CR",
				"Spanish (Dominican Republic)\t:  \tes-DO",
				"Spanish (Ecuador)\t:  \tes-EC    ",
				"Spanish (El Salvador)\t:  \tes-SV",
				"Spanish (Guatemala)\t:  \tes-GT",
				"Spanish (Honduras)\t:  \tes-HN",
				"Spanish (Mexico)\t:  \tes-MX",
				"Spanish (Nicaragua)\t:  \tes-NI",
				"Spanish (Panama)\t:  \tes-PA",
				"Spanish (Paraguay)\t:  \tes-PY",
				"Spanish (Peru)\t:  \tes-PE",
				"Spanish (Puerto Rico)\t:  \tes-PR",
				"Spanish (Spain)\t:  \tes-ES",
				"Spanish (United States)\t:  \tes-US",
				"Spanish (Uruguay)\t:  \tes-UY",
				"Spanish (Venezuela)\t:  \tes-VE",
				"Spanish\t:  \tes",
				"Swedish (Sweden)\t:  \tsv-SE",
				"Swedish\t:  \tsv",
				"Thai (Thailand)\t:  \tth-TH",
				"Thai (Thailand,TH)\t:  \tth-TH-TH",
				"Thai\t:  \tth",
				"Turkish (Turkey)\t:  \ttr-TR",
				"Turkish\t:  \ttr",
				"Ukrainian (Ukraine)\t:  \tuk-UA",
				"Ukrainian\t:  \tuk",
				"Vietnamese (Vietnam)\t:  \tvi-VN",
				"Vietnamese\t:  \tvi" };
	}

	/**
	 * Takes the text after the last space, which the layout puts right before the tab and the
	 * code. For example, "Albanian (Albania)\t:  \tsq-AL" has its last space in ":  ", so
	 * substring gives " \tsq-AL" and trim leaves "sq-AL". A position outside the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getNormalizedLocale(int position)
	{
		// Trimming first drops trailing blanks, as in the Ecuador entry "es-EC    ". Without it
		// the last space found would be a trailing one, and that entry would yield an empty
		// string.
		String locale = locales[position].trim();
		int index = locale.lastIndexOf(" ");
		// An entry with no space, such as "*", is returned whole.
		return (index > -1) ? locale.substring(index).trim() : locale.trim();
	}

	/**
	 * Cuts at the first colon and trims, so "Arabic (Egypt)\t:  \tar-EG" gives "Arabic (Egypt)".
	 * With no colon, as for "*", the whole entry is returned trimmed. These names are what
	 * TagLocaleFilterList writes and matches.
	 */
	public static String getHumanReadableLocale(int position)
	{
		String locale = locales[position];
		int index = locale.indexOf(":");
		return (index > -1) ? locale.substring(0, index).trim() : locale.trim();
	}

	/**
	 * Builds a new array on each call, in the same order as locales, but each element holds the
	 * language code from getNormalizedLocale.
	 */
	public static String[] getNormalizedLocales()
	{
		// Slot i of the result is the code of locales[i], so an index chosen in the result is a
		// valid position for the other getters.
		String[] normalized = new String[locales.length];
		for (int i = 0; i < locales.length; i++)
		{
			normalized[i] = getNormalizedLocale(i);
		}
		return normalized;
	}
}
