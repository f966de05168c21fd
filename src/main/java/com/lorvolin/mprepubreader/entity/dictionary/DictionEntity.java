package com.lorvolin.mprepubreader.entity.dictionary;

/**
 * A word or phrase looked up in the Chinese word dictionary; errorcode 0 means found.
 */
public class DictionEntity {
    private int errorcode;
    private String reason;
    private Explanation explanation;

    public int getErrorcode() { return errorcode; }
    public void setErrorcode(int errorcode) { this.errorcode = errorcode; }
    public void setReason(String reason) { this.reason = reason; }
    public Explanation getExplanation() { return explanation; }
    public void setExplanation(Explanation explanation) { this.explanation = explanation; }

    /** The entry: the words looked up and their explanation (HTML). */
    public class Explanation {
        private String words, content;

        public String getWords() { return words; }
        public void setWords(String words) { this.words = words; }
        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
    }
}
