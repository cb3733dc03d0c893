/*
 * Turns a count of seconds into minutes:seconds text with no zero padding, e.g. 125 gives "2:5"
 * and 45 gives "45".
 */
package com.torrilin.videonews.utils;

public class DurationFormat {
    public static String format(int second){
        String result ="";
        if(second>=60){
            result+=(second/60);
            result+=":";
        }
        result+=(second%60);
        return  result;
    }
}
