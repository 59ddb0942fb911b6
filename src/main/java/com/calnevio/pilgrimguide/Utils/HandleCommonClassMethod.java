/*
 * Turns the server's bdHajjResponse JSON into lists of CommonModelClass items, builds the request
 * payload that describes the items already cached, and merges freshly received items with cached
 * ones. getUrl reads a cached list file and writes each item's ct, id and updatedatetime under
 * bdHajjRequest.data via getArrDataForRequest. getOldList restores a cache either by re-parsing a
 * raw response through getArrList or by reading a saved Gson array. getNewList then drops deleted
 * ids and tops up the new items with old ones, using isExistInNewList to skip duplicates. Every
 * method is static and shares no state.
 */
package com.calnevio.pilgrimguide.Utils;

import android.content.Context;

import com.calnevio.pilgrimguide.models.CommonModelClass;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandleCommonClassMethod {

    /**
     * Reading each section with getString and re-parsing it accepts the section either as a nested
     * object or as embedded JSON text. Items are read only when responseStatus.responseCode is
     * exactly "07"; any other code returns an empty list rather than failing. Entries without an
     * "id" are skipped. If an entry lacks title, updatedatetime, image, video, audio, ct or
     * details, a JSONException is thrown and the whole list is lost.
     */
    public static ArrayList<CommonModelClass> getArrList(JSONObject obj, String arrlistName, String item) throws JSONException {
        ArrayList<CommonModelClass> tmparrInformationContact = new ArrayList<>();

        JSONObject jsonRootObject = new JSONObject(obj.getString("bdHajjResponse"));
        JSONObject jSONObject = new JSONObject(jsonRootObject.getString("responseStatus"));
        if (jSONObject.getString("responseCode").contentEquals("07")) {
            JSONObject jsonCardotor = new JSONObject(jsonRootObject.getString(arrlistName));
            if (jsonCardotor.get(item) != null) {
                JSONArray jsonArrayCardotor = jsonCardotor.getJSONArray(item);
                int i = 0;
                while (i < jsonArrayCardotor.length()) {
                    CommonModelClass tmpInformationContact = new CommonModelClass();
                    JSONObject jsonNewsDetails = jsonArrayCardotor.getJSONObject(i);
                    if (jsonNewsDetails.has("id")) {
                        tmpInformationContact.setTitle(jsonNewsDetails.getString("title"));
                        // getLong accepts either a JSON number or a numeric string.
                        tmpInformationContact.setUpdateDateTime(jsonNewsDetails.getLong("updatedatetime"));
                        tmpInformationContact.setImage(jsonNewsDetails.getString("image"));
                        tmpInformationContact.setVideo(jsonNewsDetails.getString("video"));
                        tmpInformationContact.setAudio(jsonNewsDetails.getString("audio"));

                        // The optional fields old_data, lat, lon, web_view and icon default to "",
                        // so callers never get null for them.
                        if (jsonNewsDetails.has("old_data")) {
                            tmpInformationContact.setOld_data(jsonNewsDetails.getString("old_data"));
                        } else {
                            tmpInformationContact.setOld_data("");
                        }

                        if (jsonNewsDetails.has("lat")) {
                            tmpInformationContact.setLat(jsonNewsDetails.getString("lat"));
                        } else {
                            tmpInformationContact.setLat("");
                        }
                        if (jsonNewsDetails.has("lon")) {
                            tmpInformationContact.setLon(jsonNewsDetails.getString("lon"));
                        } else {
                            tmpInformationContact.setLon("");
                        }
                        if (jsonNewsDetails.has("web_view")) {
                            tmpInformationContact.setWebview(jsonNewsDetails.getString("web_view"));
                        } else {
                            tmpInformationContact.setWebview("");
                        }

                        if (jsonNewsDetails.has("icon")) {
                            tmpInformationContact.setIcon(jsonNewsDetails.getString("icon"));
                        } else {
                            tmpInformationContact.setIcon("");
                        }


                        tmpInformationContact.setCt(jsonNewsDetails.getString("ct"));
                        tmpInformationContact.setId(jsonNewsDetails.getString("id"));
                        // Each element of details carries a "part" string. Every part is passed
                        // through Utility.getEncodedFromBase64 and the results are joined in array
                        // order, so three parts become one string in that order.
                        JSONArray jsonArrline = jsonNewsDetails.getJSONArray("details");
                        StringBuilder stringBuilder = new StringBuilder();
                        int j = 0;
                        while (j < jsonArrline.length()) {
                            stringBuilder.append(Utility.getEncodedFromBase64(jsonArrline.getJSONObject(j).getString("part")));
                            j++;
                        }
                        S.L("length news", String.valueOf(stringBuilder.toString().length()));
                        tmpInformationContact.setDetails(stringBuilder.toString());
                        tmparrInformationContact.add(tmpInformationContact);
                    }
                    i++;
                }
            }
        }
        return tmparrInformationContact;
    }

    /**
     * Produces one object per cached item, with updatedatetime sent as a string, and then always
     * appends one fixed entry. Two items give an array of length 3, and an empty list still yields
     * that single fixed entry.
     */
    public static JSONArray getArrDataForRequest(ArrayList<CommonModelClass> tmpArrDataContact) throws JSONException {
        JSONArray dataArray = new JSONArray();
        JSONObject jsonData;
        for (int i = 0; i < tmpArrDataContact.size(); i++) {
            jsonData = new JSONObject();
            jsonData.put("ct", tmpArrDataContact.get(i).getCt());
            jsonData.put("id", tmpArrDataContact.get(i).getId());
            jsonData.put("updatedatetime", String.valueOf(tmpArrDataContact.get(i).getUpdateDateTime()));
            dataArray.put(jsonData);
        }
        jsonData = new JSONObject();
        jsonData.put("ct", "IF");
        jsonData.put("id", 1);
        jsonData.put("updatedatetime", String.valueOf(12344445));
        dataArray.put(jsonData);
        return dataArray;
    }

    /**
     * Both arguments are changed in place. Every new item's old_data becomes "new", and old items
     * whose id matches a deleted id (case-insensitively) are removed from oldList. The surviving
     * old items, in their original order, are appended to newList until it holds 20 entries.
     * Example: with 15 new items there is room for 5, so the first 5 surviving old items that are
     * not duplicates are added. A newList already at 20 or more is returned untrimmed.
     */
    public static ArrayList<CommonModelClass> getNewList(ArrayList<CommonModelClass> oldList, ArrayList<CommonModelClass> newList, String deletedIDs[]) {

        ArrayList<CommonModelClass> conOldList = new ArrayList<>();

        for (CommonModelClass i : newList) {

            i.setOld_data("new");
        }


        Iterator<CommonModelClass> iterator = oldList.iterator();
        // isFound is reset after each old item, so one match does not carry over to the next.
        boolean isFound = false;
        while (iterator.hasNext()) {
            CommonModelClass tmp = iterator.next();
            for (String i : deletedIDs) {
                if (i.equalsIgnoreCase(tmp.getId())) {
                    // The deleted ids should not list the same matching id twice, because a second
                    // remove() on the same iterator step throws IllegalStateException.
                    iterator.remove();
                    isFound = true;
                }
            }
            if (!isFound) {
                conOldList.add(tmp);
            }
            isFound = false;
        }


        // Fill up with old items until the list holds 20 entries
        int cnt = 20 - newList.size();
        // Old items already present in newList are skipped without using up one of the free slots,
        // so they do not reduce the number added.
        for (CommonModelClass oldItem : conOldList) {
            if (cnt < 1) {
                break;
            }
            if(!isExistInNewList(oldItem, newList)){
                newList.add(oldItem);
                cnt--;
            }
        }

        return newList;
    }

    /**
     * A match needs both id and ct to be equal, ignoring case; the same id under a different ct
     * counts as a different item. The scan is linear, so getNewList costs old items times new
     * items.
     */
    public static boolean isExistInNewList(CommonModelClass oldItem, ArrayList<CommonModelClass> newList) {
         boolean isExist = false;
        for(CommonModelClass newItem : newList){
            if(newItem.getId().equalsIgnoreCase(oldItem.getId())
                    && newItem.getCt().equalsIgnoreCase(oldItem.getCt())){
                isExist = true;
                break;
            }
        }

        return isExist;
    }


    /**
     * Returns the request text with the cached items' summary inserted under bdHajjRequest.data.
     * It returns strUrl unchanged when the cache file reads as empty, or when anything fails:
     * invalid request JSON, no bdHajjRequest object, or a cache that is not a JSON array. Such
     * failures are only printed.
     */
    public static String getUrl(String strUrl, String REQUEST_INFORMATION, Context mActivity, String fileName) {
        String finalString = strUrl;
        JSONArray dataArray = new JSONArray();
        try {
            JSONObject obj = new JSONObject(REQUEST_INFORMATION);
            String tmpstrArrContactArrSave = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath() + "/" + fileName);
            if (!tmpstrArrContactArrSave.equalsIgnoreCase("")) {
                JsonArray jsonArray;
                JsonParser jsonParser = new JsonParser();

                // The cast throws ClassCastException if the file holds a JSON object, and the
                // catch below then makes the method fall back to strUrl.
                jsonArray = (JsonArray) jsonParser.parse(tmpstrArrContactArrSave);
                ArrayList<CommonModelClass> listdata = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<CommonModelClass>>() {
                }.getType());
                dataArray = HandleCommonClassMethod.getArrDataForRequest(listdata);
                obj.getJSONObject("bdHajjRequest").put("data", dataArray);
                finalString = obj.toString();
            }


        } catch (Exception e) {
            e.printStackTrace();

        }
        return finalString;
    }

    public static ArrayList<CommonModelClass> getOldList(String fileResponse, String listName, String child) throws JSONException {
        ArrayList<CommonModelClass> oldList = new ArrayList<>();
        if (fileResponse != null) {
            // A raw server response is parsed again, otherwise the saved list is read as JSON array
            if (fileResponse.substring(0, Math.min(25, fileResponse.length())).contains("bdHajjResponse")) {

                JSONObject jsonNewsBD = new JSONObject(fileResponse);
                // Going back through getArrList applies the same responseCode check and the same
                // defaults for optional fields as fresh data.
                oldList = HandleCommonClassMethod.getArrList(jsonNewsBD, listName, child);
            } else {

                JsonArray jsonArray;
                JsonParser jsonParser = new JsonParser();

                jsonArray = (JsonArray) jsonParser.parse(fileResponse);
                oldList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<CommonModelClass>>() {
                }.getType());
            }
        }
        return oldList;
    }
}
