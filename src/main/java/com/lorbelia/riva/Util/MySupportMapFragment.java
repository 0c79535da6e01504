/*
 * Wraps the view that the Google Maps SupportMapFragment builds inside a TouchableWrapper, so the
 * wrapper, not the map view, is what the fragment hands back to its layout.
 */
package com.lorbelia.riva.Util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/** The map fragment of the map screens, with its view inside a TouchableWrapper. */
public class MySupportMapFragment extends SupportMapFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View map = super.onCreateView(inflater, container, savedInstanceState);
        // requireActivity() throws when the fragment has no host, but during onCreateView the
        // fragment is attached.
        TouchableWrapper wrapper = new TouchableWrapper(requireActivity());
        wrapper.addView(map);
        return wrapper;
    }
}
