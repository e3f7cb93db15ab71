/*
 * Turns JSON arrays from the server into CategoryObj and ColumnObj records, saving each record to
 * the database as soon as it is built, and reads a success flag from a response object. Both list
 * parsers return null for an empty array. On a JSONException they stop and return the records
 * built so far, which are already saved.
 */
package cn.com.quarelor.chinadata_qd.http;

import cn.com.quarelor.chinadata_qd.model.CategoryObj;
import cn.com.quarelor.chinadata_qd.model.ColumnObj;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON解析工具
 * 
 * 
 */
public class JsonParser {

	/**
	 * 类目
	 * 
	 * @param result
	 * @param pid
	 * @return
	 */
	public static List<CategoryObj> getFirstNewsList(JSONArray result,
			String pid) {
		List<CategoryObj> listnews = new ArrayList<CategoryObj>();
		try {
			int length = result.length();
			if (length == 0) {
				// An empty array gives null rather than an empty list.
				listnews = null;
			} else {
				for (int i = 0; i < length; i++) {
					JSONObject object = result.getJSONObject(i);
					CategoryObj newsObj = new CategoryObj();
					// Every key is required: getString throws on a missing key, which ends the
					// loop at this item before it is saved.
					newsObj.setCategory_Id(object.getString("id"));
					newsObj.setCategory_Title(object.getString("title"));
					newsObj.setCategory_Icon(object.getString("icon"));
					newsObj.setCategory_Pic(object.getString("pic"));
					newsObj.setCategory_Url(object.getString("url"));
					newsObj.setCategory_Ctype(object.getString("ctype"));
					newsObj.setCategory_Type(object.getString("type"));
					// pid comes from the argument, not from the JSON object.
					newsObj.setCategory_Pid(pid);
					newsObj.save();
					listnews.add(newsObj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listnews;
	}

	/**
	 * 新闻
	 * 
	 * @param result
	 * @return
	 */
	public static List<ColumnObj> getColumnList(String result, String newsId,
			int page) {
		List<ColumnObj> listnews = new ArrayList<ColumnObj>();
		try {
			// A string that is not a JSON array throws here, and the method returns the empty list
			// it started with.
			JSONArray array = new JSONArray(result);
			int length = array.length();
			if (length == 0) {
				listnews = null;
			} else {
				for (int i = 0; i < length; i++) {
					JSONObject object = array.getJSONObject(i);
					ColumnObj newsObj = new ColumnObj();
					newsObj.setColumn_Id(object.getString("id"));
					newsObj.setColumn_Title(object.getString("title"));
					newsObj.setColumn_author(object.getString("author"));
					newsObj.setColumn_category(object.getString("category"));
					newsObj.setColumn_desc(object.getString("description"));
					newsObj.setColumn_guid(object.getString("guid"));
					newsObj.setColumn_link(object.getString("link"));
					newsObj.setColumn_pid(newsId);
					newsObj.setColumn_img(object.getString("img"));
					newsObj.setColumn_pubDate(object.getString("pubDate"));
					// newsId fills both the pid and category fields; neither is read from the
					// JSON.
					newsObj.setCategory_Id(newsId);
					newsObj.save();
					listnews.add(newsObj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listnews;
	}

	public static boolean parserReturn(String jsonStr) {
		boolean result = false;
		try {
			JSONObject obj = new JSONObject(jsonStr);
			String isSuccess = obj.getString("success");
			// Only the text "0" counts as success; a missing key or malformed JSON is caught and
			// gives false.
			if (isSuccess != null && isSuccess.equals("0")) {
				result = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
