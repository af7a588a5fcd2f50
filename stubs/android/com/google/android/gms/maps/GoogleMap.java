// Stand-in for Google Maps (play-services-maps), which no registry here serves. It draws no map:
// it keeps only the members this app calls, and a marker holds what it was added with.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options.getPosition(), options.getTitle(), options.getIcon());
    }
}
