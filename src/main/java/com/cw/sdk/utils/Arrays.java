package com.cw.sdk.utils;

public class Arrays {

    /**
     * Determine whether the object is in the array.
     * @param ary Need search for the array.
     * @param obj The object need to find.
     * @return `true` found the object else return `false`.
     */
    public static boolean contain(Object[] ary, Object obj) {
        // A null or empty array simply contains nothing.
        if (ary == null || ary.length == 0) {
            return false;
        }

        for (Object object : ary) {
            // A null element in the array throws NullPointerException here; a null obj just never
            // matches.
            if (object.equals(obj)) {
                return true;
            }
        }
        return false;
    }
}
