/*
 * Rewrites a Japanese search term for matching: it strips a trailing 都, 府 or 県, or swaps one kana
 * for the form used in the stored names, and it can also produce an alternate spelling with one
 * variant kanji swapped. convertSearchString tries its rules in a fixed order and applies only the
 * first that fits, so each call changes at most one spot. overlapWordString takes one string and
 * returns the original plus at most one variant, and the caller searches for both. Neither method
 * keeps state.
 */
package com.zenvazo.mountain_collector.util;

import java.util.regex.Pattern;

public class Search {
    public String convertSearchString(String setVal) {
        // ひらがなだけ判定. An empty string also returns here unchanged.
        if (setVal.matches("^[\\u3040-\\u309F]*$")) return setVal;
        int strLength = setVal.length();
        int pos = setVal.indexOf("都");
        // indexOf finds the first 都, so the suffix is cut only when that first one is also the
        // last character. "東京都" (pos 2, length 3) becomes "東京", while "京都府" (pos 1) passes here
        // and loses its 府 below.
        if (pos + 1 == strLength) {
            return setVal.substring(0, pos);
        }
        int pos1 = setVal.indexOf("府");
        if (pos1 + 1 == strLength) {
            return setVal.substring(0, pos1);
        }
        int pos2 = setVal.indexOf("県");
        if (pos2 + 1 == strLength) {
            return setVal.substring(0, pos2);
        }
        int pos3 = setVal.indexOf("が");
        // Requiring pos >= 1 leaves a leading character alone, and only the first occurrence is
        // replaced: "霞が関" (pos 1) becomes "霞ヶ関".
        if (pos3 >= 1) {
            String result = setVal.substring(0, pos3) + "ヶ";
            if (pos3 + 2 <= strLength) result += setVal.substring(pos3 + 1);
            return result;
        }
        int pos4 = setVal.indexOf("ガ");
        if (pos4 >= 1) {
            String result = setVal.substring(0, pos4) + "ヶ";
            if (pos4 + 2 <= strLength) result += setVal.substring(pos4 + 1);
            return result;
        }
        int pos5 = setVal.indexOf("ｶﾞ");
        if (pos5 >= 1) {
            String result = setVal.substring(0, pos5) + "ヶ";
            // The half-width form is two characters, a base plus a voiced mark, so both are
            // skipped when the tail is appended.
            if (pos5 + 2 <= strLength) result += setVal.substring(pos5 + 2);
            return result;
        }
        int pos6 = setVal.indexOf("ｹ");
        if (pos6 >= 1) {
            String result = setVal.substring(0, pos6) + "ヶ";
            if (pos6 + 2 <= strLength) result += setVal.substring(pos6 + 1);
            return result;
        }
        int pos7 = setVal.indexOf("の");
        if (pos7 >= 1) {
            String result = setVal.substring(0, pos7) + "ノ";
            if (pos7 + 2 <= strLength) result += setVal.substring(pos7 + 1);
            return result;
        }
        int pos8 = setVal.indexOf("つ");
        if (pos8 >= 1) {
            String result = setVal.substring(0, pos8) + "ツ";
            if (pos8 + 2 <= strLength) result += setVal.substring(pos8 + 1);
            return result;
        }
        int pos9 = setVal.indexOf("ッ");
        if (pos9 >= 1) {
            // 直前の文字がカタカナのときは空文字を返す
            if(!setVal.substring(pos9-1,pos9).matches("^[\\u30A0-\\u30FF]+$")) {
                String result = setVal.substring(0, pos9) + "ツ";
                if (pos9 + 2 <= strLength) result += setVal.substring(pos9 + 1);
                return result;
            } else return "";
        }
        return setVal;
    }
    public String[] overlapWordString(String searchValueEdit){
        // Slot 0 is always the input, and slot 1 stays null unless one of the pairs below matches.
        // Only the first matching pair in this order is swapped, so "龍ヶ岳" gives "竜ヶ岳" and its 岳 is
        // left as it is.
        String[] overlapWordString={searchValueEdit,null};
        if(searchValueEdit.contains("龍")){
            overlapWordString[1] = Pattern.compile("龍").matcher(searchValueEdit).replaceAll("竜");
        } else if(searchValueEdit.contains("竜")){
            overlapWordString[1] = Pattern.compile("竜").matcher(searchValueEdit).replaceAll("龍");
        } else if(searchValueEdit.contains("嶽")){
            overlapWordString[1] = Pattern.compile("嶽").matcher(searchValueEdit).replaceAll("岳");
        } else if(searchValueEdit.contains("岳")){
            overlapWordString[1] = Pattern.compile("岳").matcher(searchValueEdit).replaceAll("嶽");
        } else if(searchValueEdit.contains("峰")){
            overlapWordString[1] = Pattern.compile("峰").matcher(searchValueEdit).replaceAll("峯");
        } else if(searchValueEdit.contains("峯")){
            overlapWordString[1] = Pattern.compile("峯").matcher(searchValueEdit).replaceAll("峰");
        }
        return overlapWordString;
    }

}
