/*
 * Opens each activity of the app under Robolectric and checks that a view id from its layout is
 * found. The main screen is started first with a host, and its manager and setting tabs are
 * created by clicking their radio buttons; the other screens are built directly.
 */
package com.fenveria.jas;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.fenveria.jas.utils.ly.MessageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Each screen starts with its layout. */
public class ScreensTest extends AppTest {

	private static void opens(Class<? extends Activity> type, Intent intent, int viewId) {
		assertNotNull(type.getSimpleName(), Robolectric.buildActivity(type, intent).setup().get().findViewById(viewId));
	}

	@Test
	public void everyScreenOpensWithItsLayout() {
		addHost("Home", "13800000001", "1234");
		MainActivity main = startMain();
		assertNotNull(main.findViewById(R.id.drawer_layout));
		main.findViewById(R.id.radio_manager).performClick();
		main.findViewById(R.id.radio_setting).performClick();
		HomeActivity home = tab(main, "home");
		assertNotNull(home.findViewById(R.id.bt_zjbf));
		assertNotNull(tab(main, "manager").findViewById(R.id.tv8));
		assertNotNull(tagged(tab(main, "setting"), "6"));
		// The test passes only if MessageUtils.init accepts the home tab and its handler without
		// throwing.
		MessageUtils.init(home, home.mHandler);

		opens(HostListActivity.class, null, R.id.hostList);
		opens(HostActivity.class, null, R.id.loginBtn);
		opens(SettingViewActivity.class, new Intent().putExtra("viewType", 3), R.id.fq_h);
		opens(HistoryActivity.class, null, R.id.draggable_list);
		opens(AlertActivity.class, null, android.R.id.content);
		opens(DeviceListActivity.class, null, R.id.deviceList);
		opens(LoadingActivity.class, null, R.id.progressBar1);
	}
}
