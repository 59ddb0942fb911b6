/*
 * Holds a surah's name, number, ayat numbers and resource URL as strings, with getters and
 * setters. DownloaderIntentService receives it as a serializable extra and builds audio URLs and
 * file names from its resource URL and number.
 */
package com.calnevio.pilgrimguide.models;

import java.io.Serializable;

public class Surah implements Serializable {
    private String surahName;
    /**
     * A string, concatenated as-is into download URLs and file names, so any padding or spacing it
     * carries ends up in both.
     */
    private String surahNumber;
    private String ayatNumbers;
    private String surahResourceUrl;
    public Surah()
    {

    }
    /**
     * As in Doa, surahResourceUrl comes third and ayatNumbers fourth, the reverse of the field
     * order.
     */
    public Surah(String surahName, String surahNumber,String surahResourceUrl,String ayatNumbers )
    {
        this.surahName=surahName;
        this.surahNumber=surahNumber;
        this.ayatNumbers = ayatNumbers;
        this.surahResourceUrl=surahResourceUrl;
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
