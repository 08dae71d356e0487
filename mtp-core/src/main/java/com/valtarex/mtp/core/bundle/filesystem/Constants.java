/*
 * Holds the path separator string shared by the bundle filesystem code; the private constructor
 * prevents instances.
 */
package com.valtarex.mtp.core.bundle.filesystem;

public final class Constants {
    
    public static final String SEPARATOR = "/";
    
    private Constants () {
        
    }
}
