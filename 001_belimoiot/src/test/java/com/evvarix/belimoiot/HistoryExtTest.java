/*
 * Tests the history extension on points of device dev-001. A manual upload fills a history from
 * the cloud starting at `uploadFrom`, and later uploads continue after the last stored record.
 * Clear empties the history, and remove deletes it only once the extension is disabled. Upload is
 * also shown to stop at a page that fails, and to run on its own polling timer, where enum values
 * are stored as ordinals.
 */
package com.evvarix.belimoiot;

import static com.evvarix.belimoiot.TestStation.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.baja.control.BControlPoint;
import javax.baja.history.BEnumTrendRecord;
import javax.baja.history.BNumericTrendRecord;
import javax.baja.history.BTrendRecord;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BEnum;
import javax.baja.sys.BRelTime;

import org.junit.jupiter.api.Test;

/** The history extension: preset, upload and its timer, clear, remove. */
class HistoryExtTest
{
  @Test
  void uploadClearAndRemove() throws Exception
  {
    try (TestStation s = new TestStation())
    {
      BEvvarixIoTDevice device = s.addDeviceWithPoints("AHU1", "dev-001");
      BControlPoint flow = (BControlPoint)device.getPoints().get("flow");
      BEvvarixIoTHistoryExt ext = new BEvvarixIoTHistoryExt();
      ext.setUploadFrom(BAbsTime.make("2026-12-16T09:30:00Z"));
      flow.add("history", ext);
      // The history is named from the extension's handle, so each extension gets its own history.
      assertEquals("Evvarix_" + ext.getHandle().toString().toUpperCase(), ext.getHistoryName().toString());
      // The history is created with unlimited capacity.
      assertEquals("unlimited", ext.getHistoryConfig().getCapacity().toString());

      ext.UploadHistory();
      List<BTrendRecord> records = ext.getHistory().getRecords();
      assertEquals(BNumericTrendRecord.TYPE, ext.getHistory().getRecordType());
      // Three numeric records on or after 09:30; the last is stamped 12:00.
      assertEquals("[55.0, 61.25, 48.0]", values(records).toString());
      assertEquals(BAbsTime.make("2026-12-16T12:00:00Z"), records.get(2).getTimestamp());

      // the next upload starts after the last stored record, whatever uploadFrom says
      ext.setUploadFrom(BAbsTime.make("2026-12-16T07:00:00Z"));
      ext.UploadHistory();
      // The earlier `uploadFrom` of 07:00 is ignored, so the count stays at 3 with no duplicates.
      assertEquals(3, ext.getHistory().getRecords().size());

      ext.ClearHistory();
      assertEquals(0, ext.getHistory().getRecords().size());

      // While the extension is enabled, remove leaves the history in place; only the disabled
      // extension removes it below.
      ext.RemoveHistory();
      assertNotNull(ext.getHistory());
      ext.setEnabled(false);
      ext.RemoveHistory();
      assertNull(ext.getHistory());
    }
  }

  @Test
  void uploadEndsAtAPageThatFails() throws Exception
  {
    try (TestStation s = new TestStation())
    {
      BEvvarixIoTDevice device = s.addDeviceWithPoints("AHU1", "dev-001");
      BEvvarixIoTHistoryExt ext = new BEvvarixIoTHistoryExt();
      ext.setUploadFrom(BAbsTime.make("2026-12-16T09:30:00Z"));
      ((BControlPoint)device.getPoints().get("flow")).add("history", ext);
      try (AutoCloseable cut = s.invalidateTokenAfterAPage())
      {
        // The timeout turns a retry loop on the failing second page into a test failure instead of
        // a hang.
        assertTimeoutPreemptively(Duration.ofSeconds(5), ext::UploadHistory);
      }
      // Two records a page: only the first page's two values were stored.
      assertEquals("[55.0, 61.25]", values(ext.getHistory().getRecords()).toString());
    }
  }

  @Test
  void pollingTimerUploadsEnumRecordsShiftedToOrdinals() throws Exception
  {
    try (TestStation s = new TestStation())
    {
      BEvvarixIoTDevice device = s.addDeviceWithPoints("AHU1", "dev-001");
      BEvvarixIoTHistoryExt ext = new BEvvarixIoTHistoryExt();
      ext.setUploadFrom(BAbsTime.make("2026-12-16T00:00:00Z"));
      // A 100 ms interval lets the timer upload well inside the five seconds `await` allows.
      ext.setPollingInterval(BRelTime.make(100));
      ((BControlPoint)device.getPoints().get("mode")).add("history", ext);

      // No manual upload is made; the timer alone creates and fills the history.
      await(() -> ext.getHistory() != null && ext.getHistory().getRecords().size() == 3);
      assertEquals(BEnumTrendRecord.TYPE, ext.getHistory().getRecordType());
      List<Integer> ordinals = new ArrayList<>();
      for (Object v : values(ext.getHistory().getRecords())) ordinals.add(((BEnum)v).getOrdinal());
      // Ordinals start at 1, matching enum ranges whose first tag sits at ordinal 1. In
      // `PointTest`, ordinal 2 is written to the cloud as value 1.
      assertEquals("[1, 2, 3]", ordinals.toString());
    }
  }

  /**
   * Collects the record values in stored order for comparison as one string.
   */
  private static List<Object> values(List<BTrendRecord> records)
  {
    List<Object> values = new ArrayList<>();
    for (BTrendRecord r : records) values.add(r.getValue());
    return values;
  }
}
