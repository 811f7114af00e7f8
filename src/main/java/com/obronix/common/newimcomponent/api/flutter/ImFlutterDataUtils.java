/*
 * Fills the realDataContent map of a NwFlutterContentWrapper, either from a raw JSON message or
 * conversation string, or from plain image or text values. Parsing takes the object under a given
 * key, prefers its nested real_data_content_only_for_flutter object when one exists, and converts
 * it to a HashMap with Gson. The wrap methods set the map only while it is still null, so data
 * already parsed into the wrapper is never overwritten by them.
 */
package com.obronix.common.newimcomponent.api.flutter;

import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于处理flutter传来的数据
 */
public class ImFlutterDataUtils {

  public static void handleFlutterChatMsgContent(String data, BaseMessageContent contentObj) {
    handleFlutterContent(data, "content", contentObj);
  }

  public static void handleFlutterConversationMsgContent(String data, BaseMessageContent contentObj) {
    handleFlutterContent(data, "last_msg_content", contentObj);
  }

  /**
   * Does nothing unless contentObj is a wrapper, and instanceof also rules out null. A
   * JSONException from malformed data is printed, and realDataContent is left unchanged.
   */
  public static void handleFlutterContent(String data, String contentKey, BaseMessageContent contentObj) {
    if (contentObj instanceof NwFlutterContentWrapper) {
      try {
        JSONObject jsonObj = new JSONObject(data);
        JSONObject contentJsonObject = jsonObj.optJSONObject(contentKey);
        if (contentJsonObject != null) {
          JSONObject realDataJsonObj = contentJsonObject.optJSONObject("real_data_content_only_for_flutter");
          JSONObject dataJsonObj = realDataJsonObj != null ? realDataJsonObj : contentJsonObject;
          // With a raw HashMap target, Gson reads JSON numbers as Double, so {"width":100} yields
          // 100.0, unlike the Integer values the wrap methods store.
          HashMap<String, Object> realData = NwGson.get().fromJson(dataJsonObj.toString(), HashMap.class);
          ((NwFlutterContentWrapper) contentObj).realDataContent = realData;
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  public static void wrapFlutterImageContent(NwFlutterContentWrapper messageContent, String imageUrl, int width, int height) {
    if (messageContent.realDataContent == null) {
      HashMap<String, Object> data = new HashMap<>();
      data.put("content", imageUrl);
      data.put("width", width);
      data.put("height", height);
      messageContent.realDataContent = data;
    }
  }

  public static void wrapFlutterTextContent(NwFlutterContentWrapper messageContent, String text) {
    if (messageContent.realDataContent == null) {
      HashMap<String, Object> data = new HashMap<>();
      data.put("content", text);
      messageContent.realDataContent = data;
    }
  }
}
