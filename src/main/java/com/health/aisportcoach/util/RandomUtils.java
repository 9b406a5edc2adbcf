/*
 * Returns a uniformly chosen element of the array, using a new Random on each call. An empty array
 * makes Random.nextInt throw.
 */
package com.health.aisportcoach.util;

import java.util.Random;

public class RandomUtils {
    public static int nextInt(int[] array) {
        Random rand = new Random();
        int count = rand.nextInt(array.length);
        return array[count];
    }
}
