/*
 * Holds one lookup result: the errorcode and reason of the call, plus result, a list of Character
 * entries. reason has only a setter, so it can be stored but not read back through this class.
 */
package com.lorvolin.mprepubreader.entity.dictionary;

import java.util.ArrayList;

/**
 * A Chinese character looked up in the xinhua dictionary; errorcode 0 means found.
 */
public class XinhuaEntity {
    private int errorcode;
    private String reason;
    /**
     * Character here is the nested class below, not java.lang.Character. Inside this file the
     * simple name resolves to the member type.
     */
    private ArrayList<Character> result;

    public int getErrorcode() { return errorcode; }
    public void setErrorcode(int errorcode) { this.errorcode = errorcode; }
    public void setReason(String reason) { this.reason = reason; }
    public ArrayList<Character> getResult() { return result; }
    public void setResult(ArrayList<Character> result) { this.result = result; }

    /** One character entry: pinyin, reading, radical, stroke count, brief and detailed (HTML) text. */
    public class Character {
        /**
         * pronunciation, radical, details and strokes have setters only. Nothing in this class
         * reads them back.
         */
        private String word, pinyin, pronunciation, radical, brief, details;
        private int strokes;

        public String getWord() { return word; }
        public void setWord(String word) { this.word = word; }
        public String getPinyin() { return pinyin; }
        public void setPinyin(String pinyin) { this.pinyin = pinyin; }
        public void setPronunciation(String pronunciation) { this.pronunciation = pronunciation; }
        public void setRadical(String radical) { this.radical = radical; }
        public void setStrokes(int strokes) { this.strokes = strokes; }
        public String getBrief() { return brief; }
        public void setBrief(String brief) { this.brief = brief; }
        public void setDetails(String details) { this.details = details; }
    }
}
