package com.beldalix.adapter;

/**
 * One recent recharge response: its date and message.
 */
public class Report {

    final String doc;
    final String pesan;

    public Report(String doc, String pesan) {
        this.doc = doc;
        this.pesan = pesan;
    }

    @Override
    public String toString() {
        return doc + "\n" + pesan;
    }
}
