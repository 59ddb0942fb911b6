/*
 * Parses pilgrim contact records from server responses, merges and filters the saved contact list,
 * and builds the sync payload from each record's nested contact entries. getArrList reads the
 * records from responseStatus.data, which is a single object for an update and an array otherwise.
 * getNewList and isExistInNewList match records by tracking number. getUrl turns the saved file
 * into one request entry per nested ContactList through getArrDataForRequest, while getOldList,
 * getListDeleteFromOldList and getContactFromList restore, filter and search saved contacts.
 */
package com.calnevio.pilgrimguide.Utils;

import android.content.Context;

import com.calnevio.pilgrimguide.models.Contact;
import com.calnevio.pilgrimguide.models.ContactList;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandleContactListMethod {


	//method getArrList
	public static ArrayList<Contact> getArrList(
			JSONObject response, String with, String type) throws JSONException {
		ArrayList<Contact> tmpArrContact = new ArrayList<>();
		JSONObject tmpObject = new JSONObject(response.getString("bdHajjResponse"));

		JSONObject tmpObjectStatus = new JSONObject(tmpObject.getString("responseStatus"));
		String ResponseCode = tmpObjectStatus.getString("responseCode");
		// Only code "07" produces contacts, and any other code returns an empty list.
		if(ResponseCode.contentEquals("07")) {


			// The records sit inside responseStatus, not beside it. With "update", data is one
			// object giving at most one contact, and any other value expects an array.
			if(with.equalsIgnoreCase("update")){

				Contact tmpContact1 = new Contact();
				JSONObject tmpObj = tmpObjectStatus.getJSONObject("data");


				// Records without trackingNo are skipped. nameBn, pid and photoUrl are then
				// required and throw JSONException if missing, while relation, publicUrl and
				// nameEn default to "".
				if(tmpObj.has("trackingNo")) {
					tmpContact1.setTrackingNumber(tmpObj.getString("trackingNo"));
					tmpContact1.setNameBn(tmpObj.getString("nameBn"));
					tmpContact1.setpId(tmpObj.getString("pid"));
					tmpContact1.setPhotoUrl(tmpObj.getString("photoUrl"));
					if(tmpObj.has("relation")){
					tmpContact1.setRelation(tmpObj.getString("relation"));}
					else {
						tmpContact1.setRelation("");
					}
					if(tmpObj.has("publicUrl")){
						tmpContact1.setPublicUrl(tmpObj.getString("publicUrl"));
					}else {
						tmpContact1.setPublicUrl("");
					}
					if(tmpObj.has("nameEn")){
						tmpContact1.setNameEn(tmpObj.getString("nameEn"));
					}else {
						tmpContact1.setNameEn("");
					}
					// Without a contact array, setContactLists is not called, so the contact keeps
					// whatever value it was constructed with.
					if(tmpObj.has("contact")){
					JSONArray array = tmpObj.getJSONArray("contact");
					ArrayList<ContactList> listdata = new Gson().fromJson(array.toString(),
							new TypeToken<List<ContactList>>(){}.getType());
					tmpContact1.setContactLists(listdata);}



					tmpArrContact.add(tmpContact1);
				}
			}else {

				JSONArray array = tmpObjectStatus.getJSONArray("data");

				for (int j = 0; j < array.length(); j++) {
					Contact tmpContact = new Contact();
					JSONObject tmpObj = array.getJSONObject(j);
					// Each array record follows the same rules as the single update record:
					// trackingNo gates it, and the same fields are required or defaulted.
					if (tmpObj.has("trackingNo")) {
						tmpContact.setTrackingNumber(tmpObj.getString("trackingNo"));
						tmpContact.setNameBn(tmpObj.getString("nameBn"));
						tmpContact.setpId(tmpObj.getString("pid"));
						tmpContact.setPhotoUrl(tmpObj.getString("photoUrl"));

						if(tmpObj.has("relation")){
							tmpContact.setRelation(tmpObj.getString("relation"));}
						else {
							tmpContact.setRelation("");
						}
						if(tmpObj.has("publicUrl")){
							tmpContact.setPublicUrl(tmpObj.getString("publicUrl"));
						}else {
							tmpContact.setPublicUrl("");
						}
						if(tmpObj.has("nameEn")){
							tmpContact.setNameEn(tmpObj.getString("nameEn"));
						}else {
							tmpContact.setNameEn("");
						}
						if(tmpObj.has("contact")){
						JSONArray array1 = tmpObj.getJSONArray("contact");
						ArrayList<ContactList> listdata = new Gson().fromJson(array1.toString(),
								new TypeToken<List<ContactList>>(){}.getType());
						tmpContact.setContactLists(listdata);}

						tmpArrContact.add(tmpContact);
					}

				}
			}


		}
		return tmpArrContact;
	}






	//method for get JsonArray for request body(convert Aray list of contact to JsonArray)
	public static JSONArray getArrDataForRequest (ArrayList<Contact> response) throws JSONException {
		JSONArray array = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		for (int i=0;i<response.size();i++)
		{
		 jsonObject = new JSONObject();
		// Entries come from the nested ContactList items, not from the contacts themselves, so two
		// contacts holding 3 and 1 items give 4 entries. Each entry uses ct "CL" and the key
		// updatedTime, and no fixed entry is appended.
		ArrayList<ContactList> contactLists = (ArrayList<ContactList>) response.get(i).getContactLists();
			for(int j=0;j<contactLists.size();j++)
			{
				jsonObject = new JSONObject();
				jsonObject.put("ct", "CL");
				jsonObject.put("id", contactLists.get(j).getId());
				jsonObject.put("updatedTime", String.valueOf(contactLists.get(j).getUpdateTime()));
				array.put(jsonObject);
			}
		}
		return array;
	}

	//fill the new list with old items up to the maximum page item count (20)

	public static ArrayList<Contact> getNewList(ArrayList<Contact> oldList, ArrayList<Contact> newList, String[] deletedIDs) {
		// At most 20 minus the new count of saved contacts are appended. Matching is by tracking
		// number, and the list grows during the loop, so repeated saved numbers are added once.
		int cnt =20-newList.size();
		for(Contact tempContact:oldList){
			if(cnt<1){
				break;
			}
			if(!isExistInNewList(tempContact,newList)){
				newList.add(tempContact);
				cnt--;
			}

		}
		return newList;
	}

	//check whether the tracking number already exists in the new list

	public static boolean isExistInNewList(Contact tempContact, ArrayList<Contact> newList) {

		Boolean isExist=false;
		for(Contact tempContact1:newList){
			// Tracking numbers are compared ignoring case.
			if(tempContact1.getTrackingNumber().equalsIgnoreCase(tempContact.getTrackingNumber())){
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
		String savedResponse = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath()+"/"+fileName);
		// An empty file, or any exception, returns fullRequest unchanged. Otherwise
		// bdHajjRequest.data is replaced with entries built from the saved contacts.
		if(!savedResponse.equalsIgnoreCase("")) {
			JsonParser jsonParser = new JsonParser();
			JsonArray jsonArray = (JsonArray)jsonParser.parse(savedResponse);

			ArrayList<Contact> listdata = new Gson().fromJson(jsonArray.toString(),
					new TypeToken<List<Contact>>(){}.getType());
					array = getArrDataForRequest(listdata);

					obj.getJSONObject("bdHajjRequest").put("data", array);
					fullRequest = obj.toString();
		}

		}catch (Exception e) {
		e.printStackTrace();
		}
		return fullRequest;
	}

	public static ArrayList<Contact> getOldList(String savedResponse, String with, String type) throws JSONException {
		ArrayList<Contact> oldList = new ArrayList<>();
		if(savedResponse!=null) {
			// A raw response is parsed by this class's getArrList with the given with and type.
			// Anything else is read by Gson as a saved Contact array, and null returns an empty
			// list.
			if( savedResponse.substring(0,Math.min(25, savedResponse.length())).contains("bdHajjResponse")) {

				JSONObject response = new JSONObject(savedResponse);
			oldList = getArrList(response,with,type);
			}else {
				JsonParser jsonParser = new JsonParser();
				JsonArray jsonArray = (JsonArray) jsonParser.parse(savedResponse);

				oldList = new Gson().fromJson(jsonArray.toString(),
						new TypeToken<List<Contact>>() {
						}.getType());
			}
		}
				return oldList;
	}

	/**
	 * Builds a new list that leaves out every contact whose tracking number matches ignoring case,
	 * so duplicates are removed too. oldList itself is not modified.
	 */
	public static ArrayList<Contact> getListDeleteFromOldList(ArrayList<Contact> oldList, String trackingNumber) {
		ArrayList<Contact> conOldList = new ArrayList<>();
		for(int i=0;i<oldList.size();i++){
			Contact contact = oldList.get(i);
			if(!contact.getTrackingNumber().equalsIgnoreCase(trackingNumber)){
				conOldList.add(contact);
			}
		}
		return conOldList;
	}

	/**
	 * The loop has no break, so the last match wins. With no match, a new empty Contact is
	 * returned rather than null.
	 */
	public static Contact getContactFromList(Contact contact, ArrayList<Contact> contactlsit) {

		Contact contactfound = new Contact();
		for(Contact tempContact1:contactlsit) {
			if (tempContact1.getTrackingNumber().equalsIgnoreCase(contact.getTrackingNumber())) {
				contactfound = tempContact1;
			}
		}
		return contactfound;
	}
}
