package com.lorvobex.androidapp.sfkat.model.POJOs;

/**
 * Holder of the City entries that GET cities returns as a plain JSON list.
 */
public class Cities {

    public static class City {
        int id;
        String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
