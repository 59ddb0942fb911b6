/*
 * Holds one Doa entry: a surah name and number, ayat numbers, a resource URL and a fozilot text,
 * all strings, with getters and setters. Its first four fields match Surah's, and it is
 * Serializable.
 */
package com.calnevio.pilgrimguide.models;

import java.io.Serializable;

public class Doa implements Serializable {
    private String surahName;
    private String surahNumber;
    private String ayatNumbers;
    private String surahResourceUrl;
    private String fozilot;
    public Doa()
    {

    }
    /**
     * The third argument is surahResourceUrl and the fourth is ayatNumbers, the reverse of the
     * field order above. Because all five are strings, swapped arguments compile without warning.
     */
    public Doa(String surahName, String surahNumber,String surahResourceUrl,String ayatNumbers, String fozilot )
    {
        this.surahName=surahName;
        this.surahNumber=surahNumber;
        this.ayatNumbers = ayatNumbers;
        this.surahResourceUrl=surahResourceUrl;
        this.fozilot=fozilot;
    }

    public String getFozilot() {
        return fozilot;
    }

    public void setFozilot(String fozilot) {
        this.fozilot = fozilot;
    }

    public String getSurahName() {
        return surahName;
    }

    public void setSurahName(String surahName) {
        this.surahName = surahName;
    }

    public String getSurahNumber() {
        return surahNumber;
    }

    public void setSurahNumber(String surahNumber) {
        this.surahNumber = surahNumber;
    }


    public String getSurahResourceUrl() {
        return surahResourceUrl;
    }

    public void setSurahResourceUrl(String surahResourceUrl) {
        this.surahResourceUrl = surahResourceUrl;
    }

    public String getAyatNumbers() {
        return ayatNumbers;
    }

    public void setAyatNumbers(String ayatNumbers) {
        this.ayatNumbers = ayatNumbers;
    }
}
