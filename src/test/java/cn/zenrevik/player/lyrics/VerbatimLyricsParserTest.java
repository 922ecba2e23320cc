/*
 * Parses a two-line LRCX text with VerbatimLyricsParserImpl and checks the sentences, raw start
 * times, word positions and times, header tags, the line and percentage for a play time, and the
 * slice returned by getLyricByTime.
 */
package cn.zenrevik.player.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerbatimLyricsParserTest {

    private static List<String> lines(ILyrics lyrics) {
        List<String> out = new ArrayList<>();
        for (Lrc lrc : lyrics.getNewTypeList()) {
            out.add(lrc.getTime() + " " + lrc.getText());
        }
        return out;
    }

    /**
     * Each word is <start,duration> in ms from its line's start, so <500,500> gives startTime 500
     * and endTime 1000; offset 100 is kept separately.
     */
    private static final String LRCX = "[ti:歌]\n"
            + "[ar:人]\n"
            + "[kuwo:0]\n"
            + "[offset:100]\n"
            + "[00:01.000]<0,200>你<200,300>好\n"
            + "[00:03.000]<0,500>Hi <500,500>there\n";

    @Test
    public void lrcxWordsAreRelativeToTheLineAndLinesReachTheViews() {
        ILyrics lyrics = new VerbatimLyricsParserImpl().parseLyrics(LRCX);
        assertEquals(Arrays.asList("你好", "Hi there"), lyrics.getAllSentences());
        // Start times here are raw, without the offset, unlike getNewTypeList below.
        assertEquals(Arrays.asList(1000, 3000), lyrics.getSenStartTime());
        LyricsDefine.OneWord there = lyrics.getSenWordTime().get(1).get(1);
        assertEquals(Arrays.asList(1, 3, 8, 500, 1000),
                Arrays.asList(there.pos, there.startPos, there.endPos, there.startTime, there.endTime));
        assertEquals("歌", lyrics.getSongName());
        assertEquals("人", lyrics.getArtist());
        assertEquals(100, lyrics.getOffset());
        // the slip: views read only getNewTypeList()
        assertEquals(Arrays.asList("1100 你好", "3100 Hi there"), lines(lyrics));
    }

    @Test
    public void lrcxNowPlayingGivesLineAndWordPercentage() {
        ILyrics lyrics = new VerbatimLyricsParserImpl().parseLyrics(LRCX);
        LyricsDefine.LyricsPlayInfo info = new LyricsDefine.LyricsPlayInfo();

        assertFalse(lyrics.getNowPlaying(900, info));   // before the first line (offset 100)

        // 300 ms into line 0: word 1 (200..500) is a third sung -> (100 + 33) / 2 words
        assertTrue(lyrics.getNowPlaying(1400, info));
        assertEquals(0, info.lineIndex);
        assertEquals(67, info.percentage);

        // 250 ms into line 1: half of word 0 -> 50 / 2 words
        assertTrue(lyrics.getNowPlaying(3350, info));
        assertEquals(1, info.lineIndex);
        assertEquals(25, info.percentage);

        // back to the gap after line 0's last word
        assertTrue(lyrics.getNowPlaying(1700, info));
        // Past the last word, the line counts as fully sung.
        assertEquals(0, info.lineIndex);
        assertEquals(100, info.percentage);
    }

    @Test
    public void lyricByTimeReachesTheLastLine() {
        ILyrics lyrics = new VerbatimLyricsParserImpl().parseLyrics(LRCX);
        // 结束时间在最后一句开始之后：两句都在，时间从开始时间算起
        assertEquals(Arrays.asList("[0] 你好", "[1500] Hi there"), lyrics.getLyricByTime(1500, 5000));
    }
}
