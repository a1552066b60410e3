/*
 * Turns Chinese characters into toneless lowercase pinyin one char at a time and leaves other
 * characters as they are.
 */
package com.galsaza.utils.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** Chinese text in pinyin letters (pinyin4j), for sorting and index letters. */
public class PinyinConverter {
    /**
     * Shared by every call; the static block below sets it up before first use.
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        // Lowercase, no tone marks or numbers, and ü written as v, so 女 gives "nv".
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * text with each Chinese character replaced by its first reading, separator before each
     * reading but the first; other characters stay as they are ("月亮 Moon" gives "yueliang Moon").
     */
    public static String convert(String text, String separator) {
        StringBuilder sb = new StringBuilder();
        for (char ch : text.toCharArray()) {
            String[] readings;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(ch, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // The checked exception reports a bad FORMAT combination; it is rethrown unchecked
                // so callers need no try.
                throw new IllegalStateException(e);
            }
            // A character with no reading, such as a Latin letter or a digit, is copied as it is.
            if (readings == null || readings.length == 0) {
                sb.append(ch);
            } else {
                // The separator goes before a reading whenever anything precedes it, Latin text
                // too: "Moon月" with "-" gives "Moon-yue". A character with several readings takes
                // the first.
                sb.append(sb.length() > 0 ? separator : "").append(readings[0]);
            }
        }
        return sb.toString();
    }
}
