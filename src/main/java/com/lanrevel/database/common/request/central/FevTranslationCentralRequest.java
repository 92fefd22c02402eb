/*
 * Asks a central instance to translate a list of strings through the Google Translate v2 REST
 * endpoint and carries the results back. The client builds the request with the strings, account
 * name, language pair and an optional key, and writeRequestData and readRequestData move those
 * fields across the stream. On central, processRequestOnFormeverCentral does the HTTP POST and
 * fills operationReturnCode, errorMessage and translatedStrings, which writeReplyData and
 * readReplyData carry back. Failures are reported through operationReturnCode and errorMessage
 * rather than through the method's return value.
 */
package com.lanrevel.database.common.request.central;

import com.lanrevel.database.central.session.FevCentralInstanceSession;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.fevmain.FevAccountName;
import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.localcloud.http.client.FevHTTPClientReply;
import com.lanrevel.localcloud.http.client.FevHTTPClientRequest;
import com.lanrevel.localcloud.ssl.FevSSLCertificateManager;
import com.lanrevel.localcloud.thirdpartyservices.FevAccountThirdPartyTranslationServiceInfo;
import com.lanrevel.text.FevString;
import com.lanrevel.text.json.FevJSON;
import com.lanrevel.text.json.value.FevJSONArrayValue;
import com.lanrevel.text.json.value.FevJSONObjectValue;
import com.lanrevel.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class FevTranslationCentralRequest extends FevCentralRequest {

  public static final int STATUS_OK = 0;
  public static final int STATUS_ERROR = -1;
  public static final int STATUS_EXPIRED_KEY = -2;

  private static final int READ_TIME_OUT_IN_MILLISECONDS = 5 * 1000;
  private static final String GOOGLE_TRANSLATE_URL = 
      "https://translation.googleapis.com/language/translate/v2";
  
  // fields for request
  private static String GOOGLE_TRANSLATE_API_KEY = "YOUR_GOOGLE_TRANSLATE_API_KEY";
  private FevAccountName accountName;
  /**
   * Key sent with the request, possibly null; central swaps it for its own registered key when it
   * is null or shorter than 30 characters.
   */
  private String apiKey;
  private String sourceLanguage;
  private String targetLaguage;
  /**
   * Order matters: it fixes the order of the "q" entries in the JSON body and of the strings on
   * the wire.
   */
  private ArrayList<FevString> stringsToTranslate;
  
  // fields for reply
  private int operationReturnCode;
  /**
   * Assigned only on failure paths and written with writePossiblyNullString, so a null value can
   * make the round trip.
   */
  private String errorMessage;
  /**
   * Starts as an empty list so getTranslatedStrings never returns null before a reply has been
   * processed or read.
   */
  private ArrayList<FevString> translatedStrings = new ArrayList<FevString>();
  
  /**
   * Sets the request handle; the argument constructor chains here through this() so it gets the
   * same handle.
   */
  public FevTranslationCentralRequest() {
    requestHandle = 33;
  }
  
  public FevTranslationCentralRequest(
      ArrayList<FevString> stringsToTranslate, 
      FevAccountName accountName,
      String sourceLanguage,
      String targetLaguage,
      String apiKey) {
    this();
    this.stringsToTranslate = stringsToTranslate;
    this.accountName = accountName;
    this.sourceLanguage = sourceLanguage;
    this.targetLaguage = targetLaguage;
    this.apiKey = apiKey;
  }
  
  /**
   * Resolves the key, posts the JSON body and parses the reply. Every path returns STATUS_OK; the
   * outcome is left in operationReturnCode and errorMessage for writeReplyData. For example, a
   * reply with an "error" object gives STATUS_ERROR and its "message" text, and a reply whose
   * data.translations holds two objects gives two FevStrings in reply order. On success
   * operationReturnCode is not assigned, so it keeps its field value (0, STATUS_OK, for a new
   * object).
   */
  @Override
  public int processRequestOnFormeverCentral(FevCentralInstanceSession centralInstanceSession) {
    // Installed before any HTTPS traffic so the certificate handling is in place for the request
    // below.
    FevSSLCertificateManager.installFevSSLCertificateManager();
    
    // clear the output of previous operations
    translatedStrings = new ArrayList<FevString>();
    
    // if the coded API Key is invalid, then use the one registered in central (if available)
    if (apiKey == null || apiKey.length() < 30) {
      FevAccountThirdPartyTranslationServiceInfo thirdPartyTranslationServiceInfo = 
          centralInstanceSession.getFevCentralInstanceMain().getThirdPartyTranslationServiceInfo();
      // With no registered service info there is no usable key, so the request stops with
      // STATUS_ERROR before any network call.
      if (thirdPartyTranslationServiceInfo == null) {
        errorMessage = "No API Key registered in central";
        operationReturnCode = STATUS_ERROR;
        return STATUS_OK;
      }
      apiKey = thirdPartyTranslationServiceInfo.getTranslationServiceAPIKey();
    }
    
    // standard response
    String replyJSON = "";
    
    // prepare the URL that will satisfy the request
    String urlString = String.format("%s?key=%s", GOOGLE_TRANSLATE_URL, apiKey);
    URL url = null;
    try {
      url = new URL(urlString);
    } catch (MalformedURLException e) {
      // the URL carries the API key, so it is not logged in full
      Log.fatal("Malformed URL: %s (%s)", GOOGLE_TRANSLATE_URL, e);
    }
    
    // generate the JSON to translate
    FevJSONObjectValue requestJSON = new FevJSONObjectValue();
    // The POST body holds the source and target language codes, then one "q" entry per string in
    // list order.
    requestJSON.add("source", sourceLanguage);
    requestJSON.add("target", targetLaguage);
    
    for (int i = 0; i < stringsToTranslate.size(); i++) {
      FevString stringToTranslate = stringsToTranslate.get(i);
      requestJSON.add("q", stringToTranslate);
    }
    
    Log.info("STRING TO TRANSLATE: %s", stringsToTranslate.get(0));
    
    try {
      // generate the client request to perform the translation
      FevHTTPClientRequest htmlRequest = new FevHTTPClientRequest(urlString);
      htmlRequest.setPath(url.getFile());
      htmlRequest.setRequestMethod("POST");
      htmlRequest.setRequestProperty("Content-Type", "application/json");
      htmlRequest.setContent(requestJSON.toString()); // POST data itself
      
      // send the translation request and get the response
      FevHTTPClientReply reply = htmlRequest.sendRequest();
      // A reply without JSON stops here with STATUS_ERROR, before any field of the reply is read.
      FevJSON json = reply.getReturnedJSON();
      if (json == null) {
        errorMessage = "no JSON in reply"; 
        operationReturnCode = STATUS_ERROR;
        return STATUS_OK;
      }
      
      // An "error" object in the reply is checked before "data", and its message becomes
      // errorMessage.
      FevJSONObjectValue error = json.getObject().getObjectValue("error");
      if (error != null) {
        errorMessage = error.getStringValue("message");
        operationReturnCode = STATUS_ERROR;
        return STATUS_OK;
      }
      // data.translations holds one object per translated string, and each "translatedText"
      // becomes a FevString in array order.
      FevJSONObjectValue data = json.getObject().getObjectValue("data");
      FevJSONArrayValue translations = data.getArrayValue("translations");
      // Reset again so only this reply's results are kept.
      translatedStrings = new ArrayList<FevString>();
      ArrayList<FevJSONObjectValue> objects = translations.getObjects();
      for (FevJSONObjectValue object : objects) {
        String translatedText = object.getStringValue("translatedText");
        translatedStrings.add(new FevString(translatedText));
      }
      Log.info("TRANSLATION: %s", translatedStrings.get(0));
    } catch (Exception e) {
      errorMessage = String.format("Exception processing translation request: %s", e);
      operationReturnCode = STATUS_ERROR;
    }
    
    return STATUS_OK;
  }
  
  /**
   * Nothing is done with the reply here; its results are read through the getters below.
   */
  public void processReply(FevLocalSessionForCentralService localSession) {
  }

  public ArrayList<FevString> getTranslatedStrings() {
    return translatedStrings;
  }
  
  public int getOperationReturnCode() {
    return operationReturnCode;
  }

  /**
   * Wraps the stored message in a new FevString on every call.
   */
  public FevString getErrorMessage() {
    return new FevString(errorMessage);
  }

  /**
   * Request wire format: marker, account name, possibly null key, source and target languages,
   * count, each string, closing marker. readRequestData must read in exactly this order.
   */
  @Override
  protected void writeRequestData(FevOutputStream out) throws FevStreamException {
    // marker
    out.writeMarker((short) 12010);

    // dump Formever account name
    accountName.write(out);

    // dump the coded API Key.
    out.writePossiblyNullString(apiKey);

    // the source and target languages
    out.writeString(sourceLanguage);
    out.writeString(targetLaguage);
    
    // the list of strings to translate
    out.writeInt(stringsToTranslate.size());
    for (FevString stringToTranslate : stringsToTranslate) {
      stringToTranslate.write(out);
    }
    
    // marker
    out.writeMarker((short) 12011);
  }


  /**
   * Mirrors writeRequestData field for field; the list is rebuilt from the count, so a count of
   * zero yields an empty list.
   */
  @Override
  public void readRequestData(FevInputStream in) throws FevStreamException {
    // marker
    in.readMarker((short) 12010);

    // read account name from inputstream
    accountName = FevAccountName.constructFevAccountNameFromInputStream(in);

    // read the coded API Key.
    apiKey = in.readPossiblyNullString();

    // read source and target languages
    sourceLanguage = in.readString();
    targetLaguage = in.readString();
    
    // read strings to translate
    int numberStringsToTranslate = in.readInt();
    stringsToTranslate = new ArrayList<FevString>();
    for (int i = 0; i < numberStringsToTranslate; i++) {
      FevString stringToTranslate = FevString.constructFevStringFromInputStream(in);
      stringsToTranslate.add(stringToTranslate);
    }
    
    // marker
    in.readMarker((short) 12011);
  }

  /**
   * The count and the strings follow only when the code is STATUS_OK, and readReplyData tests the
   * same condition, so both sides agree on whether they are present.
   */
  @Override
  protected void writeReplyData(FevOutputStream out) throws FevStreamException {
    // marker
    out.writeMarker((short) 12010);
    
    // dump operation return code
    out.writeInt(operationReturnCode);
    
    // dump potential error message
    out.writePossiblyNullString(errorMessage);

    if (operationReturnCode == STATUS_OK) {
      // the list of translated strings
      out.writeInt(translatedStrings.size());
      for (FevString translatedString : translatedStrings) {
        translatedString.write(out);
      }
    }

    // marker
    out.writeMarker((short) 12011);
  }

  /**
   * Rebuilds translatedStrings from scratch, leaving it empty whenever the code is not STATUS_OK.
   */
  @Override
  protected void readReplyData(FevInputStream in) throws FevStreamException {
    // marker
    in.readMarker((short) 12010);
    
    // operation response code
    operationReturnCode = in.readInt();
    
    // potential error message
    errorMessage = in.readPossiblyNullString();
    
    // initialize return list
    translatedStrings = new ArrayList<FevString>();
    
    if (operationReturnCode == STATUS_OK) {
      // read translated strings
      int numberTranslatedStrings = in.readInt();
      for (int i = 0; i < numberTranslatedStrings; i++) {
        FevString translatedString = FevString.constructFevStringFromInputStream(in);
        translatedStrings.add(translatedString);
      }
    }
    
    // marker
    in.readMarker((short) 12011);
  }

  @Override
  public FevString toFevString() {
    return new FevString("Account asset data central request.");
  }

  /**
   * Delegates to toFevString so both methods return the same text.
   */
  @Override
  public String toString() {
    return toFevString().toString();
  }

}
