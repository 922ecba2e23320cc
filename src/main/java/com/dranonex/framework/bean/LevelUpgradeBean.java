/*
 * Holds the grade and daily-rank changes that the page reports after a review, as nested types
 * that mirror the JSON shape. grade holds the scores, and card.demoDay holds the rank change. Any
 * missing object stays null, so callers must check getGrade and getCard before going deeper.
 */
package com.dranonex.framework.bean;

/**
 * 评审后页面给的等级和日榜变化（setAniQueue）
 */
public class LevelUpgradeBean {
    private Grade grade;
    private Card card;
    private boolean askSingTimes;

    public Grade getGrade() {
        return grade;
    }

    public Card getCard() {
        return card;
    }

    /**
     * Uses the get prefix rather than is, unlike CardInfoBean.isCoverBlur, so it stays a plain
     * getter name for a boolean.
     */
    public boolean getAskSingTimes() {
        return askSingTimes;
    }

    /**
     * Score numbers come as floats, and formatAddScore is a separate string field alongside the
     * numeric addScore.
     */
    public static class Grade {
        // 0普通 1鉴赏官 2官方鉴赏官
        private int auth;
        private int grade;
        private float score;
        private float totalScore;
        private float addScore;
        private String formatAddScore;

        public int getAuth() {
            return auth;
        }

        public int getGrade() {
            return grade;
        }

        public float getScore() {
            return score;
        }

        public float getTotalScore() {
            return totalScore;
        }

        public float getAddScore() {
            return addScore;
        }

        public String getFormatAddScore() {
            return formatAddScore;
        }
    }

    /**
     * Wraps only the daily-board rise info; a missing demoDay key leaves getDemoDay null.
     */
    public static class Card {
        private RiseInfo demoDay;

        public RiseInfo getDemoDay() {
            return demoDay;
        }
    }

    public static class RiseInfo {
        // 1普通 2前十 3前五 4第一
        private int flag;
        private String msg;
        // "new"、"-N"、"+N"
        private String rankChange;

        public int getFlag() {
            return flag;
        }

        public String getMsg() {
            return msg;
        }

        public String getRankChange() {
            return rankChange;
        }
    }
}
