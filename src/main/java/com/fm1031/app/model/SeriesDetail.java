/*
 * Carries a brand series name and code from JSON in package-private fields with no accessors, so
 * only Gson and classes in this package can read them.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SeriesDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    String Brand_Series;

    @Expose
    String  Brand_Series_code;

    @Override
    public String toString() {
        return "SeriesDetail [Brand_Series=" + Brand_Series
                + ", Brand_Series_code=" + Brand_Series_code + "]";
    }

}
