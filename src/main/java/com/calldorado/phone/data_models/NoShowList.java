/*
 * Builds a list of strings from the "noshowlist" array inside a JSON object.
 */
package com.calldorado.phone.data_models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoShowList implements Serializable {
	
	private ArrayList<String> noShowItems = new ArrayList<>();
	
	/**
	 * A missing or malformed array is caught silently: entries read before the error stay, so the
	 * result may be empty or partial but is never null.
	 */
	public static NoShowList fromJson(JSONObject jobj) {
		NoShowList noshowlist = new NoShowList();
		try {
			JSONArray noshowJson = jobj.getJSONArray("noshowlist");
			
			for ( int i = 0; i < noshowJson.length(); i++ ) {
				noshowlist.noShowItems.add(noshowJson.getString(i));
			}
		} catch ( JSONException e ) {
		}

		return noshowlist;
	}

	/**
	 * Returns the internal list itself, so changes made by the caller alter this object.
	 */
	public ArrayList<String> getNoShowItems() {
		return noShowItems;
	}
}
