/*
 * Mutable pair of a series code and a program code, with plain getters, setters and a toString.
 */
package com.ralnerex.bean;

public class SeriesInfo {

    private String series;
    private String program;

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    @Override
    public String toString() {
        // The label is spelled SeriesINfo, so log searches must use that spelling.
        return "SeriesINfo{" +
                "series='" + series + '\'' +
                ", program='" + program + '\'' +
                '}';
    }
}
