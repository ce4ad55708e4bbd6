/*
 * Holds one word's data as a Serializable bean whose fields all carry @Expose for Gson. The whole
 * object is stored as JSON in the wordbook table and passed between screens as an Intent extra.
 */
package com.tormevex.etool.wordbook;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A word of the word book or of an article's word list: meaning, spelling, voice and where it was met.
 * Special rows are labels, not words.
 */
public class WordBook implements Serializable {
    @Expose
    private String word;
    /**
     * Boxed, so it may be null; the detail screen builds a WordBook from a bare word without ever
     * setting it.
     */
    @Expose
    private Long newsId;
    @Expose
    private String means;
    @Expose
    private String spell;
    /**
     * When this is empty, the detail screen's read button asks a WordQuery holding only the word
     * for a URL instead.
     */
    @Expose
    private String speakResourceUrl;
    @Expose
    private String line;
    @Expose
    private String x;
    @Expose
    private String y;
    @Expose
    private boolean special;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public Long getNewsId() {
        return newsId;
    }

    public void setNewsId(Long newsId) {
        this.newsId = newsId;
    }

    public String getMeans() {
        return means;
    }

    public void setMeans(String means) {
        this.means = means;
    }

    public String getSpell() {
        return spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public String getSpeakResourceUrl() {
        return speakResourceUrl;
    }

    public void setSpeakResourceUrl(String speakResourceUrl) {
        this.speakResourceUrl = speakResourceUrl;
    }

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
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

    public boolean isSpecial() {
        return special;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }
}
