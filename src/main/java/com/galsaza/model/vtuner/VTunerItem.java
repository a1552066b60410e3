/*
 * Plain list entry; type and name default to empty strings.
 */
package com.galsaza.model.vtuner;

/** One entry of a vTuner list: "Station", "Dir" or another type. */
public class VTunerItem {
    public String type = "";
    public String name = "";
}
