/*
 * Reads a whole text asset into one string using the platform default charset and returns null on
 * any failure.
 */
package com.uc108.mobile.library.mcagent;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Utils {
    public static String getFromAssets(Context context, String fileName){
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName) );
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            String Result = "";
            // readLine drops line breaks, so lines "a" and "b" become "ab".
            while((line = bufReader.readLine()) != null)
                Result += line;
            bufReader.close();
            return Result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
