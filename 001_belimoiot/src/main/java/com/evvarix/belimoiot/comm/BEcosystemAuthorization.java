/*
 * Obtains and keeps an access token for the ecosystem web services, as a component that must sit
 * under a BEvvarixDigitalEcosystem and reads URLs, credentials and timeout from that parent's
 * BEcosystemConfig. updateToken is the entry point: with a stored refresh token and expiry it
 * refreshes once the token nears expiry, otherwise it posts a password grant. Both requests are
 * HTTPS form POSTs whose JSON reply loadTokenValues copies into private token fields. Success
 * stamps LastValidToken and sets Ready; any failure calls invalidateToken, so the next updateToken
 * starts over with a password grant, while LastFailTime and LastFailCause record what went wrong.
 */
package com.evvarix.belimoiot.comm;

import com.evvarix.belimoiot.BEvvarixDigitalEcosystem;
import com.evvarix.belimoiot.helpers.HelperCommon;
import com.evvarix.belimoiot.helpers.HelperPropertiesCollection;
import com.evvarix.belimoiot.helpers.HelperUrl;

import java.io.ByteArrayInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.naming.BIpHost;
import javax.baja.net.HttpsConnection;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Clock;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Implements the OAuth 2 authorization framework
 * for the ecosystem web services
 */
@NiagaraType
@NiagaraProperties( {
    // Ready and Pinged are status outputs written by updateToken and invalidateToken; LastFailTime
    // and LastFailCause are written by the request and parse steps, and LastValidToken is the base
    // for the expiry check.
    @NiagaraProperty(name = "Ready", type = "boolean", defaultValue = "false", flags = 1),
    @NiagaraProperty(name = "Pinged", type = "boolean", defaultValue = "false", flags = 1),
    @NiagaraProperty(name = "LastValidToken", type = "BAbsTime", defaultValue = "BAbsTime.NULL", flags = 3),
    @NiagaraProperty(name = "LastFailTime", type = "BAbsTime", defaultValue = "BAbsTime.NULL", flags = 3),
    @NiagaraProperty(name = "LastFailCause", type = "String", defaultValue = "", flags = 3),
})
@NiagaraAction(name = "InvalidateToken", flags = 16)
public class BEcosystemAuthorization extends BComponent {
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  ////////////////////////////////////////////////////////////////
  // Property "Ready"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code Ready} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemAuthorization#getReady
   * @see com.evvarix.belimoiot.comm.BEcosystemAuthorization#setReady
   */
  public static final Property Ready = newProperty(1, false, null);
  
  /**
   * Get the {@code Ready} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemAuthorization#Ready
   */
  public boolean getReady() { return getBoolean(Ready); }
  
  /**
   * Set the {@code Ready} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemAuthorization#Ready
   */
  public void setReady(boolean v) { setBoolean(Ready, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "Pinged"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code Pinged} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemAuthorization#getPinged
   * @see com.evvarix.belimoiot.comm.BEcosystemAuthorization#setPinged
   */
  public static final Property Pinged = newProperty(1, false, null);
  
  /**
   * Get the {@code Pinged} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemAuthorization#Pinged
   */
  public boolean getPinged() { return getBoolean(Pinged); }
  
  /**
   * Set the {@code Pinged} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemAuthorization#Pinged
   */
  public void setPinged(boolean v) { setBoolean(Pinged, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "LastValidToken"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code LastValidToken} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemAuthorization#getLastValidToken
   * @see com.evvarix.belimoiot.comm.BEcosystemAuthorization#setLastValidToken
   */
  public static final Property LastValidToken = newProperty(3, BAbsTime.NULL, null);
  
  /**
   * Get the {@code LastValidToken} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemAuthorization#LastValidToken
   */
  public BAbsTime getLastValidToken() { return (BAbsTime)get(LastValidToken); }
  
  /**
   * Set the {@code LastValidToken} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemAuthorization#LastValidToken
   */
  public void setLastValidToken(BAbsTime v) { set(LastValidToken, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "LastFailTime"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code LastFailTime} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemAuthorization#getLastFailTime
   * @see com.evvarix.belimoiot.comm.BEcosystemAuthorization#setLastFailTime
   */
  public static final Property LastFailTime = newProperty(3, BAbsTime.NULL, null);
  
  /**
   * Get the {@code LastFailTime} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemAuthorization#LastFailTime
   */
  public BAbsTime getLastFailTime() { return (BAbsTime)get(LastFailTime); }
  
  /**
   * Set the {@code LastFailTime} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemAuthorization#LastFailTime
   */
  public void setLastFailTime(BAbsTime v) { set(LastFailTime, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "LastFailCause"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code LastFailCause} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemAuthorization#getLastFailCause
   * @see com.evvarix.belimoiot.comm.BEcosystemAuthorization#setLastFailCause
   */
  public static final Property LastFailCause = newProperty(3, "", null);
  
  /**
   * Get the {@code LastFailCause} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemAuthorization#LastFailCause
   */
  public String getLastFailCause() { return getString(LastFailCause); }
  
  /**
   * Set the {@code LastFailCause} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemAuthorization#LastFailCause
   */
  public void setLastFailCause(String v) { setString(LastFailCause, v, null); }

  ////////////////////////////////////////////////////////////////
  // Action "InvalidateToken"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code InvalidateToken} action.
   * @see com.evvarix.belimoiot.comm.BEcosystemAuthorization#InvalidateToken()
   */
  public static final Action InvalidateToken = newAction(16, null);
  
  /**
   * Invoke the {@code InvalidateToken} action.
   * @see com.evvarix.belimoiot.comm.BEcosystemAuthorization#InvalidateToken
   */
  public void InvalidateToken() { invoke(InvalidateToken, null, null); }

  //region
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEcosystemAuthorization.class);
  //endregion

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  // <editor-fold desc="Log">

  private static final Logger log = Logger.getLogger(HelperCommon.MainLoggerName() + ".authorization");

  // </editor-fold>

  /**
   * Can be installed only into a BEvvarixDigitalEcosystem
   * @param parent The parent component
   * @return True if parent can contain this class
   */
  @Override
  public boolean isParentLegal(BComponent parent) {
    // The superclass check runs first so framework placement rules still apply before the parent
    // type is tested.
    if (!super.isParentLegal(parent))
      return false;

    // network() and config() cast the parent without checking, so they depend on this rule
    // holding.
    return parent instanceof BEvvarixDigitalEcosystem;
  }

  /**
   * Starts the class
   * @throws Exception If something goes wrong
   */
  @Override
  public void started() throws Exception {
    // No token is requested here; the first token comes from the first updateToken call.
    super.started();
  }

  /**
   * Stops the class
   */
  @Override
  public void stopped() {
  }

  /**
   * Manual invalidate token
   */
  public void doInvalidateToken() {
    // Handler for the InvalidateToken action; besides dropping the tokens it also clears the
    // recorded failure, which plain invalidateToken leaves in place.
    invalidateToken();
    setLastFailCause("");
    setLastFailTime(BAbsTime.NULL);

    log.info("Manual invalidate token");
  }

  /**
   * Clears the stored tokens and resets the ready state
   */
  public void invalidateToken() {
    // With refreshToken empty and tokenExpire zero, the next updateToken takes the password-grant
    // branch. tokenType is not reset and keeps its last value.
    accessToken = "";
    refreshToken = "";
    setLastValidToken(BAbsTime.NULL);
    setReady(false);
    tokenExpire = 0;
    setPinged(false);
  }

  /**
   * Update current access token from stored token or refreshToken
   */
  public void updateToken() {
    // Pinged is set on every call and cleared only by invalidateToken, so after a failed update it
    // reads false again.
    setPinged(true);
    if (log.isLoggable(Level.FINE))
      log.fine("updateToken execution");

    // The refresh path needs both a refresh token and a positive expires_in; a reply lacking
    // either leads to a full password grant on every call.
    if (refreshToken.length() > 0 && tokenExpire > 0) {
      // Adds a 60-second margin to the seconds between now and LastValidToken. Example: with
      // expires_in 3600, the refresh is sent once that interval reaches 3541, because 3541 + 60 =
      // 3601 > 3600.
      int delta = Clock.time().delta(getLastValidToken()).getSeconds() + 60;
      if (delta > tokenExpire) {
        // request from refreshToken
        JSONObject data = requestRefreshToken();
        // The request methods return an empty object rather than null on failure, so in practice
        // loadTokenValues decides success by finding access_token.
        if (data != null && loadTokenValues(data)) {
          setLastValidToken(Clock.time());
          setReady(true);
        }
        else
          invalidateToken();
      }
      else {
        // Token still inside its window: nothing is requested and Ready keeps its value.
        if (log.isLoggable(Level.FINE)) {
          log.fine("updateToken still valid tmr=" + tokenExpire);
        }
      }
    }
    else {
      // get new token
      JSONObject data = requestToken();
      if (data != null && loadTokenValues(data)) {
        setLastValidToken(Clock.time());
        setReady(true);
      }
      else
        invalidateToken();
    }
  }

  // Returns false only when access_token is missing; in that case refreshToken, tokenExpire and
  // tokenType keep their previous values.
  private boolean loadTokenValues(JSONObject token){
    boolean result;

    result = true;
    if (token.containsKey("access_token"))
      accessToken = (String)token.get("access_token");
    else {
      setLastFailTime(Clock.time() );
      setLastFailCause("access_token key not present");
      result = false;
    }

    if (result) {
      if (token.containsKey("refresh_token"))
        refreshToken = (String)token.get("refresh_token");
      else
        refreshToken = "";

      // json-simple parses integral JSON numbers as Long, which this cast expects.
      if (token.containsKey("expires_in"))
        tokenExpire = (long)token.get("expires_in");
      else
        tokenExpire = 0;

      // Without token_type the previous type, initially Bearer, is kept.
      if (token.containsKey("token_type"))
        tokenType = (String)token.get("token_type");
    }

    // Recorded even when an access token was found, and it overwrites any cause set by the request
    // method for the same reply.
    if (token.containsKey("error") && token.containsKey("error_description") ) {
      setLastFailTime(Clock.time() );
      setLastFailCause("Token=" + token.get("error") + " " + token.get("error_description"));
    }

    return result;
  }

  @SuppressWarnings("unchecked")
  private JSONObject requestToken() {
    // Returned unchanged on an empty body or an early exception, giving the caller an object
    // without access_token.
    JSONObject result = new JSONObject();
    if (log.isLoggable(Level.FINE)) {
      log.fine("requestToken execution.");
    }

    // The connection uses what HelperUrl.getHost returns for AccessTokenUrl; port 443 and path
    // /oauth/token are fixed here.
    HttpsConnection conn = new HttpsConnection(new BIpHost(HelperUrl.getHost(config().getAccessTokenUrl())), 443, "/oauth/token");
    HelperPropertiesCollection props = new HelperPropertiesCollection();
    try {
      // Password grant: username, password and audience go through addEncoded, the other fields
      // through add; offline_access is the scope requested alongside the credentials.
      props.add("grant_type", "password");
      props.addEncoded("username", config().getUsername());
      props.addEncoded("password", config().getDecodedPassword());
      props.addEncoded("audience", config().getApiIdentifier());
      props.add("scope", "offline_access");
      props.add("client_id", config().getDecodedApiClientId());
      props.add("client_secret", config().getDecodedApiClientSecret());

      // The body length is taken in bytes from getBytes, which uses the platform default charset,
      // so content-length matches what is actually sent.
      byte[] buf = props.toLineString().getBytes();
      if (log.isLoggable(Level.FINEST)) {
        log.finest("content length=" + buf.length);
      }

      conn.setRequestMethod("POST");
      conn.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
      // Removes every existing content-length header so exactly one is sent.
      while (conn.getRequestHeader("content-length") != null) {
        conn.removeRequestHeader("content-length");
      }
      conn.setRequestHeader("content-length", buf.length);
      conn.setTimeout(config().getTimeout());
      conn.connect(buf.length, new ByteArrayInputStream(buf));

      byte[] responseContent = conn.readContent();
      String response = "";
      JSONParser parser = new JSONParser();
      if (log.isLoggable(Level.FINE)) {
        log.fine("requestToken response length=" + responseContent.length);
      }
      // A reply that is not a JSON object makes the parse or cast throw, which the catch below
      // handles.
      if (responseContent.length > 0) {
        response = new String(responseContent);
        result = (JSONObject) parser.parse(response);
      }

      // A non-200 reply still returns its parsed body, so error and error_description reach
      // loadTokenValues.
      if (conn.getStatusCode() == 200) {
        if (log.isLoggable(Level.FINE)) {
          log.fine("requestToken response ok");
        }
      } else {
        log.warning("requestToken response fail, status=" + conn.getStatusMessage() + " response=" + response);
        setLastFailCause("requestToken response fail");
        setLastFailTime(Clock.time());
      }

      conn.close();
    } catch (Exception e) {
      // Every exception in the block ends here, parse errors included; result keeps whatever was
      // assigned before the throw.
      log.severe("requestToken IOException: " + e.getMessage());
      setLastFailCause("requestToken IOException");
      setLastFailTime(Clock.time());
    }

    return result;
  }

  @SuppressWarnings("unchecked")
  private JSONObject requestRefreshToken() {
    JSONObject result = new JSONObject();
    if (log.isLoggable(Level.FINE)) {
      log.fine("requestRefreshToken execution.");
    }

    // Same endpoint and POST handling as requestToken; only the form fields differ.
    HttpsConnection conn = new HttpsConnection(new BIpHost(HelperUrl.getHost(config().getAccessTokenUrl())), 443, "/oauth/token");
    HelperPropertiesCollection props = new HelperPropertiesCollection();
    try {
      // The refresh grant sends only the client id and the stored refresh token, with no user
      // credentials or client secret.
      props.add("grant_type", "refresh_token");
      props.add("client_id", config().getDecodedApiClientId());
      props.add("refresh_token", refreshToken);

      byte[] buf = props.toLineString().getBytes();
      if (log.isLoggable(Level.FINEST)) {
        log.finest("content length=" + buf.length);
      }

      conn.setRequestMethod("POST");
      conn.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
      while (conn.getRequestHeader("content-length") != null) {
        conn.removeRequestHeader("content-length");
      }
      conn.setRequestHeader("content-length", buf.length);
      conn.setTimeout(config().getTimeout());
      conn.connect(buf.length, new ByteArrayInputStream(buf));

      byte[] responseContent = conn.readContent();
      String response = "";
      JSONParser parser = new JSONParser();
      // An empty body leaves the empty object, which loadTokenValues rejects for lacking
      // access_token, so updateToken then invalidates.
      if (responseContent.length > 0) {
        response = new String(responseContent);
        result = (JSONObject) parser.parse(response);
      }

      // Unlike requestToken, the response length is not logged here; the status handling is
      // otherwise the same.
      if (conn.getStatusCode() == 200) {
        if (log.isLoggable(Level.FINE)) {
          log.fine("requestRefreshToken response ok");
        }
      } else {
        log.warning("requestRefreshToken response fail, status=" + conn.getStatusMessage() + " response=" + response);
        setLastFailCause("requestRefreshToken response fail");
        setLastFailTime(Clock.time());
      }

      conn.close();
    } catch (Exception e) {
      // Exceptions from the refresh request end here, and updateToken then invalidates because no
      // access_token was loaded.
      log.severe("requestRefreshToken IOException: " + e.getMessage());
      setLastFailCause("requestRefreshToken IOException");
      setLastFailTime(Clock.time());
    }

    return result;
  }

  // Empty until a token has been loaded and again after invalidateToken.
  public String getAccessToken() { return accessToken; }

  // Starts as Bearer and is replaced only when a reply carries token_type.
  public String getTokenType() { return tokenType; }


  // This cast relies on isParentLegal allowing only a BEvvarixDigitalEcosystem parent.
  protected BEvvarixDigitalEcosystem network() { return (BEvvarixDigitalEcosystem)getParent(); }

  // Looks the config up through the parent on each call, so requests always use the current
  // settings.
  protected BEcosystemConfig config() {
    return network().getEcosystemConfig();
  }

  // These token fields are plain Java fields, not slots, shared by updateToken, loadTokenValues
  // and invalidateToken.
  private String accessToken = "";
  private String refreshToken = "";
  private String tokenType = "Bearer";
  // Seconds from expires_in; 0 means no known expiry and forces the password-grant branch.
  private long tokenExpire = 0;

}
