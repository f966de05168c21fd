package com.lorvolin.mprepubreader.entity.dictionary;

import java.util.ArrayList;

/**
 * An English word looked up in the iciba dictionary: its symbol sets (pronunciations) with their
 * parts of speech and meanings.
 */
public class IcibaEntity {
    private String name;
    private int CRI;
    private ArrayList<Symbol> symbols;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setCRI(int CRI) { this.CRI = CRI; }
    public ArrayList<Symbol> getSymbols() { return symbols; }
    public void setSymbols(ArrayList<Symbol> symbols) { this.symbols = symbols; }

    /** One pronunciation set: British (dj), American (kk) and other phonetics with their audio. */
    public class Symbol {
        private String dj, kk, op, djVoice, kkVoice, ttsVoice;
        private ArrayList<Part> parts;

        public void setDj(String dj) { this.dj = dj; }
        public String getKk() { return kk; }
        public void setKk(String kk) { this.kk = kk; }
        public void setOp(String op) { this.op = op; }
        public void setDjVoice(String djVoice) { this.djVoice = djVoice; }
        public void setKkVoice(String kkVoice) { this.kkVoice = kkVoice; }
        public void setTtsVoice(String ttsVoice) { this.ttsVoice = ttsVoice; }
        public ArrayList<Part> getParts() { return parts; }
        public void setParts(ArrayList<Part> parts) { this.parts = parts; }
    }

    /** One part of speech; toString is the line shown in the dictionary popup. */
    public class Part {
        private String pos;
        private ArrayList<String> means;

        public void setPos(String pos) { this.pos = pos; }
        public void setMeans(ArrayList<String> means) { this.means = means; }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(pos == null ? "" : pos);
            if (means != null) {
                for (int i = 0; i < means.size(); i++) {
                    sb.append(i == 0 ? " " : "; ").append(means.get(i));
                }
            }
            return sb.toString();
        }
    }
}
