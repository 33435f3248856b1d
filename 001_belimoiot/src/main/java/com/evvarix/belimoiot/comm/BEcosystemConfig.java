package com.evvarix.belimoiot.comm;

import com.evvarix.belimoiot.BEvvarixDigitalEcosystem;
import com.evvarix.belimoiot.helpers.HelperCommon;
import com.evvarix.belimoiot.helpers.HelperUrl;
import com.tridium.ndriver.comm.ILinkLayer;
import com.tridium.ndriver.comm.NComm;
import com.tridium.ndriver.datatypes.BCommConfig;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.security.BPassword;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Configuration settings for the ecosystem
 */
@NiagaraType
@NiagaraProperties({
    // Ready and LastFailTime are status slots written by checkConfig. The other slots are user
    // settings read by the authorization component.
    @NiagaraProperty(name = "Ready", type = "boolean", defaultValue = "false", flags = 1),
    @NiagaraProperty(name = "LastFailTime", type = "BAbsTime", defaultValue = "BAbsTime.NULL", flags = 3),
    @NiagaraProperty(name = "AccessTokenUrl", type = "String", defaultValue = "new String(\"https://id.ecosystem.example\")", flags = 8),
    @NiagaraProperty(name = "Username", type = "String", defaultValue = "user@mail.example", flags = 8),
    @NiagaraProperty(name = "Password", type = "BPassword", defaultValue = "BPassword.make(\"1234\")", flags = 8),
    @NiagaraProperty(name = "ApiIdentifier", type = "String", defaultValue = "https://api.cloud.ecosystem.example/", flags = 8),
    @NiagaraProperty(name = "ApiBaseUrl", type = "String", defaultValue = "https://cloud.ecosystem.example/", flags = 8),
    @NiagaraProperty(name = "ApiClientId", type = "BPassword", defaultValue = "BPassword.make(\"1234\")", flags = 8),
    @NiagaraProperty(name = "ApiClientSecret", type = "BPassword", defaultValue = "BPassword.make(\"1234\")", flags = 8),
    @NiagaraProperty(name = "Timeout", type = "int", defaultValue = "5000", flags = 8,
        facets = {
            @Facet(name = "BFacets.MIN", value = "10"),
            @Facet(name = "BFacets.MAX", value = "30000")
        })
})
public class BEcosystemConfig extends BCommConfig {
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  ////////////////////////////////////////////////////////////////
  // Property "Ready"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code Ready} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#getReady
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#setReady
   */
  public static final Property Ready = newProperty(1, false, null);
  
  /**
   * Get the {@code Ready} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#Ready
   */
  public boolean getReady() { return getBoolean(Ready); }
  
  /**
   * Set the {@code Ready} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#Ready
   */
  public void setReady(boolean v) { setBoolean(Ready, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "LastFailTime"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code LastFailTime} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#getLastFailTime
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#setLastFailTime
   */
  public static final Property LastFailTime = newProperty(3, BAbsTime.NULL, null);
  
  /**
   * Get the {@code LastFailTime} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#LastFailTime
   */
  public BAbsTime getLastFailTime() { return (BAbsTime)get(LastFailTime); }
  
  /**
   * Set the {@code LastFailTime} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#LastFailTime
   */
  public void setLastFailTime(BAbsTime v) { set(LastFailTime, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "AccessTokenUrl"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code AccessTokenUrl} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#getAccessTokenUrl
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#setAccessTokenUrl
   */
  public static final Property AccessTokenUrl = newProperty(8, new String("https://id.ecosystem.example"), null);
  
  /**
   * Get the {@code AccessTokenUrl} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#AccessTokenUrl
   */
  public String getAccessTokenUrl() { return getString(AccessTokenUrl); }
  
  /**
   * Set the {@code AccessTokenUrl} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#AccessTokenUrl
   */
  public void setAccessTokenUrl(String v) { setString(AccessTokenUrl, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "Username"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code Username} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#getUsername
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#setUsername
   */
  public static final Property Username = newProperty(8, "user@mail.example", null);
  
  /**
   * Get the {@code Username} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#Username
   */
  public String getUsername() { return getString(Username); }
  
  /**
   * Set the {@code Username} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#Username
   */
  public void setUsername(String v) { setString(Username, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "Password"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code Password} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#getPassword
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#setPassword
   */
  public static final Property Password = newProperty(8, BPassword.make("1234"), null);
  
  /**
   * Get the {@code Password} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#Password
   */
  public BPassword getPassword() { return (BPassword)get(Password); }
  
  /**
   * Set the {@code Password} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#Password
   */
  public void setPassword(BPassword v) { set(Password, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "ApiIdentifier"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code ApiIdentifier} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#getApiIdentifier
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#setApiIdentifier
   */
  public static final Property ApiIdentifier = newProperty(8, "https://api.cloud.ecosystem.example/", null);
  
  /**
   * Get the {@code ApiIdentifier} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#ApiIdentifier
   */
  public String getApiIdentifier() { return getString(ApiIdentifier); }
  
  /**
   * Set the {@code ApiIdentifier} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#ApiIdentifier
   */
  public void setApiIdentifier(String v) { setString(ApiIdentifier, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "ApiBaseUrl"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code ApiBaseUrl} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#getApiBaseUrl
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#setApiBaseUrl
   */
  public static final Property ApiBaseUrl = newProperty(8, "https://cloud.ecosystem.example/", null);
  
  /**
   * Get the {@code ApiBaseUrl} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#ApiBaseUrl
   */
  public String getApiBaseUrl() { return getString(ApiBaseUrl); }
  
  /**
   * Set the {@code ApiBaseUrl} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#ApiBaseUrl
   */
  public void setApiBaseUrl(String v) { setString(ApiBaseUrl, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "ApiClientId"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code ApiClientId} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#getApiClientId
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#setApiClientId
   */
  public static final Property ApiClientId = newProperty(8, BPassword.make("1234"), null);
  
  /**
   * Get the {@code ApiClientId} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#ApiClientId
   */
  public BPassword getApiClientId() { return (BPassword)get(ApiClientId); }
  
  /**
   * Set the {@code ApiClientId} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#ApiClientId
   */
  public void setApiClientId(BPassword v) { set(ApiClientId, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "ApiClientSecret"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code ApiClientSecret} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#getApiClientSecret
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#setApiClientSecret
   */
  public static final Property ApiClientSecret = newProperty(8, BPassword.make("1234"), null);
  
  /**
   * Get the {@code ApiClientSecret} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#ApiClientSecret
   */
  public BPassword getApiClientSecret() { return (BPassword)get(ApiClientSecret); }
  
  /**
   * Set the {@code ApiClientSecret} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#ApiClientSecret
   */
  public void setApiClientSecret(BPassword v) { set(ApiClientSecret, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "Timeout"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code Timeout} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#getTimeout
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#setTimeout
   */
  public static final Property Timeout = newProperty(8, 5000, BFacets.make(BFacets.make("min", 10), BFacets.make("max", 30000)));
  
  /**
   * Get the {@code Timeout} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#Timeout
   */
  public int getTimeout() { return getInt(Timeout); }
  
  /**
   * Set the {@code Timeout} property.
   * @see com.evvarix.belimoiot.comm.BEcosystemConfig#Timeout
   */
  public void setTimeout(int v) { setInt(Timeout, v, null); }

  //region
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEcosystemConfig.class);
  //endregion

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  @Override
  public void ccChanged(Property property, Context context) {
    // The guard avoids building the log string unless FINEST is enabled.
    if (log.isLoggable(Level.FINEST)) {
      log.finest("ccChanged p=" + property.getName());
    }
    super.ccChanged(property, context);
  }

  /**
   * Can be installed only into a BEvvarixDigitalEcosystem
   * @param parent   The parent component
   * @return         TRUE if the parent is legal
   */
  @Override
  public boolean isParentLegal(BComponent parent) {
    if (!super.isParentLegal(parent)) {
      return false;
    }

    return parent instanceof BEvvarixDigitalEcosystem;
  }

  /**
   * Create a dummy linklayer
   * Nothing to do here
   * @param nComm  NComm parent that uses this LinkLayer.
   * @return      Communication link layer
   */
  public ILinkLayer makeLinkLayer(NComm nComm) {
    // A new instance is returned on every call. All its methods are empty, so this link layer
    // carries no traffic of its own.
    return new BEcosystemLinkLayer();
  }

  /**
   * Check configuration settings
   * @return  TRUE if all config is correctly set
   */
  public boolean checkConfig() {
    // Each later failing check overwrites result, so only the last failure is reported. If both
    // ApiBaseUrl and AccessTokenUrl are invalid, the cause reads "Invalid Access Token Url".
    String result = "";

    if (!HelperUrl.isValid(getApiBaseUrl() )) result = "Invalid Api Base Url";
    if (!HelperUrl.isValid(getApiIdentifier() )) result = "Invalid Api Identifier";
    if (!HelperUrl.isValid(getAccessTokenUrl() )) result = "Invalid Access Token Url";

    // An empty result means all three URLs passed HelperUrl.isValid.
    if (result.length() == 0) {
      setReady(true  );
      setFaultCause("");
    }
    else {
      setReady( false );
      // The fail time is written only on failure. The success path sets Ready and clears the
      // fault cause.
      setFaultCause(result );
      setLastFailTime(Clock.time() );
    }

    // The return value always equals the Ready slot just written.
    return getReady();
  }

  private static final Logger log = Logger.getLogger(HelperCommon.MainLoggerName() + ".config");

  /**
   * Returns configured password deciphered
   * @return  configured password deciphered
   */
  public String getDecodedPassword() {
    BPassword password = getPassword();

    // BPassword.getValue runs inside doPrivileged, so this module's permissions apply rather than
    // those of the calling code. The plain text is returned to the caller.
    return AccessController.doPrivileged((PrivilegedAction<String>) password::getValue);
  }

  /**
   * Returns api client id deciphered
   * @return  api client id deciphered
   */
  public String getDecodedApiClientId() {
    BPassword password = getApiClientId();

    // Same privileged read as getDecodedPassword, applied to the client id. The id is stored as a
    // BPassword, so the value stays hidden in the slot.
    return AccessController.doPrivileged((PrivilegedAction<String>) password::getValue);
  }

  /**
   * Returns client secret deciphered
   * @return  client secret deciphered
   */
  public String getDecodedApiClientSecret() {
    BPassword password = getApiClientSecret();

    // Same privileged read, applied to the client secret. Only the password grant in the
    // authorization component sends this value.
    return AccessController.doPrivileged((PrivilegedAction<String>) password::getValue);
  }
}
