/*
 * Parses tent entries from server responses, merges them with previously saved tents up to 20
 * items, and builds the sync payload for the next request. getArrList takes the container key and
 * the array key as parameters instead of fixed names. getNewList tops up the parsed list with
 * saved tents that isExistInNewList does not match. getUrl turns the saved tent file into request
 * entries through getArrDataForRequest, and getOldList restores saved data given either as a raw
 * response or as a saved array.
 */
package com.calnevio.pilgrimguide.Utils;

import android.content.Context;

import com.calnevio.pilgrimguide.models.CommonModelClass;
import com.calnevio.pilgrimguide.models.Tent;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandleCommonClassMethodTent {


	//method getArrList
	public static ArrayList<Tent> getArrList(
			JSONObject response, String with, String type) throws JSONException {
		ArrayList<Tent> tmpArrTent = new ArrayList<>();
		JSONObject tmpObject = new JSONObject(response.getString("bdHajjResponse"));

		JSONObject tmpObjectStatus = new JSONObject(tmpObject.getString("responseStatus"));
		String ResponseCode = tmpObjectStatus.getString("responseCode");
		// Only code "07" produces entries, and any other code returns an empty list.
		if (ResponseCode.contentEquals("07")) {



				// with names the object inside bdHajjResponse and type names the array inside it.
				// The with object is required, while a missing type key gives an empty list
				// because opt returns null.
				JSONObject jsonObject = new JSONObject(tmpObject.getString(with));
				JSONArray array ;
				if(jsonObject.opt(type)!=null){
				array= jsonObject.getJSONArray(type);
				}
				else {
					array = null;
				}
				if(array!=null) {
				for (int j = 0; j < array.length(); j++) {
					Tent tmpTent = new Tent();
					JSONObject tmpObj = array.getJSONObject(j);
					// Entries without an id are skipped. For the others, Tennt, TI_LATITUDE,
					// TI_LONGITUDE, updatedatetime and ct are required, and a missing one throws
					// JSONException out of the method.
					if (tmpObj.has("id")) {
						tmpTent.setTent(tmpObj.getString("Tennt"));

                        // Coordinates arrive as strings and are parsed with no catch, so a
                        // non-numeric value throws NumberFormatException out of the method instead
                        // of dropping the entry.
                        tmpTent.setLat(Double.parseDouble(tmpObj.getString("TI_LATITUDE")));

                        tmpTent.setLng(Double.parseDouble(tmpObj.getString("TI_LONGITUDE")));
                        tmpTent.setUpdateDateTime(tmpObj.getLong("updatedatetime"));
                        if (tmpObj.has("old_data")) {
                            tmpTent.setOld_data(tmpObj.getString("old_data"));
                        } else {
                            tmpTent.setOld_data("");
                        }
                        tmpTent.setCt(tmpObj.getString("ct"));
                        tmpTent.setId(tmpObj.getString("id"));

						tmpArrTent.add(tmpTent);
					}
				}
			}
		}
		return tmpArrTent;
	}






	//method for get JsonArray for request body(convert Arraylist of Tent to JsonArray)
	public static JSONArray getArrDataForRequest (ArrayList<Tent> response) throws JSONException {
		JSONArray array = new JSONArray();

		JSONObject jsonObject = new JSONObject();
		for (int i=0;i<response.size();i++)
		{
			 jsonObject = new JSONObject();
			 jsonObject.put("ct", response.get(i).getCt());
			jsonObject.put("id", response.get(i).getId());
			 jsonObject.put("updatedatetime", String.valueOf(response.get(i).getUpdateDateTime()));
			array.put(jsonObject);

		}

		jsonObject = new JSONObject();

		// A fixed entry with ct "MINA" and id 1 follows the items, so an empty list still sends
		// one entry.
		jsonObject.put("ct", "MINA");
		jsonObject.put("id", 1);
		jsonObject.put("updatedatetime", String.valueOf(12344445));

		array.put(jsonObject);

		return array;
	}

	//fill the new list with old items up to the maximum page item count (20)

	public static ArrayList<Tent> getNewList(ArrayList<Tent> oldList, ArrayList<Tent> newList) {
		// At most 20 minus the new count of saved tents are appended, so 18 new tents allow 2.
		// Unlike the location version, old_data is left untouched.
		int cnt = 20-newList.size();
		for(Tent tempTent:oldList){
			if(cnt<1){
				break;
			}
			if(!isExistInNewList(tempTent,newList)){
				newList.add(tempTent);
				cnt--;
			}

		}
		return newList;
	}

	//check whether a tent with the same id and ct already exists in the new list

	public static boolean isExistInNewList(Tent tempTent, ArrayList<Tent> newList) {

		Boolean isExist=false;
		for(Tent tempTent1:newList){
			// A match needs both id and ct equal ignoring case.
			if(tempTent1.getId().equalsIgnoreCase(tempTent.getId())
					&&tempTent1.getCt().equalsIgnoreCase(tempTent.getCt())){
				isExist=true;
				break;
			}
		}
		return isExist;
	}

	//method for change update information url after making **requestjson** for web-service
	public static String getUrl(String fullRequest, String REQUEST_TO_SERVER, Context mActivity, String fileName) {

		JSONArray array = new JSONArray();

		try {
		JSONObject obj = new JSONObject(REQUEST_TO_SERVER);
		// An empty file, or any exception, returns fullRequest unchanged. Otherwise
		// bdHajjRequest.data is replaced with entries built from the saved tents.
		String savedResponse = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath()+"/"+fileName);
		if(!savedResponse.equalsIgnoreCase("")) {
			JsonParser jsonParser = new JsonParser();
			JsonArray jsonArray = (JsonArray)jsonParser.parse(savedResponse);

			ArrayList<Tent> listdata = new Gson().fromJson(jsonArray.toString(),
					new TypeToken<List<Tent>>(){}.getType());
					array = getArrDataForRequest(listdata);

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
		if(savedResponse!=null) {
			// The 25-character prefix check decides between a raw server response and a saved JSON
			// array, and a null input returns an empty list.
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
