/*
 * Converts a search string into a digit string using the telephone keypad letter groups, so typed
 * letters can be matched against digit input. Each character is tested against one branch per
 * digit in turn, and the flag decides whether the character after each match is skipped.
 */
package com.lantevel.kuaixiu.utils.pinyin;

public class ToNum {

    /**
     * Upper- and lower-case letters map alike and digits 0-9 map to themselves. Any other
     * character adds nothing and never triggers a skip. Empty input gives an empty string, and
     * search must not be null.
     */
    public static String getNum(String search,boolean status) {
        String num="";
        for (int i = 0; i < search.length(); i++) {
            String sstr = search.charAt(i)+"";
            if (sstr.equals("1")) {
                num +="1";
                // With status true the index also jumps past the following character. For "abcd"
                // this gives 'a'→2, skips 'b', gives 'c'→2, skips 'd', and returns "22"; with
                // status false the result is "2223".
                if(status){
                    i++;
                }
            }else
            if (sstr.equals("A") || sstr.equals("B") || sstr.equals("C") ||sstr.equals("2")|| sstr.equals("a")|| sstr.equals("b")|| sstr.equals("c")) {
                num +="2";
                if(status){
                    i++;
                }
            }else
            if (sstr.equals("D") || sstr.equals("E")||sstr.equals("F")  || sstr.equals("3")|| sstr.equals("d")|| sstr.equals("e")|| sstr.equals("f")) {
                num +="3";
                if(status){
                    i++;
                }
            }else
            if (sstr.equals("G") || sstr.equals("H")||sstr.equals("I") || sstr.equals("4")|| sstr.equals("g")|| sstr.equals("h")|| sstr.equals("i")){
                num +="4";
                if(status){
                    i++;
                }
            } else
            if (sstr.equals("J") || sstr.equals("K")||sstr.equals("L") || sstr.equals("5")|| sstr.equals("j")|| sstr.equals("k")|| sstr.equals("l")){
                num +="5";
                if(status){
                    i++;
                }
            } else
            if (sstr.equals("M") || sstr.equals("N")||sstr.equals("O") || sstr.equals("6")|| sstr.equals("m")|| sstr.equals("n")|| sstr.equals("o")) {
                num +="6";
                if(status){
                    i++;
                }
            }else
            if (sstr.equals("P") || sstr.equals("Q")||sstr.equals("R")|| sstr.equals("S") || sstr.equals("7")|| sstr.equals("p")|| sstr.equals("q")|| sstr.equals("r")|| sstr.equals("s")) {
                num +="7";
                if(status){
                    i++;
                }
            }else
            if (sstr.equals("T") || sstr.equals("U")||sstr.equals("V") || sstr.equals("8")|| sstr.equals("t")|| sstr.equals("u")|| sstr.equals("v")){
                num +="8";
                if(status){
                    i++;
                }
            } else
            if (sstr.equals("W") || sstr.equals("X")||sstr.equals("Y")||sstr.equals("Z")|| sstr.equals("9")|| sstr.equals("w")|| sstr.equals("x")|| sstr.equals("y")|| sstr.equals("z")){
                num +="9";
                if(status){
                    i++;
                }
            } else
            if (sstr.equals("0")){
                num +="0";
                if(status){
                    i++;
                }
            }
        }
        return num;
    }

}
