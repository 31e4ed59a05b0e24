// Stand-in for Google Maps' SupportMapFragment (not served here): a support Fragment whose view is a
// plain placeholder; getMap() gives the GoogleMap stand-in that records what the app shows.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View placeholder = new View(inflater.getContext());
		placeholder.setBackgroundColor(Color.LTGRAY);
		return placeholder;
	}

	public GoogleMap getMap() {
		return map;
	}
}
