/*
 * Holds one song's number, Rawang title and English title, and provides three comparators that
 * CustomAdapter.sort and MainActivity use to order the list by number or by either title.
 */
package com.example.john.rawangsongs;

import java.util.Comparator;

public class DataModel {

    /**
     * Package-private, so the search filter in CustomAdapter reads these fields directly instead
     * of through the getters.
     */
    int song_number;
    String rawang_title;
    String english_title;

    public static Comparator<DataModel> SongNumberComparator = new Comparator<DataModel>() {
        public int compare(DataModel song1, DataModel song2) {
            int songNumber1 = song1.getSongNumber();
            int songNumber2 = song2.getSongNumber();

            // Returns -1, 1 or 0, which orders songs by ascending number.
            if(songNumber1 < songNumber2) {
                return -1;
            }
            else if(songNumber1 > songNumber2) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    public static Comparator<DataModel> RawangTitleComparator = new Comparator<DataModel>() {
        public int compare(DataModel song1, DataModel song2) {
            String title1 = song1.getRawangTitle();
            String title2 = song2.getRawangTitle();

            // Case-insensitive, so titles that differ only in capitals compare as equal; for
            // example, "abc" and "ABC" give 0.
            return title1.compareToIgnoreCase(title2);
        }
    };

    public static Comparator<DataModel> EnglishTitleComparator = new Comparator<DataModel>() {
        public int compare(DataModel song1, DataModel song2) {
            String title1 = song1.getEnglishTitle();
            String title2 = song2.getEnglishTitle();

            return title1.compareToIgnoreCase(title2);
        }
    };

    public DataModel(int song_number, String rawang_title, String english_title) {
        this.song_number = song_number;
        this.rawang_title = rawang_title;
        this.english_title = english_title;
    }

    public int getSongNumber() {
        return this.song_number;
    }

    public String getRawangTitle() {
        return this.rawang_title;
    }

    public String getEnglishTitle() { return this.english_title; }

}
