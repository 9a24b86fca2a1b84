/*
 * Wraps the private SharedPreferences file bible_prefs with typed string accessors: the last-read
 * book id, chapter, chapter count and book name, plus an ad flag. Each setter applies its own
 * edit. Android keeps one shared instance per file name within a process, so a value set through
 * one Preferencemanager is visible at once through any other.
 */
package com.cyvelio.frenchbiblelite.misc;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferencemanager {
    private final SharedPreferences prefs;

    public Preferencemanager(Context context) {
        prefs = context.getSharedPreferences("bible_prefs", Context.MODE_PRIVATE);
    }

    private String get(String key, String def) { return prefs.getString(key, def); }

    /**
     * apply updates memory now and writes to disk in the background, with no result to check.
     */
    private void set(String key, String value) { prefs.edit().putString(key, value).apply(); }

    /**
     * Stays null until a chapter page has been saved.
     */
    public String getChapterId() { return get("chapterId", null); }

    public void setChapterId(String value) { set("chapterId", value); }

    public String getChapter() { return get("chapter", null); }

    public void setChapter(String value) { set("chapter", value); }

    public String getChapterCount() { return get("chapterCount", null); }

    public void setChapterCount(String value) { set("chapterCount", value); }

    public String getChapterName() { return get("chapterName", null); }

    public void setChapterName(String value) { set("chapterName", value); }

    /**
     * Defaults to "1" when never set. Tests set "0" to hide the banner.
     */
    public String getAdStatus() { return get("adStatus", "1"); }

    public void setAdStatus(String value) { set("adStatus", value); }
}
