/*
 * Turns word-timed lyrics text into a VerbatimLyricsImpl. Lines that start with a time tag each
 * become a sentence, a start time in milliseconds and a list of word spans, held in three parallel
 * lists at the same index. Other lines that fully match the key:value tag form update the ID tags.
 * After all lines are read, a plain sentence list with the offset added is built for the read-only
 * views.
 */
package cn.zenrevik.player.lyrics;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * LRCX 逐字歌词 -> VerbatimLyricsImpl。
 * 每句一行：[mm:ss.xxx] 后跟若干 "<开始,时长>字"，开始和时长是毫秒，开始相对本句时间；
 * [ti:][ar:][al:][by:][offset:] 等标签行交给 setIDTag（它不认识的如 [kuwo:] 被忽略）
 */
public final class VerbatimLyricsParserImpl implements ILyricsParser {
    private static final Pattern ID_TAG = Pattern.compile("\\[(\\w+):(.*)\\]");
    /**
     * Group 1 is the word's start, group 2 its duration, and group 3 its text up to the next '<'
     * or the end of the line.
     */
    private static final Pattern WORD = Pattern.compile("<(\\d+),(\\d+)>([^<]*)");

    @Override
    public ILyrics parseLyrics(String lyricsData) {
        if (TextUtils.isEmpty(lyricsData)) {
            return null;
        }
        VerbatimLyricsImpl lyrics = new VerbatimLyricsImpl();
        List<String> sentences = new ArrayList<>();
        List<Integer> times = new ArrayList<>();
        List<List<LyricsDefine.OneWord>> words = new ArrayList<>();
        for (String line : lyricsData.split("\r?\n")) {
            Matcher m = LrcHelper.TIME_TAG.matcher(line);
            if (!m.lookingAt()) {
                m = ID_TAG.matcher(line.trim());
                if (m.matches()) {
                    lyrics.setIDTag(m.group(1), m.group(2).trim());
                }
                continue;
            }
            StringBuilder text = new StringBuilder();
            List<LyricsDefine.OneWord> lineWords = new ArrayList<>();
            // The region starts after the time tag. Example: a tag followed by <0,300>ab<300,200>c
            // gives the text abc, with word 0 covering chars 0-2 at 0-300 ms and word 1 covering
            // chars 2-3 at 300-500 ms.
            Matcher w = WORD.matcher(line).region(m.end(), line.length());
            while (w.find()) {
                LyricsDefine.OneWord word = new LyricsDefine.OneWord();
                word.pos = lineWords.size();
                word.startPos = text.length();
                text.append(w.group(3));
                word.endPos = text.length();
                word.startTime = Integer.parseInt(w.group(1));
                word.endTime = word.startTime + Integer.parseInt(w.group(2));
                lineWords.add(word);
            }
            // A timed line with no word markers still adds an empty sentence and an empty word
            // list, which keeps the three lists aligned.
            sentences.add(text.toString());
            times.add((int) LrcHelper.toMillis(m));
            words.add(lineWords);
        }
        lyrics.setLyricsInfoList(sentences, times, words);

        // 各界面只读歌词行：句子和开始时间（含 [offset:]，与 getNowPlaying 一致）
        List<Lrc> lrcs = new ArrayList<>();
        // This runs after the loop, so an offset tag anywhere in the text is already applied. Word
        // times stay relative and are not shifted.
        for (int i = 0; i < sentences.size(); i++) {
            lrcs.add(new Lrc(times.get(i) + lyrics.getOffset(), sentences.get(i)));
        }
        lyrics.setNewTypeList(lrcs);
        return lyrics;
    }
}
