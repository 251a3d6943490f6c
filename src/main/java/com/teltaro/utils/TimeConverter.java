/*
 * Splits a millisecond duration into whole hours plus the leftover minutes and seconds; for
 * example, 3,725,000 ms gives 1, 2 and 5.
 */
package com.teltaro.utils;

public class TimeConverter {
    public static int toHours(long miliseconds) {
        return (int) (miliseconds / (1000 * 60 * 60));
    }

    public static int toMinutes(long miliseconds) {
        // Subtracting the whole hours keeps the result in the range 0 to 59 for non-negative
        // input.
        return (int) (((miliseconds / (1000 * 60)) - (toHours(miliseconds) * 60)));
    }

    public static int toSeconds(long miliseconds) {
        return (int) ((miliseconds / 1000) - (toHours(miliseconds) * 3600) - (toMinutes(miliseconds) * 60));
    }
}
