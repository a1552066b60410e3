/*
 * A VTunerItem that also carries the station's numeric id.
 */
package com.galsaza.model.vtuner;

public class VTunerStation extends VTunerItem {
    public long id;
}
