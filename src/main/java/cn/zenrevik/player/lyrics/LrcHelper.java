/*
 * Reads LRC text as UTF-8 line by line, expands leading time tags into Lrc entries, remembers the
 * file's offset, and applies that offset to every entry once reading ends. It then sorts the
 * entries by time. toMillis turns one matched time tag into milliseconds.
 */
package cn.zenrevik.player.lyrics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * LRC 文本 -> 按时间排序的歌词行
 */
final class LrcHelper {
    // [mm:ss]、[mm:ss.x]、[mm:ss.xx]、[mm:ss.xxx]
    static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:\\.(\\d+))?\\]");
    /**
     * Matches only a whole line such as [offset:-300] or [offset: +250 ]; the number is added to
     * Lrc times as milliseconds.
     */
    private static final Pattern OFFSET_TAG = Pattern.compile("\\[offset:\\s*([+-]?\\d+)\\s*\\]");

    private LrcHelper() {
    }

    /**
     * 一行可有多个时间标签，每个标签得到一行歌词；同一时间的行保持文件中的先后（原文与翻译）。
     * [offset:] 加到每行时间上（正数推后，同 VerbatimLyricsImpl），其他标签行忽略
     */
    static List<Lrc> parseInputStream(InputStream inputStream) {
        List<Lrc> list = new ArrayList<>();
        long offset = 0;
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher m = OFFSET_TAG.matcher(line);
                if (m.matches()) {
                    // A later offset line replaces an earlier one, and because the offset is
                    // applied after reading, the last one wins for the whole file.
                    offset = Long.parseLong(m.group(1));
                    continue;
                }
                List<Long> times = new ArrayList<>();
                m = TIME_TAG.matcher(line);
                int end = 0;
                // region plus lookingAt reads tags only back to back from the start:
                // [00:01.00][00:05.00]Hi gives 1000 and 5000 with text Hi, and a tag after the
                // text stays in the text.
                while (m.region(end, line.length()).lookingAt()) {
                    times.add(toMillis(m));
                    end = m.end();
                }
                // A line with no leading time tag, such as [ar:x] or a blank line, leaves times
                // empty and adds nothing.
                String text = line.substring(end).trim();
                for (long time : times) {
                    list.add(new Lrc(time, text));
                }
            }
        } catch (IOException e) {
            // A read error keeps the lines parsed before it.
            e.printStackTrace();
        }
        // Applied after the loop so an offset line anywhere in the file shifts every line; a
        // negative offset can push times below zero, as 500 plus -800 gives -300.
        for (int i = 0; i < list.size(); i++) {
            list.set(i, new Lrc(list.get(i).getTime() + offset, list.get(i).getText()));
        }
        // Collections.sort is stable, which keeps lines with the same time in file order.
        Collections.sort(list, new Comparator<Lrc>() {
            @Override
            public int compare(Lrc a, Lrc b) {
                return Long.compare(a.getTime(), b.getTime());
            }
        });
        return list;
    }

    // 小数部分按位数计：.5 = 500ms，.05 = 50ms，.123 = 123ms
    static long toMillis(Matcher timeTag) {
        // Minutes and seconds are not range-checked: [02:03.5] gives 120000 + 3000 + 500 = 123500,
        // and [00:75] gives 75000.
        long ms = Long.parseLong(timeTag.group(1)) * 60000 + Long.parseLong(timeTag.group(2)) * 1000;
        if (timeTag.group(3) != null) {
            // A fraction longer than three digits is cut, so [00:01.1234] gives 1000 + 123 = 1123
            // ms.
            ms += Long.parseLong((timeTag.group(3) + "00").substring(0, 3));
        }
        return ms;
    }
}
