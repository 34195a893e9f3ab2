/*
 * Holds a lookup table from uppercase letters, digits and space to their International Morse code
 * strings of dots and dashes, filled in the constructor.
 */
package com.mivavio.fishinmobile.utils;

import java.util.HashMap;
import java.util.List;

public class MorseCode {
    /**
     * Integer codes naming signal elements and gap lengths.
     */
    public static final int DOT = 1;
    public static final int DASH = 2;
    public static final int GAP = 3;
    public static final int SHORT_GAP = 4;
    public static final int MEDIUM_GAP = 5;

    /**
     * Public map from a key to a list of integer codes; it starts empty, and the constructor fills
     * only Codelist.
     */
    public HashMap<String, List<Integer> > list = new HashMap<String, List<Integer> >();

    public HashMap<String,String> Codelist = new HashMap<String,String>();

    /**
     * Keys are single uppercase characters, so a lowercase or unlisted character gets null from
     * get; space maps to itself.
     */
    public MorseCode() {
        Codelist.put("A",".-");
        Codelist.put("B","-...");
        Codelist.put("C","-.-.");
        Codelist.put("D","-..");
        Codelist.put("E",".");
        Codelist.put("F","..-.");
        Codelist.put("G","--.");
        Codelist.put("H","....");
        Codelist.put("I","..");
        Codelist.put("J",".---");
        Codelist.put("K","-.-");
        Codelist.put("L",".-..");
        Codelist.put("M","--");
        Codelist.put("N","-.");
        Codelist.put("O","---");
        Codelist.put("P",".--.");
        Codelist.put("Q","--.-");
        Codelist.put("R",".-.");
        Codelist.put("S","...");
        Codelist.put("T","-");
        Codelist.put("U","..-");
        Codelist.put("V","...-");
        Codelist.put("W",".--");
        Codelist.put("X","-..-");
        Codelist.put("Y","-.--");
        Codelist.put("Z","--..");
        Codelist.put("1",".----");
        Codelist.put("2","..---");
        Codelist.put("3","...--");
        Codelist.put("4","....-");
        Codelist.put("5",".....");
        Codelist.put("6","-....");
        Codelist.put("7","--...");
        Codelist.put("8","---..");
        Codelist.put("9","----.");
        Codelist.put("0","-----");
        Codelist.put(" "," ");
    }
}
