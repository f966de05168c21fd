/*
 * Runnable that builds an IKAnalyzer on a worker thread and stores it in the service's mAnalyzer,
 * which is what makes splitText start returning tokens. It then runs the analyzer once over a
 * fixed sample string and prints the tokens. The stream and reader are closed even if tokenizing
 * fails.
 */
package com.lorvolin.mprepubreader.service;

import java.io.StringReader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.wltea.analyzer.lucene.IKAnalyzer;

final class InitAnalyzerTask implements Runnable {
    final BackUploadService service;

    InitAnalyzerTask(BackUploadService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        Analyzer mAnalyzer;
        mAnalyzer = new IKAnalyzer(true);
        // Assigned before the sample pass, so splitText can use the analyzer even if that pass
        // throws.
        service.mAnalyzer = mAnalyzer;

        TokenStream ts = null;
        String text = "init the dic libiary中文，初始化分词库";
        StringReader in = new StringReader(text);
        try {

            ts = service.mAnalyzer.tokenStream("", in);

            CharTermAttribute charTermAttribute = ts.addAttribute(CharTermAttribute.class);
            // Lucene 4 wants reset() before the first incrementToken.
            ts.reset();
            while (ts.incrementToken()) {
                System.out.print(charTermAttribute.toString());
            }
            ts.end();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ts != null) {
                try {
                    ts.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            in.close();
        }
    }
}
