package com.tormevex.etool.listen;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.net.URLEncoder;

/**
 * A looked-up word: meaning, spelling, where it was tapped (x, y as fractions of the page) and its sentence.
 */
public class WordQuery implements Serializable {
    @Expose
    private String word;
    @Expose
    private String mean;
    @Expose
    private String spell;
    @Expose
    private String x;
    @Expose
    private String y;
    @Expose
    private String sentence;
    @Expose
    private long queryTime;

    /**
     * The dictionary voice of the word (same service the translate list speaks with).
     */
    public String getSpeakResourceUrl() {
        try {
            return "http://dict.youdao.com/dictvoice?audio=" + URLEncoder.encode(word, "utf-8") + "&type=2";
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True when the phrase holds this word.
     */
    public boolean matchPhrase(WordQuery phrase) {
        if (phrase == null || phrase.getWord() == null || word == null) {
            return false;
        }
        return phrase.getWord().toLowerCase().contains(word.toLowerCase());
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getMean() {
        return mean;
    }

    public void setMean(String mean) {
        this.mean = mean;
    }

    public String getSpell() {
        return spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public long getQueryTime() {
        return queryTime;
    }

    public void setQueryTime(long queryTime) {
        this.queryTime = queryTime;
    }
}
