package com.valtarex.mtp.core.module.appmanager;

/**
 * Class that represents the data of an appEntity.
 * 
 *
 */
public class AppEntity {
    private byte[] bytes;
    private String path;
    
    /**
     * Stores the given array and path as they are, without copying or checking for null.
     */
    public AppEntity(byte[] bytes, String path) {
        this.bytes = bytes;
        this.path = path;
    }

    public byte[] getBytes() {
        return bytes;
    }
    
    public String getPath() {
        return path;
    }
    
    
}
