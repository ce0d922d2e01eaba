package com.mirotra.customer.core.legal.models;

/**
 * The legal document or action a legal link of the order screen opens.
 */
public enum ActionTarget {
    PRIVACY_POLICY,
    TERMS_OF_USE,
    OFFER
}
