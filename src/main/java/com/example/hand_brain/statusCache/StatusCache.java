/*
 * Holds one static, mutable, unsynchronized string, sn, shared across the whole process.
 */
package com.example.hand_brain.statusCache;

public class StatusCache {
    public static String sn = "";
}
