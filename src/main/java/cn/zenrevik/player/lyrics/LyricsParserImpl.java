/*
 * Turns LRC lyrics text into an ILyrics: parseLyrics hands the text's bytes to LrcHelper and
 * stores the parsed line list in a new LyricsImpl.
 */
package cn.zenrevik.player.lyrics;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.regex.Pattern;

public final class LyricsParserImpl implements ILyricsParser {
    private LyricsImpl lyrics = null;

    private List<String> lyricsList = null;
    private List<Integer> timeList = null;

    private List<TimeTagInfo> timeTagInfos = null;
    private String curLineTimeTag = null;
    private String curLineLyrics = null;

    /**
     * Matches a time tag with one or two digit minutes and seconds and an optional one to four
     * digit fraction, e.g. "[01:23.45]" gives groups "01", "23", "45", while "[1:05]" leaves the
     * third group null.
     */
    private Pattern mTimePattern = Pattern.compile("\\[(\\d{1,2}):(\\d{1,2})(?:\\.(\\d{1,4}))?\\]");
    private Pattern mIDPattern = Pattern.compile("\\[(ver|ti|ar|al|by):\\s*(\\S+(?:\\s+\\S+)*)\\s*\\]");

    /**
     * Null or empty text gives null; otherwise each call builds a new LyricsImpl, keeps it in the
     * lyrics field and returns it.
     */
    public ILyrics parseLyrics(String lyricsData) {
        if (TextUtils.isEmpty(lyricsData)) {
            return null;
        }

        ByteArrayInputStream inputStream = new ByteArrayInputStream(lyricsData.getBytes());
        lyrics = new LyricsImpl();
        List<Lrc> data = LrcHelper.parseInputStream(inputStream);
        lyrics.setNewTypeList(data);

        return lyrics;
    }


    /**
     * Sorts entries by time ascending; a null time makes compareTo throw NullPointerException.
     */
    private class TimeTagInfo implements Comparable<TimeTagInfo> {
        Integer time;
        String lyrics;

        @Override
        public int compareTo(TimeTagInfo o) {
            return this.time.compareTo(o.time);
        }
    }
}
