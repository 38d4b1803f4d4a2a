package com.norbelix.mobile.lbs.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norbelix.mobile.lbs.report.support.AppContext;
import com.norbelix.mobile.lbs.report.support.FileUtils2;
import com.norbelix.mobile.lbs.report.support.Logger2;
import com.norbelix.mobile.lbs.report.support.SessionManager;
import com.norbelix.mobile.lbs.report.upload2.ReportFacade;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.ShellEndpoints;
import host.StandInServer;

/** The records' way from the store to the statistics server, and the session rule. */
@RunWith(RobolectricTestRunner.class)
public class ReportStoreTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        ReportFacade.init(app);
        ReportFacade.sink.release();
    }

    private static JSONObject event(String key) throws Exception {
        return new JSONObject().put("key", key).put("time", 1L);
    }

    private JSONObject nextPackage() throws Exception {
        byte[] data = ReportFacade.sink.readPersisted(app);
        return data.length == 0 ? null : new JSONObject(Logger2.decodePackage(data));
    }

    @Test
    public void storedRecordsAreGroupedByKindAndAHeaderTravelsAlone() throws Exception {
        ReportFacade.reportEvent(app, event("a"), false, QHStatAgent.DataUploadLevel.L5);
        ReportFacade.reportException(app, "s-1", new JSONObject().put("stacktrace", "x"));
        ReportFacade.reportTimed(app, new JSONObject().put("k", "key"), 3L, QHStatAgent.DataUploadLevel.L5);
        ReportFacade.reportEvent(app, event("b"), false, QHStatAgent.DataUploadLevel.L5);

        JSONObject first = nextPackage();
        assertEquals("a", first.getJSONArray("event").getJSONObject(0).getString("key"));
        assertEquals("s-1", first.getJSONArray("exception").getJSONObject(0).getString("session"));
        assertTrue(ReportFacade.isReady(app));

        JSONObject second = nextPackage();
        assertEquals(3L, second.getLong("type"));
        assertEquals("key", second.getJSONObject("header").getString("k"));
        assertFalse(second.has("event"));
        assertTrue(ReportFacade.isReady(app));

        assertEquals("b", nextPackage().getJSONArray("event").getJSONObject(0).getString("key"));
        assertTrue(ReportFacade.isReady(app));
        assertEquals(null, nextPackage());
    }

    @Test
    public void aRecordLineCutShortByADeathInAnAppendIsSkipped() throws Exception {
        ReportFacade.reportEvent(app, event("a"), false, QHStatAgent.DataUploadLevel.L5);
        File records = new File(new File(FileUtils2.getDataDir(app), "records"), "records.jsonl");
        FileUtils2.writeBytes(records, "{\"k\":\"event\",\"d\":{\"key\"".getBytes(Logger2.UTF8), true);
        ReportFacade.reportEvent(app, event("b"), false, QHStatAgent.DataUploadLevel.L5);
        ReportFacade.reportEvent(app, event("c"), false, QHStatAgent.DataUploadLevel.L5);

        JSONArray events = nextPackage().getJSONArray("event");
        assertEquals("a", events.getJSONObject(0).getString("key"));
        assertEquals("c", events.getJSONObject(events.length() - 1).getString("key"));
    }

    private static int deliveries(String key) {
        int delivered = 0;
        for (JSONObject record : ShellEndpoints.statRecords()) {
            if (key.equals(record.optString("key"))) {
                delivered++;
            }
        }
        return delivered;
    }

    @Test
    public void aPackageTheServerRefusedIsKeptAndSentWithTheNextUpload() throws Exception {
        StandInServer.start();
        String upload = AppContext.uploadUrl;
        String backup = AppContext.backupUrl;
        ReportFacade.reportEvent(app, event("kept_through_failure"), false, QHStatAgent.DataUploadLevel.L5);
        try {
            AppContext.uploadUrl = "https://stat.example/refused";
            AppContext.backupUrl = "https://stat-backup.example/refused";
            Logger2.uploadNow(app, true);
            long end = System.currentTimeMillis() + 20000;
            while (StandInServer.received(null, "/refused").isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        } finally {
            AppContext.uploadUrl = upload;
            AppContext.backupUrl = backup;
        }
        assertTrue("the upload was tried", !StandInServer.received(null, "/refused").isEmpty());
        assertEquals(0, deliveries("kept_through_failure"));

        Logger2.uploadNow(app, true);
        long end = System.currentTimeMillis() + 20000;
        while (deliveries("kept_through_failure") == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        assertEquals("sent once, after the failure", 1, deliveries("kept_through_failure"));
    }

    @Test
    public void aResumeAfterTheSessionTimeoutStartsANewSessionAndReportsTheEndedOne() throws Exception {
        long start = 1_000_000L;
        SessionManager.isNewSession(app, start);
        String first = SessionManager.getSessionId(app);
        SessionManager.updateDuration(app, "QTrafficActivity", 5_000L, start + 5_000L);

        assertFalse("a resume within the timeout keeps the session", SessionManager.isNewSession(app, start + 60_000L));
        assertTrue(SessionManager.isNewSession(app, start + 5_000L + 31 * 60_000L));

        assertFalse(first.equals(SessionManager.getSessionId(app)));
        JSONObject terminate = nextPackage().getJSONArray("terminate").getJSONObject(0);
        assertEquals(first, terminate.getString("session"));
        assertEquals(5_000L, terminate.getLong("duration"));
        assertEquals("QTrafficActivity", terminate.getString("activities"));
    }
}
