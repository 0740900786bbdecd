package com.lanririo.guimi.vo;

import java.io.Serializable;

/**
 * One comment label of a kind of DIDI order and how many times it was given.
 */
public class DIDICommnentInfo implements Serializable {
    public String labelContent;
    public int labelId;
    public int commentTotal;

    public DIDICommnentInfo(String labelContent, int labelId, int commentTotal) {
        this.labelContent = labelContent;
        this.labelId = labelId;
        this.commentTotal = commentTotal;
    }
}
