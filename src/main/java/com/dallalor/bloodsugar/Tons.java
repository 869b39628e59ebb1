/*
 * One public static slot holds a Ton that any class can reach; it is null until something assigns
 * it.
 */
package com.dallalor.bloodsugar;

public class Tons {
    public static Ton tune;
}
