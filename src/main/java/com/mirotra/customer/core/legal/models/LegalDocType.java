package com.mirotra.customer.core.legal.models;

/**
 * The legal documents the app shows; path is the document's name on the server.
 */
public enum LegalDocType {
    TERMS("terms"),
    PRIVACY_POLICY("privacy"),
    OFFER("offer");

    public final String path;

    LegalDocType(String path) {
        this.path = path;
    }
}
