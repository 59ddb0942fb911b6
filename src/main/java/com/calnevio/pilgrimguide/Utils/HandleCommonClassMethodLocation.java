/*
 * Parses server location responses into HajjLocation lists, merges them with previously saved
 * items up to 20 entries, and builds the sync payload for the next request. getArrList reads two
 * location lists from a response whose status code is "07". getNewList tops up freshly parsed
 * items with saved ones, using isExistInNewList to skip items whose id and ct already appear.
 * getUrl reads the saved list from a file, turns it into id/ct/updatedatetime entries through
 * getArrDataForRequest, and places them under bdHajjRequest.data. getOldList restores saved data
 * given either as a raw response or as a saved array.
 */
package com.calnevio.pilgrimguide.Utils;

import android.content.Context;

import com.calnevio.pilgrimguide.models.CommonModelClass;
import com.calnevio.pilgrimguide.models.HajjLocation;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandleCommonClassMethodLocation {


	//method getArrList
	public static ArrayList<HajjLocation> getArrList(
			JSONObject response) throws JSONException {

		ArrayList<HajjLocation> arrHajjLocation = new ArrayList<>();

		String with = "";

		JSONObject tmpObject = new JSONObject(response.getString("bdHajjResponse"));

		JSONObject tmpObjectStatus = new JSONObject(tmpObject.getString("responseStatus"));
		String ResponseCode = tmpObjectStatus.getString("responseCode");
		// Any other response code returns an empty list without throwing, while a missing
		// bdHajjResponse, responseStatus or responseCode key throws JSONException.
		if(ResponseCode.contentEquals("07")) {

			JSONArray listMyLocation, listALlLocation;

			// with holds the key of each list's container object, and the entries sit in that
			// object's "location" array.
			with ="myLolocationList";

			listMyLocation = new JSONObject(tmpObject.getString(with)).getJSONArray("location");

			for (int i = 0; i < listMyLocation.length(); i++) {
				HajjLocation tmpHajjLocation = new HajjLocation();
				JSONObject tmpObj = listMyLocation.getJSONObject(i);
				boolean shouldentry=true;
				// Entries without an id are skipped. Once id is present, ct, locationArea,
				// LocationName and LocationType are required, and a missing one throws
				// JSONException out of the whole method, discarding everything parsed so far.
				if (tmpObj.has("id")) {
					if (tmpObj.has("old_data")) {
						tmpHajjLocation.setOld_data(tmpObj.getString("old_data"));
					} else {
						tmpHajjLocation.setOld_data("");
					}
					tmpHajjLocation.setCt(tmpObj.getString("ct"));
					tmpHajjLocation.setId(tmpObj.getString("id"));
					tmpHajjLocation.setLocArea(tmpObj.getString("locationArea"));
					tmpHajjLocation.setLocName(tmpObj.getString("LocationName"));
					tmpHajjLocation.setLocType(tmpObj.getString("LocationType"));

					// fav is true for every type except hospital, bdoffice, hotel and others,
					// compared ignoring case, so "Hotel" gives false and any other type gives
					// true.
					tmpHajjLocation.setFav((tmpHajjLocation.getLocType().equalsIgnoreCase("hospital")||
							tmpHajjLocation.getLocType().equalsIgnoreCase("bdoffice")||
							tmpHajjLocation.getLocType().equalsIgnoreCase("hotel")||
							tmpHajjLocation.getLocType().equalsIgnoreCase("others"))?false:true);
					try{
						String tmpLatlonString = tmpObj.getString("latLong");
						// latLong must read "lat, lng" with a comma and one space. "21.42, 39.82"
						// gives 21.42 and 39.82, while "21.42,39.82" splits into one element,
						// position[1] throws, and the entry is dropped.
						String [] position = tmpLatlonString.split(", ");
						tmpHajjLocation.setLat(Double.parseDouble(position[0]));
						tmpHajjLocation.setLng(Double.parseDouble(position[1]));
					}catch (Exception e){
						shouldentry=false;
						e.printStackTrace();
					}if(shouldentry) {
						arrHajjLocation.add(tmpHajjLocation);
					}
				}
			}

			with ="otherLolocationList";

			listALlLocation = new JSONObject(tmpObject.getString(with)).getJSONArray("location");

			for (int i = 0; i < listALlLocation.length(); i++) {
				HajjLocation tmpHajjLocation = new HajjLocation();
				JSONObject tmpObj = listALlLocation.getJSONObject(i);
				if (tmpObj.has("id")) {
					if (tmpObj.has("old_data")) {
						tmpHajjLocation.setOld_data(tmpObj.getString("old_data"));
					} else {
						tmpHajjLocation.setOld_data("");
					}
					tmpHajjLocation.setCt(tmpObj.getString("ct"));
					tmpHajjLocation.setId(tmpObj.getString("id"));
					tmpHajjLocation.setLocArea(tmpObj.getString("locationArea"));
					tmpHajjLocation.setLocName(tmpObj.getString("LocationName"));
					tmpHajjLocation.setLocType(tmpObj.getString("LocationType"));

					// Entries from the second list are never favourites, whatever their type.
					tmpHajjLocation.setFav(false);
					// As in the first loop, a latLong that fails to split or parse drops only
					// this entry.
					try{
						String tmpLatlonString = tmpObj.getString("latLong");
						String [] position = tmpLatlonString.split(", ");
						tmpHajjLocation.setLat(Double.parseDouble(position[0]));
						tmpHajjLocation.setLng(Double.parseDouble(position[1]));
						arrHajjLocation.add(tmpHajjLocation);
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		}
		return arrHajjLocation;
	}




	//method for get JsonArray for request body(convert Arraylist of HajjLocation to JsonArray)
	public static JSONArray getArrDataForRequest (ArrayList<HajjLocation> response) throws JSONException {
		JSONArray array = new JSONArray();

		JSONObject jsonObject = new JSONObject();
		// Each item contributes its ct, its id and its update time converted to a string.
		for (int i=0;i<response.size();i++)
		{
			 jsonObject = new JSONObject();
			 jsonObject.put("ct", response.get(i).getCt());
			jsonObject.put("id", response.get(i).getId());
			 jsonObject.put("updatedatetime", String.valueOf(response.get(i).getUpdateDateTime()));
			array.put(jsonObject);

		}



		// After the items, one fixed entry with ct "OL" and id 1 is always appended, so an empty
		// list still yields a one-element array.
		jsonObject = new JSONObject();

		jsonObject.put("ct", "OL");
		jsonObject.put("id", 1);
		jsonObject.put("updatedatetime", String.valueOf(12344445));

		array.put(jsonObject);

		return array;
	}

	//fill the new list with old items up to the maximum page item count (20)

	public static ArrayList<HajjLocation> getNewList(ArrayList<HajjLocation> oldList, ArrayList<HajjLocation> newList) {

		// Every newly received item is marked "new" in old_data before saved items join the list.
		for(HajjLocation tempHajjLocation:newList){
			tempHajjLocation.setOld_data("new");
		}

		// cnt is the room left below 20. With 15 new items at most 5 saved items are appended, and
		// with 20 or more cnt is 0 or less, so none are added.
		int cnt = 20-newList.size();
		for(HajjLocation tempHajjLocation:oldList){
			if(cnt<1){
				break;
			}
			// newList grows during the loop, so a saved item repeating the id and ct of an earlier
			// appended saved item is skipped too. The returned list is the same object that was
			// passed in.
			if(!isExistInNewList(tempHajjLocation,newList)){
				newList.add(tempHajjLocation);
				cnt--;
			}

		}
		return newList;
	}

	//check whether a location with the same id and ct already exists in the new list

	public static boolean isExistInNewList(HajjLocation tempHajjLocation, ArrayList<HajjLocation> newList) {

		Boolean isExist=false;
		for(HajjLocation tempHajjLocation1:newList){
			// A match needs both id and ct equal ignoring case, so the same id under another ct
			// counts as a different item.
			if(tempHajjLocation1.getId().equalsIgnoreCase(tempHajjLocation.getId())
					&&tempHajjLocation1.getCt().equalsIgnoreCase(tempHajjLocation.getCt())){
				isExist=true;
				break;
			}
		}
		return isExist;
	}

	//method for change update information url after making **requestjson** for web-service
	public static String getUrl(String fullRequest, String REQUEST_TO_SERVER, Context mActivity, String LOCATION_FILE_NAME) {

		JSONArray array = new JSONArray();

		try {
		// The template is parsed first, so a malformed REQUEST_TO_SERVER makes the method return
		// fullRequest unchanged.
		JSONObject obj = new JSONObject(REQUEST_TO_SERVER);
		String savedResponse = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath()+"/"+LOCATION_FILE_NAME);
		// An empty saved file leaves fullRequest as passed. Otherwise the file must hold a JSON
		// array of saved locations.
		if(!savedResponse.equalsIgnoreCase("")) {
			JsonParser jsonParser = new JsonParser();
			JsonArray jsonArray = (JsonArray)jsonParser.parse(savedResponse);

			ArrayList<HajjLocation> listdata = new Gson().fromJson(jsonArray.toString(),
					new TypeToken<List<HajjLocation>>(){}.getType());
					array = getArrDataForRequest(listdata);

					// Replaces any existing data key in bdHajjRequest. Every exception in this
					// block, including a missing bdHajjRequest, is caught and fullRequest is
					// returned unchanged.
					obj.getJSONObject("bdHajjRequest").put("data", array);
					fullRequest = obj.toString();
		}

		}catch (Exception e) {
		e.printStackTrace();
		}
		return fullRequest;
	}

	public static ArrayList<CommonModelClass> getOldList(String savedResponse, String with, String type) throws JSONException {
		ArrayList<CommonModelClass> oldList = new ArrayList<>();
		// A null input returns an empty list.
		if(savedResponse!=null) {
			// Only the first 25 characters are checked, and Math.min keeps substring in range for
			// shorter strings. Text starting with {"bdHajjResponse": is handed to
			// HandleCommonClassMethod.getArrList with with and type, and anything else is read by
			// Gson as a saved JSON array.
			if( savedResponse.substring(0,Math.min(25, savedResponse.length())).contains("bdHajjResponse")) {

				JSONObject response = new JSONObject(savedResponse);
			oldList = HandleCommonClassMethod.getArrList(response,with,type);
			}else {
				JsonParser jsonParser = new JsonParser();
				JsonArray jsonArray = (JsonArray) jsonParser.parse(savedResponse);

				oldList = new Gson().fromJson(jsonArray.toString(),
						new TypeToken<List<CommonModelClass>>() {
						}.getType());
			}
		}
				return oldList;
	}
}
