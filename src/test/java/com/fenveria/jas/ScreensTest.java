package com.fenveria.jas;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void hostListOpens() {
		HostListActivity a = Robolectric.buildActivity(HostListActivity.class).setup().get();
		assertNotNull(a.findViewById(R.id.host_list_btn));
	}

	@Test
	public void mainOpens() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(a.findViewById(R.id.main_radio));
		assertNotNull(a.getLocalActivityManager().getActivity("home"));
	}
}
