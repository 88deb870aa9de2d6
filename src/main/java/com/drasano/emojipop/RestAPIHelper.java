/*
 * Sends one-way analytics events as HTTP GET requests. Each method builds a query URL from the
 * Config endpoint, the API version, the app id, the fixed platform value "android", an event name,
 * a timestamp in whole seconds and the device id gudid. All but fbConnect then append fbuid when
 * it is non-null. AsyncHttpClient performs the request without blocking the caller, and only
 * onSuccess is overridden.
 */
package com.drasano.emojipop;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class RestAPIHelper
{
   public static void access(String gudid, String fbuid)
   {
      // Integer division truncates milliseconds to seconds, so 12345678 ms becomes 12345.
      long ts = System.currentTimeMillis() / 1000;
      // The placeholders must stay in the same order as the arguments that follow the format
      // string.
      String str = String.format("%s?v=%d&appid=%s&t=android&event=access&ts=%s&gudid=%s",
            Config.SWAVES_REST_API_URL, Config.SWAVES_REST_API_VERSION, Config.SWAVES_APPID, ts, gudid);

      // fbuid is optional; when it is null, the parameter is left out rather than sent as the text
      // "null".
      if( fbuid != null ) 
      {
         str += String.format("&fbuid=%s", fbuid) ;
      }
      // Each call creates a new client; the empty onSuccess discards the reply.
      new AsyncHttpClient().get(str, new AsyncHttpResponseHandler() {
         public void onSuccess(String response) {
         }
      });
   }
   
   public static void completedQuestion(String gudid, int qnum, String fbuid)
   {
      long ts = System.currentTimeMillis() / 1000;
      // %% in the format produces a literal %, so the event is sent as "Completed%20Question",
      // which is an encoded space.
      String str = String.format("%s?v=%d&appid=%s&t=android&event=Completed%%20Question&question=%d&ts=%s&gudid=%s",
            Config.SWAVES_REST_API_URL, Config.SWAVES_REST_API_VERSION, Config.SWAVES_APPID, qnum, ts, gudid);

      if( fbuid != null ) 
      {
         str += String.format("&fbuid=%s", fbuid) ;
      }
      new AsyncHttpClient().get(str, new AsyncHttpResponseHandler() {
         public void onSuccess(String response) {
         }
      });
   }
   
   public static void consume(String gudid, int qnum, String item, String fbuid)
   {
      long ts = System.currentTimeMillis() / 1000;
      // Here item is filled before question, matching the order of its placeholders.
      String str = String.format("%s?v=%d&appid=%s&t=android&event=Consume&item=%s&question=%d&ts=%s&gudid=%s",
            Config.SWAVES_REST_API_URL, Config.SWAVES_REST_API_VERSION, Config.SWAVES_APPID, item, qnum, ts, gudid);

      if( fbuid != null ) 
      {
         str += String.format("&fbuid=%s", fbuid) ;
      }
      new AsyncHttpClient().get(str, new AsyncHttpResponseHandler() {
         public void onSuccess(String response) {
         }
      });
   }
   
   public static void fbConnect(String gudid, String fbid)   
   {
      // facebook 连结
      long ts = System.currentTimeMillis() / 1000;
      // Uses the parameter name Fbid and takes no fbuid, so nothing is appended after the
      // timestamp and gudid.
      String str = String.format("%s?v=%d&appid=%s&t=android&event=FB%%20Connected&Fbid=%s&ts=%s&gudid=%s",
            Config.SWAVES_REST_API_URL, Config.SWAVES_REST_API_VERSION, Config.SWAVES_APPID, fbid, ts, gudid);
      new AsyncHttpClient().get(str, new AsyncHttpResponseHandler() {
         public void onSuccess(String response) {
         }
      });
   }
   
   public static void fbButtonClick(String gudid, String position, String fbuid)   
   {
      // facebook 按键点击
      long ts = System.currentTimeMillis() / 1000;
      // position is whatever string the caller passes in, inserted as given.
      String str = String.format("%s?v=%d&appid=%s&t=android&event=FbButtonClick&position=%s&ts=%s&gudid=%s",
            Config.SWAVES_REST_API_URL, Config.SWAVES_REST_API_VERSION, Config.SWAVES_APPID, position, ts, gudid);

      if( fbuid != null ) 
      {
         str += String.format("&fbuid=%s", fbuid) ;
      }
      new AsyncHttpClient().get(str, new AsyncHttpResponseHandler() {
         public void onSuccess(String response) {
         }
      });
   }
   
   public static void purchase(String gudid, String item, String val, String currency, String fbuid)
   {
      long ts = System.currentTimeMillis() / 1000;
      // val and currency are passed through as strings exactly as given.
      String str = String.format("%s?v=%d&appid=%s&t=android&event=purchase&item=%s&val=%s&currency=%s&ts=%s&gudid=%s",
            Config.SWAVES_REST_API_URL, Config.SWAVES_REST_API_VERSION, Config.SWAVES_APPID, item, val, currency, ts, gudid);

      if( fbuid != null ) 
      {
         str += String.format("&fbuid=%s", fbuid) ;
      }
      new AsyncHttpClient().get(str, new AsyncHttpResponseHandler() {
         public void onSuccess(String response) {
         }
      });
   }
   
   public static void visitShop(String gudid, String fbuid)
   {
      long ts = System.currentTimeMillis() / 1000;
      // The %% escape encodes the event as "Visited%20Purchase".
      String str = String.format("%s?v=%d&appid=%s&t=android&event=Visited%%20Purchase&ts=%s&gudid=%s",
            Config.SWAVES_REST_API_URL, Config.SWAVES_REST_API_VERSION, Config.SWAVES_APPID, ts, gudid);

      if( fbuid != null ) 
      {
         str += String.format("&fbuid=%s", fbuid) ;
      }
      new AsyncHttpClient().get(str, new AsyncHttpResponseHandler() {
         public void onSuccess(String response) {
         }
      });
   }
   
   public static void tutorialComplete(String gudid, String fbuid)
   {
      long ts = System.currentTimeMillis() / 1000;
      
      // Same pattern as the others, with an extra fixed tc parameter.
      String url = String.format("%s?v=%d&appid=%s&t=android&event=tutorial&tc=c&ts=%s&gudid=%s",
            Config.SWAVES_REST_API_URL, Config.SWAVES_REST_API_VERSION, Config.SWAVES_APPID, ts, gudid);
      if( fbuid != null ) 
      {
         url += String.format("&fbuid=%s", fbuid) ;
      }
      
      new AsyncHttpClient().get(url, new AsyncHttpResponseHandler() {
         public void onSuccess(String response) {
            // The only handler that logs the server reply.
            Log.i("tutorialComplete", "response: "+ response);
         }
      });
   }
}
