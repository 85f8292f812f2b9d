/*
 * Tests the host and history records behind HostManager and HostServiceImpl, the socket client
 * NetHelp against a local ServerSocket, and the dialog, toast and text helpers in Gwall. Host
 * tests add hosts with addHost, then read them through the HostServiceImpl singleton, calling
 * setContext again after each change before reading. The upgrade test writes an old version-2 host
 * table by hand and expects HostManager to still read its row. The NetHelp test lets NetHelp read
 * on its own thread while the test thread accepts, reads and writes on the peer socket and polls
 * for handler messages.
 */
package com.fenveria.jas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenveria.jas.bean.HistoryBean;
import com.fenveria.jas.bean.HostBean;
import com.fenveria.jas.manager.HostManager;
import com.fenveria.jas.service.HostServiceImpl;
import com.fenveria.jas.tool.DBTool;
import com.fenveria.jas.tool.NetHelp;
import com.fenveria.jas.utils.Gwall;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** Jobs 18 to 20: NetHelp, Gwall and the host records service. */
public class ServiceTest extends AppTest {

	/**
	 * Application context used to build HostManager and to open or delete the database file.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void hostsAreSelectedEditedAndDeleted() {
		addHost("A", "13800000001", "1111");
		addHost("B", "13800000002", "2222");
		HostServiceImpl service = HostServiceImpl.getInstance();
		// B was added last and is current before any selection is made.
		assertEquals("B", service.getHost().getHostName());
		// Index 1 selects A, so A sits second in the host list.
		service.selectHost(1);
		service.setContext(app);
		assertEquals(1, service.getSelectHostIndex());
		HostBean a = service.getHost();
		assertEquals("A", a.getHostName());

		a.setHostName("A2");
		assertTrue(service.edit(a));
		a.setLydz("gate");
		assertTrue(service.editLydz(a));
		// A fresh HostBean names no stored host, and edit returns false for it.
		assertFalse(service.edit(new HostBean()));
		service.setContext(app);
		assertEquals("A2", service.getHost().getHostName());
		assertEquals("gate", service.getHost().getLydz());

		assertTrue(service.delete(String.valueOf(a.getId())));
		assertEquals(1, service.getHosts().size());
		assertEquals("B", service.getHosts().get(0).getHostName());
		// The deleted host was selected and last, so the first one is current now.
		assertEquals(0, service.getSelectHostIndex());
		assertEquals("B", service.getHost().getHostName());
	}

	@Test
	public void historyIsPagedAndDeletedForTheCurrentHost() {
		addHost("A", "13800000001", "1111");
		HostManager manager = new HostManager(app);
		for (int i = 0; i < 25; i++) {
			manager.insertHistory("t" + i, new String[] { "a", "b" });
		}
		// 25 rows of this host and the row that recorded adding it, before any host was current.
		assertEquals(10, manager.getHistory(0, 10).size());
		// Offset 20 with limit 10 leaves 26 - 20 = 6 rows.
		assertEquals(6, manager.getHistory(20, 10).size());
		for (HistoryBean bean : manager.getHistory(0, 50)) {
			if (bean.type.equals("t0")) {
				// Stored items come back numbered with a tab, as "1.\ta", and an unused third slot
				// as an empty string.
				assertEquals("1.\ta", bean.items[0]);
				assertEquals("", bean.items[2]);
			}
		}

		// Only the current host's rows go; the row written before any host was current stays.
		assertTrue(manager.delHistory());
		assertEquals(1, manager.getHistory(0, 50).size());
	}

	@Test
	public void upgradeAddsLydzToAnOldHostTable() {
		app.deleteDatabase("jinan.db");
		File path = app.getDatabasePath("jinan.db");
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		// This table has no lydz column and the file is marked version 2, so HostManager must
		// upgrade it while keeping the row.
		old.execSQL("create table host(id integer primary key autoincrement,himg varchart(500),hname varchart(50),hpwd varchart(4),hphone varchart(50),issel integer)");
		old.execSQL("insert into host(hname) values('old')");
		old.setVersion(2);
		old.close();
		assertEquals("old", new HostManager(app).findHostALL().get(0).getHostName());
	}

	@Test(timeout = 20000)
	public void netHelpConnectsFramesARequestAndHandsTheReplyOn() throws Exception {
		final List<Object> got = new ArrayList<Object>();
		// Runs on the main looper, so messages reach got only when idle() runs inside waitFor.
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				got.add(msg.obj);
			}
		};
		// Port 0 takes any free port; the server listens on loopback with a backlog of 1.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			NetHelp.init("127.0.0.1", server.getLocalPort(), handler);
			try (Socket peer = server.accept()) {
				waitFor(got, 1);
				// init sends "YES" to the handler once it has connected.
				assertEquals("YES", got.get(0));
				assertTrue(NetHelp.sendMsg("A", new String[] { "x" }, handler));
				byte[] buffer = new byte[100];
				int n = peer.getInputStream().read(buffer);
				// The frame is a length tag, the command in brackets, then android, a fixed string
				// and the argument joined by ###; 34 is the length of the text after the tag: 3 +
				// 7 + 3 + 17 + 3 + 1.
				assertEquals("[length=34][A]android###11-22-33-44-55-66###x", new String(buffer, 0, n));
				// A reply that comes in two reads is gathered whole.
				peer.getOutputStream().write("[length=10]hello".getBytes());
				// The pause makes the two writes arrive as separate reads; the tag says 10 and
				// "hello" is 5, so NetHelp waits for "world" before handing on the whole text.
				Thread.sleep(300);
				peer.getOutputStream().write("world".getBytes());
				waitFor(got, 2);
				assertEquals("[length=10]helloworld", got.get(1));
			}
			// Once the server has closed the link, init connects again.
			Field socket = NetHelp.class.getDeclaredField("socket");
			socket.setAccessible(true);
			// Waits until NetHelp has closed its socket after the peer went away, so the second
			// init starts from a closed link.
			while (!((Socket) socket.get(null)).isClosed()) {
				Thread.sleep(10);
			}
			NetHelp.init("127.0.0.1", server.getLocalPort(), handler);
			try (Socket peer = server.accept()) {
				waitFor(got, 3);
				assertEquals("YES", got.get(2));
			} finally {
				// Ends NetHelp's reading thread.
				((Socket) socket.get(null)).close();
			}
		}
	}

	/**
	 * Sleeps and runs the main looper until the handler has collected count messages; it has no
	 * limit of its own, so the test's timeout ends a hang.
	 */
	private static void waitFor(List<Object> got, int count) throws InterruptedException {
		while (got.size() < count) {
			Thread.sleep(10);
			idle();
		}
	}

	@Test
	public void gwallShowsToastsDialogsAndTheLoadingDialog() {
		Activity a = Robolectric.buildActivity(AlertActivity.class).setup().get();
		Gwall.showToast(a, "one");
		// The form with true shows a long toast.
		Gwall.showToast(a, "two", true);
		assertEquals("two", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

		Gwall.alert(a, "msg");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("msg", shadowOf(alert).getMessage());
		assertEquals("确定", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		// alert puts its only button, 确定, in the negative slot and leaves the positive one hidden.
		assertFalse(alert.getButton(DialogInterface.BUTTON_POSITIVE).isShown());

		final List<Object> clicked = new ArrayList<Object>();
		Gwall.confirm(a, "T", "M", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				clicked.add(which);
			}
		}, null);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("T", shadowOf(confirm).getTitle());
		assertEquals("取消", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// confirm puts 取消 in the positive slot, so the given listener sits on the negative button;
		// one click records one call.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, clicked.size());

		Gwall.loadding(a, "wait");
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// closeLoading takes no argument; it closes the dialog loadding opened.
		Gwall.closeLoading();
		assertFalse(loading.isShowing());
	}

	@Test
	public void gwallTextLayoutSpacesItsCodes() {
		Activity a = Robolectric.buildActivity(AlertActivity.class).setup().get();
		// "A-01" is spaced around the dash and the barcode is split in two halves of four with two
		// spaces; with a null barcode only one child is built.
		LinearLayout full = Gwall.getTextLayout(a, "A-01", "12345678", "k", "y", "c");
		assertEquals(5, full.getChildCount());
		assertEquals("库位: A - 01", ((TextView) full.getChildAt(0)).getText().toString());
		assertEquals("条码: 1234  5678", ((TextView) full.getChildAt(1)).getText().toString());
		assertEquals(1, Gwall.getTextLayout(a, "B", null, "k", "y", "c").getChildCount());
	}

	@Test
	public void subZeroAndDotDropsTrailingZeros() {
		// Trailing zeros after the dot are dropped, then a bare dot; a number without a dot is
		// left alone.
		assertEquals("1.5", Gwall.subZeroAndDot("1.500"));
		assertEquals("2", Gwall.subZeroAndDot("2.0"));
		assertEquals("100", Gwall.subZeroAndDot("100"));
	}
}
