/*
 * Finds the variant of a string resource for a numbered pattern by adding "_N" to the base
 * resource's entry name. It falls back to the base string when the pattern is not positive or no
 * variant exists. patternToInt returns the resource id and patternToString the text.
 */
package jp.ralnovio.abook.abv.ui.common.util;

import android.content.Context;

import jp.ralnovio.abook.abv.bl.common.log.Logger;

public class PatternStringUtil {

    public static  int patternToInt(Context context, int Id, int pattern) {
        int returnName = -1;
        String defName = context.getResources().getResourceEntryName(Id);
        try {
            // This log line resolves the variant's text before the branch. If the variant does not
            // exist, getString throws and the catch returns the base id.
            Logger.d("tetetet " + context.getResources().getString(context.getResources().getIdentifier(String.format(defName + "_%d", pattern), "string", context.getPackageName())));
            if (0 < pattern) {
                // With entry name title and pattern 2 this looks up title_2; getIdentifier returns
                // 0 when no such string exists.
                returnName = context.getResources().getIdentifier(String.format(defName + "_%d", pattern), "string", context.getPackageName());
            } else {
                returnName = context.getResources().getIdentifier(defName, "string", context.getPackageName());
            }
        } catch (Exception e) {
            returnName = context.getResources().getIdentifier(defName, "string", context.getPackageName());
        }
        return returnName;
    }



    public static  String  patternToString(Context context, int Id, int pattern) {

        String defName = "";
        try {
            defName = context.getResources().getResourceEntryName(Id);
            if (0 < pattern) {
                return context.getResources().getString(context.getResources().getIdentifier(String.format(defName + "_%d", pattern), "string", context.getPackageName()));
            } else {
                int defNameInt = context.getResources().getIdentifier(defName, "string", context.getPackageName());
                return context.getResources().getString(defNameInt);
            }
        } catch (Exception e) {
            Logger.e("getboolean", "notfound : " + e.getMessage());
            // A missing variant makes getString(0) throw, so the text falls back to the base entry
            // name's string.
            int defNameInt = context.getResources().getIdentifier(defName, "string", context.getPackageName());
            return context.getResources().getString(defNameInt);
        }
    }

}
