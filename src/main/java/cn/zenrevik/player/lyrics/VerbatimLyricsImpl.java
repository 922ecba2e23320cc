/*
 * Holds one song's word-timed lyrics as parallel per-sentence lists: texts, start times, and word
 * lists whose times are relative to their sentence start. getNowPlayingExt maps a playback time to
 * a sentence and its progress, caching the hit sentence and its bounding start times so sequential
 * calls usually skip the scan; getNowPlaying then refines the progress word by word.
 * setLyricsInfoList installs the lists and resets that cache, and must precede timing queries.
 * getClipLyrics builds a separate instance whose long sentences are split to fit a pixel width.
 */
package cn.zenrevik.player.lyrics;

import android.graphics.Paint;
import android.text.TextUtils;

import cn.zenrevik.player.util.StringUtils;

import com.blankj.utilcode.util.SizeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 实现逐字词唱的接口
 */
public final class VerbatimLyricsImpl implements ILyrics{

	private String songName = null;
	private String album = null;
	private String artist = null;
	private String by = null;
	private long offset = 0;

	// 分句歌词列表
	private List<String> lyricsList = null;
	// 各句开始时间列表
	private List<Integer> timeList = null;
	// 逐字歌词的每个字需要用一个Word对象来存储，句子的所有字的Word对象形成一个List,所有句子的List形成这个整体的List
	private List<List<LyricsDefine.OneWord>> wordList = null;

	// 当前命中时间点的Index
	private int hitSentence = 0;
	/**
	 * Starts of hitSentence and of the sentence after it, bounding the window answered without a
	 * scan; Integer.MAX_VALUE means no such sentence.
	 */
	private Integer lastHitTime = Integer.MAX_VALUE;
	private Integer nextHitTime = Integer.MAX_VALUE;

	/**
	 * Cleared by createClipLyrics, so a clipped instance cannot be clipped again.
	 */
	private boolean isOriginalLyrics = true;

	// 各界面显示用的歌词行，由 VerbatimLyricsParserImpl 填
	private List<Lrc> lrcList = null;

	/**
	 * 获取所有的歌词数据
	 */
	@Override
	public List<String> getAllSentences() {
		return lyricsList;
	}

	@Override
	public List<Integer> getSenStartTime() {
		return timeList;
	}

	@Override
	public List<List<LyricsDefine.OneWord>> getSenWordTime() {
		return wordList;
	}

	/**
	 * 计算出当前应该显示的句子
	 *
	 * @param time
	 */
	@Override
	public boolean getNowPlaying(long time, LyricsDefine.LyricsPlayInfo playInfo) {
		if (!getNowPlayingExt(time, playInfo)) {
			return false;
		}

		// getNowPlayingExt shifted only its own copy of time, so offset is removed again, then
		// lastHitTime, because word times are relative to the sentence start.
		time -= offset;
		int wordListSize = wordList.size();
		if(playInfo.lineIndex >= wordListSize) {
			return true;
		}

		// 这里减时间
		time -= lastHitTime;
		List<LyricsDefine.OneWord> oneWordList = wordList.get(playInfo.lineIndex);
		// Progress is the whole words before the current one plus the current word's fraction,
		// over the word count: 4 words, halfway through pos 1 gives (100 + 50) / 4 + 0.5 = 38.
		// Zero-length words count as done, time before a word gives its pos share, and time past
		// all words gives 100.
		for (LyricsDefine.OneWord word : oneWordList) {
			// 获取当前的歌词的百分比
			if (time >= word.startTime) {
				if (time <= word.endTime) {
					if (word.endTime - word.startTime == 0) {
						playInfo.percentage = (int) ((word.pos + 1) * 100.0f / oneWordList.size() + 0.5f);
					} else {
						playInfo.percentage = (int) ((word.pos * 100 + (time - word.startTime) * 100.0f / (word.endTime - word.startTime)) / oneWordList
								.size() + 0.5f);
					}
					return true;
				}
			} else {
				playInfo.percentage = (int) ((word.pos * 100.0f) / oneWordList.size() + 0.5f);
				return true;
			}
		}
		playInfo.percentage = 100;
		return true;
	}

	@Override
	public String getSongName() {
		return songName;
	}

	@Override
	public String getAlbum() {
		return album;
	}

	@Override
	public String getArtist() {
		return artist;
	}

	@Override
	public String getBy() {
		return by;
	}

	@Override
	public void setOffset(long offset) {
		this.offset = offset;
	}

	@Override
	public long getOffset() {
		return offset;
	}

	@Override
	public LyricsDefine.LyricsType getType() {
		return LyricsDefine.LyricsType.LRCX;
	}

	/**
	 * 这个方法会根据时间算出当前的句子的Index和播放到这句的百分比
	 *
	 * @param time
	 * @param playInfo 这个参数运用到了引用，就是在方法内部改变了这个playInfo对象里的属性
	 * @return 返回true表示命中句子
	 */
	public boolean getNowPlayingExt(long time, LyricsDefine.LyricsPlayInfo playInfo) {
		time -= offset;

		if (null == playInfo) {
			return false;
		}
		// 如果时间小于0，直接无效
		if (time < 0) {
			playInfo.lineIndex = 0;
			playInfo.percentage = 0;
			return false;
		}

		// 如果当前句子没有唱到下句的开始时间，就不需要再循环判断
		if (time >= lastHitTime) {
			if (time < nextHitTime) {
				playInfo.lineIndex = hitSentence;
				if (nextHitTime - lastHitTime == 0) {
					playInfo.percentage = 100;
				} else {
					playInfo.percentage = (int) ((time - lastHitTime) * 100.0f / (nextHitTime - lastHitTime) + 0.5f);
				}
				return true;
			} else {
				hitSentence++;
			}
		} else {
			// An earlier time is a backward seek and restarts the scan at 0; already at 0 means
			// before the first sentence, so no hit. With no sentences both bounds are
			// Integer.MAX_VALUE, so any time below it returns here before timeList is read.
			if (hitSentence == 0) {
				playInfo.lineIndex = 0;
				playInfo.percentage = 0;
				return false;
			} else {
				hitSentence = 0;
			}
		}

		int size = timeList.size();
		// The hit is the sentence before the first one starting after time; i == 0 only arises
		// from a scan at 0 and primes the window without reporting a hit.
		for (int i = hitSentence; i < size; i++) {
			// 判断出现在唱到哪一句了
			nextHitTime = timeList.get(i);
			if (time < nextHitTime) {
				if (i == 0) {
					lastHitTime = nextHitTime;
					nextHitTime = getNextHitTime(i + 1);
					playInfo.lineIndex = hitSentence;
					playInfo.percentage = 100;
					return false;
				} else {
					hitSentence = i - 1;
					lastHitTime = timeList.get(hitSentence);
					playInfo.lineIndex = hitSentence;
					if (nextHitTime - lastHitTime == 0) {
						playInfo.percentage = 100;
					} else {
						playInfo.percentage = (int) ((time - lastHitTime) * 100.0f / (nextHitTime - lastHitTime) + 0.5f);
					}
					return true;
				}
			}
		}

		// At or past the last start the end is open at Integer.MAX_VALUE, so the percentage stays
		// near 0.
		hitSentence = size - 1;
		lastHitTime = timeList.get(hitSentence);
		nextHitTime = getNextHitTime(hitSentence + 1);
		playInfo.lineIndex = hitSentence;
		if (nextHitTime - lastHitTime == 0) {
			playInfo.percentage = 100;
		} else {
			playInfo.percentage = (int) ((time - lastHitTime) * 100.0f / (nextHitTime - lastHitTime) + 0.5f);
		}
		return true;
	}

	private Integer getNextHitTime(int sentence) {
		if (sentence < 0 || sentence >= timeList.size()) {
			return Integer.MAX_VALUE;
		} else {
			return timeList.get(sentence);
		}
	}

	/**
	 * 根据对应Tag设置基础内容
	 */
	void setIDTag(String tag, String val) {
		// Only ti, al, ar, by and offset are read; empty input is ignored and an unparsable offset
		// becomes 0.
		if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(val)) {
			return;
		}
		if (tag.equals("ti")) {
			songName = val;
		} else if (tag.equals("al")) {
			album = val;
		} else if (tag.equals("ar")) {
			artist = val;
		} else if (tag.equals("by")) {
			by = val;
		} else if (tag.equals("offset")) {
			try {
				offset = Long.valueOf(val);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				offset = 0;
			}
		}
	}

	/**
	 * 设置歌词信息
	 */
	public void setLyricsInfoList(List<String> lyricsInfoList, List<Integer> timeInfoList,
			List<List<LyricsDefine.OneWord>> wordInfoList) {
		// Lists are kept as given and the cache restarts at sentence 0; if any list is null, all
		// three are cleared.
		hitSentence = 0;
		if (null == lyricsInfoList || null == timeInfoList || null == wordInfoList) {
			lyricsList = null;
			timeList = null;
			wordList = null;
			lastHitTime = Integer.MAX_VALUE;
			nextHitTime = Integer.MAX_VALUE;
		}
		else {
			lyricsList = lyricsInfoList;
			timeList = timeInfoList;
			wordList = wordInfoList;
			if (timeInfoList.isEmpty()) {
				// 容错
				lastHitTime = Integer.MAX_VALUE;
				nextHitTime = Integer.MAX_VALUE;
			}
			else {
				lastHitTime = timeList.get(hitSentence);
				nextHitTime = getNextHitTime(hitSentence + 1);
			}
		}
	}

	/**
	 * 是否是原始歌词
	 * 原始歌词可以被切分多行
	 */
	@Override
	public boolean isOriginal() {
		return isOriginalLyrics;
	}

	/**
	 * 单行歌词折行
	 * 返回需要断行,如果到了末尾返回0
	 */
	public int breakLineLyrics(String lyrics, int startPostion, int availableWidth, Paint p) {
		// Returns how many characters from startPostion form the next line. Paint.breakText counts
		// what fits; if not everything fits, the end moves back past trailing letters so a letter
		// run is not cut: 11 left, 8 fit, indexes 7 and 6 letters and 5 not gives 6. Zero means
		// all fits, nothing fits, or only letters fit.
		if(lyrics == null || p == null) {
			return 0;
		}
		int len = lyrics.length();
		if(startPostion >= len) {
			return 0;
		}
		if(startPostion < 0)
			startPostion = 0;

		String leftLyrics = lyrics.substring(startPostion);
		int pos = p.breakText(leftLyrics, true, availableWidth, null);
		if(pos < leftLyrics.length() && pos > 0) { //last word is letter
			do {
				if(StringUtils.isLetter(leftLyrics.charAt(--pos)) == false) {
					return ++pos;   //前闭区间
				}
			} while(pos > 0);
		}
		return 0;
	}

	class BreakInfo {
		String text;
		int endPos;		//后开区间
		int startPos;	//前闭区间
		/**
		 * measuredWidth is a share of the sentence's character count, not a pixel width.
		 */
		float measuredWidth;
	}

	/**
	 * 按可用宽度把一句歌词拆分成多段，不需要拆分时返回null
	 */
	public List<BreakInfo> breakLineLyrics(String lyrics, int availableWidth, Paint p) {
		// Returns null when no break is found, so the sentence stays whole; otherwise one segment
		// follows each break plus the remainder: 20 characters broken after 12 give [0,12) at 0.6
		// and [12,20) at 0.4.
		int startPos = 0;
		List<BreakInfo> list = null;
		while(true) {
			int len = breakLineLyrics(lyrics, startPos, availableWidth, p);
			if(len == 0)  {
				if(startPos != 0) {
					BreakInfo br = new BreakInfo();
					br.text = lyrics.substring(startPos);
					br.measuredWidth = (lyrics.length() - startPos) * 1.f / lyrics.length();
					br.startPos = startPos;
					br.endPos = lyrics.length();
					list.add(br);
				}
				return list;
			}
			if(list == null) {
				list = new ArrayList<VerbatimLyricsImpl.BreakInfo>();
			}


			BreakInfo br = new BreakInfo();
			br.measuredWidth = len * 1.f / lyrics.length();
			int endPos = startPos + len;
			br.startPos = startPos;
			br.endPos = endPos;

			if(endPos == lyrics.length()) {
				br.text = lyrics.substring(startPos);
				list.add(br);
				return list;
			}
			br.text = lyrics.substring(startPos, endPos);
			list.add(br);

			if(endPos == 0) {
				break;
			}
			startPos = endPos;
		}
		return list;
	}

	/**
	 * 构建折行歌词数据
	 */
	public boolean createClipLyrics(VerbatimLyricsImpl lyricsImpl, int lyricWidthPixel) {
		if (null == lyricsImpl) {
			return false;
		}
		// lrcList is not copied, so a clip returns null from getNewTypeList until one is set.
		songName = lyricsImpl.getSongName();
		album = lyricsImpl.getAlbum();
		artist = lyricsImpl.getArtist();
		by = lyricsImpl.getBy();
		offset = lyricsImpl.getOffset();

		List<String> lyricsListT = lyricsImpl.getAllSentences();
		List<Integer> timeListT = lyricsImpl.getSenStartTime();
		List<List<LyricsDefine.OneWord>> wordListT = lyricsImpl.getSenWordTime();
		if (null == lyricsListT || null == timeListT || null == wordListT) {
			setLyricsInfoList(null, null, null);
			isOriginalLyrics = true;
			return true;
		}
		List<String> newLyricsList = new ArrayList<String>();
		List<Integer> newTimeList = new ArrayList<Integer>();
		List<List<LyricsDefine.OneWord>> newWordList = new ArrayList<List<LyricsDefine.OneWord>>();

		// Measured at textSize in pixels plus 2, which makes break points slightly earlier.
		Paint textPaint = new Paint();
		textPaint.setTextSize(SizeUtils.dp2px(LyricsMgrImpl.textSize)+ 2);
		// 最近取到的字，分割后下一段从这个字的时间开始
		LyricsDefine.OneWord preOneWord = null;
		for (int i = 0; i < lyricsListT.size(); i++) {
			String lyrics = lyricsListT.get(i);

			List<BreakInfo> splits = breakLineLyrics(lyrics, lyricWidthPixel, textPaint);
			if(splits == null) {//不需要分割
				newLyricsList.add(lyrics);
				newTimeList.add(timeListT.get(i));
				newWordList.add(wordListT.get(i));
				continue;
			}
			//分割歌词
			int preWordTime = 0;
			Integer startTime = timeListT.get(i);
			int nowHitTime = startTime;       //前一个分割字的时间
			List<LyricsDefine.OneWord> tempWord = wordListT.get(i);
			int wordIndex = 0;
			// A word joins the segment while its endPos is within the segment's endPos; the first
			// crossing word ends it and wordIndex marks it as the next segment's first word.
			// Copied words get pos and times relative to that first word, and the next segment
			// starts at sentence start plus its time: sentence at 30000, words at 0, 400, 900, a
			// break before the third gives 30900.
			for(BreakInfo breakInfo : splits) {
				//build word info.
				List<LyricsDefine.OneWord> list = new ArrayList<LyricsDefine.OneWord>();
				for(int t = wordIndex; t < tempWord.size(); ++t) {
					LyricsDefine.OneWord oneWord = tempWord.get(t);
					preOneWord = oneWord;
					if(breakInfo.endPos < oneWord.endPos) {
						wordIndex = t;
						break;
					}
					LyricsDefine.OneWord newOneWord = new LyricsDefine.OneWord();
					// Positions are copied unchanged, so they index the whole sentence, not the
					// segment text.
					newOneWord.startPos = oneWord.startPos;
					newOneWord.endPos = oneWord.endPos;

					newOneWord.pos = oneWord.pos - wordIndex;
					newOneWord.startTime = oneWord.startTime - preWordTime;
					newOneWord.endTime = oneWord.endTime - preWordTime;
					list.add(newOneWord);
				}
				newLyricsList.add(breakInfo.text);			//text
				newTimeList.add(nowHitTime);				//Time
				newWordList.add(list);						//word		
				if(preOneWord != null) {
					nowHitTime = startTime + preOneWord.startTime;
					preWordTime = preOneWord.startTime;
				}
			}
		}
		setLyricsInfoList(newLyricsList, newTimeList, newWordList);
		this.isOriginalLyrics = false;
		return true;
	}

	@Override
	public ILyrics getClipLyrics(int lyricsWidthPixel) {
		// Only an original with lyrics is clipped, into a new instance; this one is left
		// untouched.
		if (null == lyricsList || null == timeList || !isOriginalLyrics) {
			return null;
		}
		VerbatimLyricsImpl lyricsImpl = new VerbatimLyricsImpl();
		if (lyricsImpl.createClipLyrics(this, lyricsWidthPixel)) {
			return lyricsImpl;
		}
		return null;
	}

	@Override
	public List<String> getLyricByTime(long start, long end) {
		if(timeList == null || lyricsList == null)
			return null;
		// Takes sentences from the last one starting at or before start to the last one starting
		// at or before end, as "[t] text" with t relative to the first; later lines also subtract
		// how far start lies past it. Starts 0, 5000, 10000, 15000 with 6000 and 12000 give "[0]"
		// and "[4000]". Fewer than two sentences in range, or start before the first or at or
		// after the last start, give an empty list.
		List<String> list = new ArrayList<String>(5);
		int i;
		boolean startRecord = false;
		int startTT = -1;			//取歌词的开始时间歌词的index
		int endTT = -1;              //取歌词的结束时间歌词的index
		long startOffset = 0;		//如果时间不在精确时间点，算个offset
		for(i = 0; i < timeList.size(); ++i) {	//取歌词开始时间
			if(startRecord == false && timeList.get(i) > start) {
				startTT = i-1;
				startOffset = start - timeList.get(i > 1 ? startTT : 0);
				startRecord = true;
			} else if(timeList.get(i) > end) {
				endTT = i-1;
				break;
			}
		}
		if(endTT < 0)				//结束时间在最后一句之后
			endTT = timeList.size()-1;
		if(startTT < 0 || endTT <= startTT)
			return list;
		
		long firstTime = timeList.get(startTT);					//取第一句歌词起始时间
		for(i = startTT; i <= endTT; ++i) {
			if(startTT == i) {
				String text = "[" + String.valueOf(timeList.get(i)-firstTime) + "] " + lyricsList.get(i);
				list.add(text);
			} else {
				String text = "[" + String.valueOf(timeList.get(i)-firstTime-startOffset) + "] " + lyricsList.get(i);
				list.add(text);
			}
		}

		return list;
	}

	@Override
	public List<Lrc> getNewTypeList() {
		return lrcList;
	}

	@Override
	public void setNewTypeList(List<Lrc> lrcs) {
		lrcList = lrcs;
	}

}
