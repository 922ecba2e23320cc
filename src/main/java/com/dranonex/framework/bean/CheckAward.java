/*
 * Holds the award from flipping a card: a count and its unit, read from the JSON keys
 * cardShowCount and cardShowUnit.
 */
package com.dranonex.framework.bean;

import com.google.gson.Gson;

/**
 * 翻卡抽到的奖励：数量和单位，如7天
 */
public class CheckAward {
    private int cardShowCount;
    private String cardShowUnit;

    /**
     * Creates a new Gson on each call. Missing keys leave 0 and null, a null json gives null, and
     * malformed JSON throws Gson's JsonSyntaxException.
     */
    public static CheckAward parse(String json) {
        return new Gson().fromJson(json, CheckAward.class);
    }

    public int getCardShowCount() {
        return cardShowCount;
    }

    public void setCardShowCount(int cardShowCount) {
        this.cardShowCount = cardShowCount;
    }

    public String getCardShowUnit() {
        return cardShowUnit;
    }

    public void setCardShowUnit(String cardShowUnit) {
        this.cardShowUnit = cardShowUnit;
    }
}
