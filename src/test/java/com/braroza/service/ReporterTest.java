/*
 * Tests how Reporter sends usage records. Each report becomes an ampersand-joined key=value record
 * that is posted to the test server; if the post fails, the record is appended as a line to
 * report.txt in the app's files directory instead. upLoadReporterData later sends report.txt and
 * every file in the ReadyReport folder, deleting each one once it is sent. Sending does not finish
 * before the report calls return, so the tests poll the shared fake server from AppTest with
 * waitFor.
 */
package com.braroza.service;

import android.os.Environment;

import com.braroza.GlobalData;
import com.braroza.data.BraroZaData;
import com.braroza.utils.SystemUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import support.AppTest;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

public class ReporterTest extends AppTest {

	/**
	 * The app's files directory, which holds both report.txt and the ReadyReport folder.
	 */
	private final File files = RuntimeEnvironment.getApplication().getFilesDir();
	private final File saved = new File(files, "report.txt");

	/**
	 * Rereads report.txt on every call, so each check sees lines written since the last read.
	 */
	private List<String> savedLines() throws Exception {
		return Files.readAllLines(saved.toPath(), UTF_8);
	}

	@Test
	public void actionIsPostedOrSavedOnFailure() throws Exception {
		BraroZaData.setUid("u3");
		new Reporter().reportAction(1f, 4, "shop", "buy", "gold", "home");
		// The post is not complete when reportAction returns, so the test polls until the server
		// holds exactly one record.
		waitFor(() -> server.records().size() == 1);
		String record = server.records().get(0);
		assertTrue(record, record.startsWith("__type=action&timestamp="));
		assertTrue(record, record.contains("&appId=0&"));
		// The tail keeps a fixed order: rate, page, action, actionNo, uid, then content and
		// parentPage. The leading timestamp varies, so it is only checked by prefix.
		assertTrue(record, record.endsWith("&rate=1.0&page=shop&action=buy&actionNo=4&uid=u3&content=gold&parentPage=home"));
		assertFalse(saved.exists());

		// With the HTTP proxy pointed at port 1, the next post fails, and the record is written to
		// report.txt instead.
		System.setProperty("http.proxyPort", "1");
		new Reporter().reportAction(1f, 5, "shop", "sell", "", "");
		waitFor(saved::exists);
		assertEquals(1, savedLines().size());
		// With empty content and parentPage, the record ends at uid, so empty fields are left out
		// entirely.
		assertTrue(savedLines().get(0).endsWith("&page=shop&action=sell&actionNo=5&uid=u3"));
		// The count is still one: the failed record never reached the server.
		assertEquals(1, server.records().size());
	}

	@Test
	public void savedFilesAreUploadedAndDeleted() throws Exception {
		Reporter reporter = new Reporter();
		File ready = new File(files, "ReadyReport/ready_report_1.txt");
		ready.getParentFile().mkdirs();
		Files.write(ready.toPath(), "a=1\nb=2\n".getBytes(UTF_8));
		// an empty saved file adds no record
		new File(files, "ReadyReport/ready_report_0.txt").createNewFile();
		// The error record goes to report.txt, as savedLines shows right after.
		assertTrue(reporter.reportError(3, "table", "boom"));
		String error = savedLines().get(0);
		assertTrue(error, error.startsWith("__type=error&"));
		// Error records carry rate=1 with no decimal, unlike the 1.0 of action records, and a
		// fixed errType of crash.
		assertTrue(error, error.endsWith("&rate=1&page=table&errType=crash&actionNo=3&message=boom"));

		// ready_report_1 holds two lines and report.txt one, so three records in all; the empty
		// ready_report_0 adds none.
		reporter.upLoadReporterData();
		// Waiting until the ReadyReport folder is empty means every file in it was uploaded and
		// then deleted.
		waitFor(() -> ready.getParentFile().list().length == 0);
		assertFalse(saved.exists());
		List<String> records = server.records();
		assertEquals(3, records.size());
		assertTrue(records.containsAll(Arrays.asList("a=1", "b=2", error)));
	}

	@Test
	public void installOnlyOnFirstEntryAndDeviceInfo() throws Exception {
		Reporter reporter = new Reporter();
		// The data directory gets 100 blocks in all, 50 free and 20 available; only the available
		// count appears in the install record.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 20);
		GlobalData.isFirstEnter = false;
		// With isFirstEnter false, reportInstall returns false and sends nothing, so the device
		// record below is the first one the server receives.
		assertFalse(reporter.reportInstall());
		reporter.reportDeviceInfo();
		waitFor(() -> server.records().size() == 1);
		GlobalData.isFirstEnter = true;
		reporter.reportInstall();
		waitFor(() -> server.records().size() == 2);
		String device = server.records().get(0);
		assertTrue(device, device.contains("&page=braroza&action=device&actionNo=0&"));
		// The device content joins the network subtype, the resolution and the OS tag with '#'.
		assertTrue(device, device.contains("&content=" + SystemUtils.getNetworkSubType() + "#" + GlobalData.resolution + "#android35#"));
		String install = server.records().get(1);
		assertTrue(install, install.startsWith("__type=install&"));
		assertTrue(install, install.contains("&country=hk&"));
		// no external storage here; 20 free blocks of 4096 bytes inside
		assertTrue(install, install.endsWith("&availableExternalStorage=-1&availableInternalStorage=81920"));
	}
}
