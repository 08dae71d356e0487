/*
 * Appends one line of text to a file; the one-argument form writes to a fixed default path.
 */
package com.valtarex.taf.commons.insight.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class LogUtil {

    public static void outputTestLog(String logStr){
        outputTestLog(logStr,"D:\\test.log");
    }

    public static void outputTestLog(String logStr,String filePath){
        FileWriter fileWriter = null;
        try{
            File file = new File(filePath);
            // Append mode keeps earlier content, and each call opens, writes and closes the file
            // anew.
            fileWriter = new FileWriter(file,true);
            fileWriter.write(logStr + "\n");
            fileWriter.flush();

        }catch(IOException e){
            // I/O failures are printed and not rethrown, so callers see no error.
            e.printStackTrace();
        }finally {
            // The writer stays null if opening failed, so closing is tried only on a writer that
            // was opened.
            if(null!=fileWriter){
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
