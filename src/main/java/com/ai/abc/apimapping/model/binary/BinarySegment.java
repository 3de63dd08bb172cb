/*
 * Adds a key name and a list of bit-level subdivisions to the position, size and conversion
 * settings inherited from BinaryValue.
 */
package com.ai.abc.apimapping.model.binary;

import java.util.ArrayList;
import java.util.List;

/**
 * 报文的段，size按字节计算
 */
public class BinarySegment extends BinaryValue {
    private String keyName;
    /**
     * Empty by default, so a segment without bit subdivisions yields an empty list rather than
     * null.
     */
    private List<BitSegment> bitSegments = new ArrayList<>();

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public List<BitSegment> getBitSegments() {
        return bitSegments;
    }

    public void setBitSegments(List<BitSegment> bitSegments) {
        this.bitSegments = bitSegments;
    }
}
