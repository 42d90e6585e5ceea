/*
 * Expands spin text with one Random shared by all calls; each pass replaces the first group that
 * holds no other group, so nested groups resolve inside out.
 */
package com.welrilix.blu.helper;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /**
     * A group with no group inside it, e.g. "{a|b}".
     */
    private static final Pattern GROUP = Pattern.compile("\\{([^{}]*)\\}");
    private static final Random RANDOM = new Random();

    /**
     * Expands spin syntax: each {a|b|c} group becomes one of its choices, picked at random, inner
     * groups first, so "{a|{b|c}}" gives a, b or c. Text outside groups stays; null stays null.
     */
    public static String spin(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = GROUP.matcher(text);
        while (matcher.find()) {
            // The -1 limit keeps empty choices, so "{a|}" gives "a" or "".
            String[] choices = matcher.group(1).split("\\|", -1);
            text = text.substring(0, matcher.start()) + choices[RANDOM.nextInt(choices.length)] + text.substring(matcher.end());
            // A new matcher over the changed text is needed because the replacement shifts every
            // later position; each pass removes one group, so the loop ends.
            matcher = GROUP.matcher(text);
        }
        return text;
    }
}
