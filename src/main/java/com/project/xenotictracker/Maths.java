/*
 * getNumber returns its argument unchanged, throwing a checked Exception for zero.
 */
package com.project.xenotictracker;

public class Maths {


    public int getNumber(int number) throws Exception {
        if (number == 0)
            throw new Exception("is number zero!");
        else
            return number;
    }


}
