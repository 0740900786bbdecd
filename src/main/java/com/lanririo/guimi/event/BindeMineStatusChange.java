package com.lanririo.guimi.event;

/**
 * Posted after the chain account was fetched again: whether a wallet address is bound.
 */
public class BindeMineStatusChange {
    public final boolean isBind;

    public BindeMineStatusChange(boolean isBind) {
        this.isBind = isBind;
    }
}
