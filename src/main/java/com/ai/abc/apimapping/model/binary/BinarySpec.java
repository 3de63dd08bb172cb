/*
 * Describes a message layout as plain bean properties: head text and length, an optional
 * fixed-length key name, the length of each segment's size tag, a tail, the text encoding and the
 * segment list. Nothing here validates the values, so keeping head consistent with headLength, or
 * keyNameLength with useKeyName, is up to whoever fills the spec.
 */
package com.ai.abc.apimapping.model.binary;

import java.util.ArrayList;
import java.util.List;

/**
 * 报文规格：头、键名、段长度标记、尾及各段的定义
 */
public class BinarySpec {
    private String name;
    private String description;
    private String head;
    /**
     * Int fields are 0 when never set, so an unset length reads as zero rather than as missing.
     */
    private int headLength;
    private boolean useKeyName;
    private int keyNameLength;
    private int lengthOfSegSizeTag;
    private String tail;
    /**
     * Null until set; unlike the segment list there is no default.
     */
    private BinaryType binaryType;
    /**
     * Starts empty and the getter returns the list itself, so segments can be appended in place;
     * BinaryValue ordering lets them be sorted by start position.
     */
    private List<BinarySegment> segments = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public int getHeadLength() {
        return headLength;
    }

    public void setHeadLength(int headLength) {
        this.headLength = headLength;
    }

    public boolean isUseKeyName() {
        return useKeyName;
    }

    public void setUseKeyName(boolean useKeyName) {
        this.useKeyName = useKeyName;
    }

    public int getKeyNameLength() {
        return keyNameLength;
    }

    public void setKeyNameLength(int keyNameLength) {
        this.keyNameLength = keyNameLength;
    }

    public int getLengthOfSegSizeTag() {
        return lengthOfSegSizeTag;
    }

    public void setLengthOfSegSizeTag(int lengthOfSegSizeTag) {
        this.lengthOfSegSizeTag = lengthOfSegSizeTag;
    }

    public String getTail() {
        return tail;
    }

    public void setTail(String tail) {
        this.tail = tail;
    }

    public BinaryType getBinaryType() {
        return binaryType;
    }

    public void setBinaryType(BinaryType binaryType) {
        this.binaryType = binaryType;
    }

    public List<BinarySegment> getSegments() {
        return segments;
    }

    public void setSegments(List<BinarySegment> segments) {
        this.segments = segments;
    }
}
