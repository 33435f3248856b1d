/*
 * Tests the network's own actions against the test cloud: config validation, ping with its token
 * handling, token invalidation, the API connection test and the debug report. Ping both authorizes
 * and reads the API version. Token reuse, refresh near expiry and failure causes are checked
 * through the authorization component's fields. Log handlers, log levels and `System.out` are
 * replaced only for one test and restored in `finally`.
 */
package com.evvarix.belimoiot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvarix.belimoiot.comm.BEcosystemAuthorization;
import com.evvarix.belimoiot.comm.BEcosystemConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.baja.security.BPassword;
import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;

import org.junit.jupiter.api.Test;

/** The network's jobs: config check, ping, InvalidateToken, TestApiConnection, DebugReport. */
class NetworkTest
{
  @Test
  void configCheckNamesTheInvalidUrl() throws Exception
  {
    try (TestStation s = new TestStation())
    {
      BEcosystemConfig config = s.network.getEcosystemConfig();
      config.setApiBaseUrl("no url");
      // The check fails on the malformed URL, and the fault cause names that field.
      assertFalse(config.checkConfig());
      assertEquals("Invalid Api Base Url", config.getFaultCause());

      config.setApiBaseUrl("https://localhost/");
      assertTrue(config.checkConfig());
      // A passing check also marks the config ready.
      assertTrue(config.getReady());
    }
  }

  @Test
  void pingGetsTokenAndApiVersion() throws Exception
  {
    try (TestStation s = new TestStation())
    {
      s.network.ping();
      assertTrue(s.network.getEcosystemAuthorization().getReady());
      // The API version is read during ping, once the token is in place.
      assertEquals("3.1.0", s.network.getEcosystemResources().getApiVersion());
      assertEquals(BStatus.ok, s.network.getStatus());

      // a failed ping: its status change reaches the config through changed()
      s.network.getEcosystemConfig().setApiBaseUrl("no url");
      s.network.ping();
      assertTrue(s.network.getStatus().isDown());
      // Unlike the config's own fault cause, the network's names no field.
      assertEquals("Ecosystem invalid configuration.", s.network.getFaultCause());
      assertTrue(s.network.getEcosystemConfig().getStatus().isDown());
    }
  }

  @Test
  void pingFailsOnWrongPassword() throws Exception
  {
    try (TestStation s = new TestStation())
    {
      s.network.getEcosystemConfig().setPassword(BPassword.make("wrong"));
      s.network.ping();
      BEcosystemAuthorization auth = s.network.getEcosystemAuthorization();
      // The token request is refused, so authorization stays not ready and the network goes down.
      assertFalse(auth.getReady());
      assertTrue(s.network.getStatus().isDown());
      assertEquals("Ecosystem Authorization is missing", s.network.getFaultCause());
      // The cloud's error code and text are kept as the last fail cause, prefixed by the request
      // that failed.
      assertEquals("Token=invalid_grant wrong username or password", auth.getLastFailCause());
    }
  }

  @Test
  void tokenIsRefreshedOnlyNearExpiry() throws Exception
  {
    try (TestStation s = new TestStation())
    {
      BEcosystemAuthorization auth = s.network.getEcosystemAuthorization();
      s.network.ping();
      String first = auth.getAccessToken();
      s.network.ping();
      // A second ping within the token's lifetime reuses the token rather than fetching a new one.
      assertEquals(first, auth.getAccessToken());

      // 3590 s after the last token of 3600 s: the refresh grant runs; a wrong password is not sent
      s.network.getEcosystemConfig().setPassword(BPassword.make("wrong"));
      auth.setLastValidToken(BAbsTime.make(System.currentTimeMillis() - 3_590_000));
      s.network.ping();
      // Readiness proves the wrong password was not used; a password grant fails, as in
      // `pingFailsOnWrongPassword`.
      assertTrue(auth.getReady());
      assertNotEquals(first, auth.getAccessToken());
    }
  }

  @Test
  void invalidateTokenClearsTokenAndFailure() throws Exception
  {
    try (TestStation s = new TestStation())
    {
      BEcosystemAuthorization auth = s.network.getEcosystemAuthorization();
      s.network.getEcosystemConfig().setPassword(BPassword.make("wrong"));
      s.network.ping();
      // A ping after a failed one recovers once the password is correct again.
      s.network.getEcosystemConfig().setPassword(BPassword.make("secret-pass"));
      s.network.ping();
      assertTrue(auth.getReady());

      // Invalidation clears the token, the earlier fail cause and the time of the last valid
      // token.
      auth.InvalidateToken();
      assertFalse(auth.getReady());
      assertEquals("", auth.getAccessToken());
      assertEquals("", auth.getLastFailCause());
      assertTrue(auth.getLastValidToken().isNull());
    }
  }

  @Test
  void testApiConnectionLogsTheDevicesAtFine() throws Exception
  {
    // The ecosystem logger receives the device list, so a handler on it captures the output.
    Logger log = Logger.getLogger("EvvarixIoT.ecosystem");
    List<LogRecord> records = new ArrayList<>();
    Handler h = new Handler()
    {
      @Override public void publish(LogRecord r) { records.add(r); }
      @Override public void flush() {}
      @Override public void close() {}
    };
    log.addHandler(h);
    // Without FINE on the logger, the record would be filtered out before reaching the handler.
    log.setLevel(Level.FINE);
    try (TestStation s = new TestStation())
    {
      s.network.ping();
      s.network.TestApiConnection();
      // One record lists all three devices, even though they span two pages.
      assertEquals(1, records.size());
      assertEquals(Level.FINE, records.get(0).getLevel());
      String devices = records.get(0).getMessage();
      assertTrue(devices.contains("dev-001") && devices.contains("dev-002") && devices.contains("dev-003"), devices);
    }
    finally
    {
      log.removeHandler(h);
      // A null level makes the logger inherit its parent's level again.
      log.setLevel(null);
    }
  }

  @Test
  void debugReportListsDevicesAndPingables() throws Exception
  {
    try (TestStation s = new TestStation())
    {
      s.addDevice("AHU1", "dev-001");
      PrintStream out = System.out;
      ByteArrayOutputStream text = new ByteArrayOutputStream();
      // The report is printed to standard output, so it is redirected into a buffer and restored
      // in `finally`.
      System.setOut(new PrintStream(text, true));
      try { s.network.DebugReport(); }
      finally { System.setOut(out); }
      String report = text.toString();
      // Each report line has the form "index: name". Device names and pingable classes are
      // numbered separately from 0.
      List<String> lines = List.of(report.split("\n"));
      assertTrue(lines.contains("0: AHU1"), report);
      assertTrue(lines.contains("0: class com.evvarix.belimoiot.BEvvarixDigitalEcosystem"), report);
      // Pingables list the network at 0 and the device at 1.
      assertTrue(lines.contains("1: class com.evvarix.belimoiot.BEvvarixIoTDevice"), report);
    }
  }
}
