/*
 * Drives the main screen under Robolectric with one stored host (phone 13800000001, password 1234)
 * and checks that each tap sends the expected SMS, places a call or opens a screen. Most checks
 * call sms() right after a click, so each click pairs with one sms() in order. Settings pages are
 * built directly with a viewType extra through setting(), filled with type() and submitted with
 * send(). Bad input is checked with assertToast, which also requires that no intent was started.
 * History and the exit chain are checked by seeding the database and by passing result intents up
 * from one activity to the next.
 */
package com.fenveria.jas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenveria.jas.bean.HistoryBean;
import com.fenveria.jas.manager.HostManager;
import com.fenveria.jas.tool.DBTool;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 7 to 9 and 14 to 17: the main screen, its tabs, settings, history and the exit chain. */
public class MainScreenTest extends AppTest {

	/**
	 * Started in openHost before each test; tabs, drawer items and the radio bar are all read from
	 * it.
	 */
	private MainActivity main;

	@Before
	public void openHost() {
		// The host must be added before startMain so the main screen opens with a current host;
		// every SMS body checked below starts with this password, 1234.
		addHost("Home", "13800000001", "1234");
		main = startMain();
	}

	/**
	 * Gives the drawable resource id the view's background was inflated from; tests compare it
	 * with R.drawable ids, main_btn1 for the highlighted button and main_btn2 for a plain one.
	 */
	static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** The next intent started must be the SMS composer to the host; returns its body. */
	private String sms() {
		// A command body reads like "1234+B0": the host password, then one '+' part per command.
		Intent intent = started();
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		assertEquals("smsto:13800000001", intent.getDataString());
		return intent.getStringExtra("sms_body");
	}

	@Test
	public void radioBarSwitchesTabsAndMovesTheHighlight() {
		RadioGroup bar = main.findViewById(R.id.main_radio);
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertEquals(R.drawable.main_btn1, background(bar.getChildAt(0)));
		// Radio children and tab indexes do not line up: child 1 is the camera button and opens no
		// tab, so child 2 selects tab 1 and child 3 selects tab 2.
		bar.getChildAt(2).performClick();
		assertEquals(1, main.getTabHost().getCurrentTab());
		assertEquals(R.drawable.main_btn1, background(bar.getChildAt(2)));
		assertEquals(R.drawable.main_btn2, background(bar.getChildAt(0)));
		bar.getChildAt(3).performClick();
		assertEquals(2, main.getTabHost().getCurrentTab());
		assertEquals(R.drawable.main_btn1, background(bar.getChildAt(3)));
		assertEquals(R.drawable.main_btn2, background(bar.getChildAt(2)));
	}

	@Test
	public void cameraButtonOpensTheCameraAppsPageWhenItIsAbsent() {
		((RadioGroup) main.findViewById(R.id.main_radio)).getChildAt(1).performClick();
		// With no camera app in the test environment, the button starts a VIEW intent for the web
		// page instead.
		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.yoosee.co/", intent.getDataString());
	}

	@Test
	public void queryButtonSendsB0OncePerTap() {
		View query = main.findViewById(R.id.radio_query);
		query.performClick();
		assertEquals("1234+B0", sms());
		// Null here shows that the one tap started only one intent; the second tap must then send
		// the same body again.
		assertEquals(null, started());
		query.performClick();
		assertEquals("1234+B0", sms());
	}

	@Test
	public void drawerItemsOpenHistoryPasswordAboutAndHostList() {
		tagged(main, "showHistory").performClick();
		startNext(main, HistoryActivity.class);
		tagged(main, "updatepwd").performClick();
		// The viewType extra picks the settings page: 8 is change password and 7 is about, the
		// same numbers setting() takes.
		assertEquals(8, startNext(main, SettingViewActivity.class).getIntent().getIntExtra("viewType", -1));
		tagged(main, "showGuanyu").performClick();
		assertEquals(7, startNext(main, SettingViewActivity.class).getIntent().getIntExtra("viewType", -1));
		tagged(main, "changeUser").performClick();
		startNext(main, HostListActivity.class);
	}

	@Test
	public void homeButtonsSendTheirCommandsAndDialEachWithHistory() {
		HomeActivity home = tab(main, "home");
		home.findViewById(R.id.bt_zjbf).performClick();
		assertEquals("1234+A1", sms());
		home.findViewById(R.id.bt_ljbf).performClick();
		assertEquals("1234+A2", sms());
		home.findViewById(R.id.bt_cf).performClick();
		assertEquals("1234+A0", sms());
		home.findViewById(R.id.bt_hjzj).performClick();
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());

		// Each home command also stores a history row whose type is the button's label string;
		// collecting the types of the first 20 rows checks all four without relying on their
		// order.
		List<String> types = new ArrayList<String>();
		for (HistoryBean bean : new HostManager(main).getHistory(0, 20)) {
			types.add(bean.type);
		}
		for (int id : new int[] { R.string.home_zjbf, R.string.home_ljbf, R.string.home_cf, R.string.home_hjzj }) {
			assertTrue(types.contains(main.getString(id)));
		}
	}

	@Test
	public void managerSwitchesSendOnAndOffAndFlipTheirLook() {
		main.findViewById(R.id.radio_manager).performClick();
		ManagerActivity manager = tab(main, "manager");
		// After a tap the switch tagged "3" carries "3,1" (number, then on state) and sends C, the
		// number and the state; a second tap sends state 0 and shows the off drawable.
		View sw = tagged(manager, "3");
		sw.performClick();
		assertEquals("1234+C31", sms());
		assertEquals("3,1", sw.getTag());
		assertEquals(R.drawable.manager_on, background(sw));
		assertEquals(R.drawable.manager_open, background(manager.findViewById(R.id.tv3)));
		sw.performClick();
		assertEquals("1234+C30", sms());
		assertEquals(R.drawable.manager_off, background(sw));
	}

	/**
	 * Builds the page for one viewType and checks its panel is visible; panel ids are taken as
	 * R.id.setting10 plus viewType, so viewType 3 expects setting10 + 3.
	 */
	private SettingViewActivity setting(int viewType) {
		Intent intent = new Intent(main, SettingViewActivity.class).putExtra("viewType", viewType);
		SettingViewActivity view = Robolectric.buildActivity(SettingViewActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, view.findViewById(R.id.setting10 + viewType).getVisibility());
		return view;
	}

	private static void send(SettingViewActivity view) {
		// The title bar's right text is the action that checks the page's fields and sends its
		// command.
		view.findViewById(R.id.title_right_text).performClick();
	}

	/**
	 * A rejected entry must show the given toast and start no intent, so no SMS goes out for bad
	 * input.
	 */
	private void assertToast(SettingViewActivity view, int id) {
		assertEquals(view.getString(id), ShadowToast.getTextOfLatestToast());
		assertEquals(null, started());
	}

	@Test
	public void settingsCenterRowsOpenTheirScreens() {
		main.findViewById(R.id.radio_setting).performClick();
		SettingCenterActivity center = tab(main, "setting");
		// Setting-center rows are tagged with the viewType they open; row "4" opens the voice
		// page.
		tagged(center, "4").performClick();
		assertEquals(4, startNext(main, SettingViewActivity.class).getIntent().getIntExtra("viewType", -1));
	}

	@Test
	public void helpNumberScreenChecksAndSendsP() {
		SettingViewActivity view = setting(0);
		send(view);
		assertToast(view, R.string.setting_input_phone_msg);
		// An empty number is refused; after 110 is typed the body is the password, P and the
		// number.
		type(view, R.id.system_yjdhhm, "110");
		send(view);
		assertEquals("1234+P110", sms());
	}

	@Test
	public void alarmNumbersScreenNeedsATypeForEachNumberAndSendsD() {
		SettingViewActivity view = setting(1);
		type(view, R.id.dh_1, "555");
		send(view);
		assertToast(view, R.string.setting_input_state_msg);
		// Each filled number needs a type: bt_dh1 gives row 1 type 1, while on row 3 tapping dh
		// then dx leaves dx chosen (dh3's tag drops to 0), so the body is D, row, type, number:
		// D11555 and D32666.
		view.findViewById(R.id.bt_dh1).performClick();
		type(view, R.id.dh_3, "666");
		view.findViewById(R.id.bt_dh3).performClick();
		view.findViewById(R.id.bt_dx3).performClick();
		assertEquals("0,dh,3", view.findViewById(R.id.bt_dh3).getTag());
		send(view);
		assertEquals("1234+D11555+D32666", sms());
	}

	@Test
	public void smsPromptScreenNeedsANumberAndSendsEF() {
		SettingViewActivity view = setting(2);
		send(view);
		assertToast(view, R.string.setting_input_phone);
		type(view, R.id.dx_dh, "13900000000");
		// E carries the number, then F1 and F2 carry the two choices: dx_bcfk gives F10 and
		// dx_jldg gives F21.
		view.findViewById(R.id.dx_bcfk).performClick();
		view.findViewById(R.id.dx_jldg).performClick();
		send(view);
		assertEquals("1234+E13900000000+F10+F21", sms());
	}

	@Test
	public void zoneScreenChecksTheZoneAndSendsLKM() {
		SettingViewActivity view = setting(3);
		// Zone 16 is refused; zone 7 is sent padded to two digits as L071 (with fq_bjk), K07 (with
		// fq_sck) and M07 followed by the text.
		type(view, R.id.fq_h, "16");
		send(view);
		assertToast(view, R.string.setting_input_fqh);
		type(view, R.id.fq_h, "7");
		view.findViewById(R.id.fq_bjk).performClick();
		view.findViewById(R.id.fq_sck).performClick();
		type(view, R.id.fq_msg, "door");
		send(view);
		assertEquals("1234+L071+K07+M07door", sms());
		// Zone 0 takes no text, so type "0" goes out without one.
		type(view, R.id.fq_h, "0");
		view.findViewById(R.id.fq_scg).performClick();
		send(view);
		// Only the password goes out, so zone 0 with fq_scg adds no L, K or M part.
		assertEquals("1234", sms());
	}

	@Test
	public void voiceScreenSendsIJ() {
		SettingViewActivity view = setting(4);
		view.findViewById(R.id.sy_nzlbk).performClick();
		view.findViewById(R.id.sy_wzlbg).performClick();
		type(view, R.id.sy_time, "5");
		send(view);
		// I1 and I2 carry the two choices, sy_nzlbk giving 1 and sy_wzlbg giving 0, and J carries
		// the time padded to two digits, 5 becoming 05.
		assertEquals("1234+I11+I20+J05", sms());
	}

	@Test
	public void delayScreenRejects60AndSendsGH() {
		SettingViewActivity view = setting(5);
		// 60 is refused for this field, while 10 and 20 pass and are sent as G10 and H20.
		type(view, R.id.system_yc_bf, "60");
		send(view);
		assertToast(view, R.string.setting_bfyc_v);
		type(view, R.id.system_yc_bf, "10");
		type(view, R.id.system_yc_bj, "20");
		send(view);
		assertEquals("1234+G10+H20", sms());
	}

	@Test
	public void resetSendsO1AndClearsTheHostsHistory() {
		// A home command first leaves a history row; the reset button tagged "1" must send O1 and
		// delete that row with the rest of this host's history.
		tab(main, "home").findViewById(R.id.bt_cf).performClick();
		sms();
		SettingViewActivity view = setting(6);
		tagged(view, "1").performClick();
		assertEquals("1234+O1", sms());
		for (HistoryBean bean : new HostManager(main).getHistory(0, 20)) {
			assertTrue(!bean.type.equals(main.getString(R.string.home_cf)));
		}
	}

	@Test
	public void aboutShowsTheVersionCodeAndName() {
		TextView msg = setting(7).findViewById(R.id.gy_msg);
		// The about text ends with the app's version code and version name.
		assertTrue(msg.getText().toString().endsWith("Code:1 Name:1.0"));
	}

	@Test
	public void changePasswordChecksBothEntriesAndStoresTheNewOne() {
		SettingViewActivity view = setting(8);
		// Mismatched entries are refused; matching ones send N1 and the new password under the old
		// prefix 1234, close the page and store 4321 on the current host.
		type(view, R.id.newpwd, "4321");
		type(view, R.id.newpwd2, "4322");
		send(view);
		assertToast(view, R.string.updatepwd_error2);
		type(view, R.id.newpwd2, "4321");
		send(view);
		assertEquals("1234+N14321", sms());
		assertTrue(view.isFinishing());
		assertEquals("4321", com.fenveria.jas.service.HostServiceImpl.getInstance().setContext(main).getHost().getHostPwd());
	}

	@Test
	public void historyListsNewestFirstAndATapExpandsARow() {
		// Three rows are written straight into historyList, two for this host's phone and one for
		// another phone, with czsj values that set the expected order.
		SQLiteDatabase db = new DBTool(main).getWritableDatabase();
		db.execSQL("delete from historyList");
		db.execSQL("insert into historyList(hphone,czsj,czna,row1) values(?,?,?,?)",
				new Object[] { "13800000001", "2026-01-01 10:00:00", "old", "1.\tA" });
		db.execSQL("insert into historyList(hphone,czsj,czna,row1) values(?,?,?,?)",
				new Object[] { "13800000001", "2026-01-02 10:00:00", "new", "1.\tB" });
		db.execSQL("insert into historyList(hphone,czsj,czna,row1) values(?,?,?,?)",
				new Object[] { "13900000000", "2026-01-03 10:00:00", "other", "1.\tC" });
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().visible().get();
		ListView list = history.findViewById(R.id.draggable_list);
		idle();
		// Only the two rows of 13800000001 are listed, newest czsj first.
		assertEquals(2, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("new", ((TextView) row.findViewById(R.id.history_type)).getText().toString());
		// A tap on a row toggles its second item; rows are looked up again after each idle() in
		// case the list rebuilt its child views.
		row.findViewById(R.id.history_items).performClick();
		idle();
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.item2).getVisibility());
		list.getChildAt(0).findViewById(R.id.history_items).performClick();
		idle();
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.item2).getVisibility());
	}

	@Test
	public void backOpensTheExitDialogAndYesEndsEveryScreen() {
		// Mirrors a real start: the host list opens main, main opens history, and a confirmed exit
		// in history sends finish=1 back up the chain.
		HostListActivity hosts = Robolectric.buildActivity(HostListActivity.class).setup().visible().get();
		ListView rows = hosts.findViewById(R.id.hostList);
		idle();
		// Tapping the first host starts main; its intent is kept to pair main's result with the
		// host list later.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent toMain = started();
		tagged(main, "showHistory").performClick();
		// Peeked before startNext so the same intent can name the request when history's result is
		// handed to main.
		Intent opened = shadowOf(main.getApplication()).peekNextStartedActivity();
		HistoryActivity history = startNext(main, HistoryActivity.class).get();
		history.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(history.isFinishing());

		// Results are passed on by hand with receiveResult: history's finish=1 must make main
		// finish, and main's own result must then make the host list finish.
		Intent result = shadowOf(history).getResultIntent();
		assertEquals(1, result.getIntExtra("finish", 0));
		shadowOf((Activity) main).receiveResult(opened, Activity.RESULT_OK, result);
		assertTrue(main.isFinishing());
		shadowOf(hosts).receiveResult(toMain, Activity.RESULT_OK, shadowOf((Activity) main).getResultIntent());
		assertTrue(hosts.isFinishing());
	}
}
