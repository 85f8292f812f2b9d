package com.fenveria.jas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.fenveria.jas.bean.HostBean;
import com.fenveria.jas.service.HostServiceImpl;
import com.fenveria.jas.utils.ly.MessageUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Base of the screen tests: the app's static state is cleared before each test, since the
 * classes outlive one test's application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void resetStatics() throws Exception {
		HostServiceImpl service = HostServiceImpl.getInstance();
		set(service, "nowHostBean", null);
		set(service, "selectIndex", -1);
		set(service, "hostList", new ArrayList<HostBean>());
		service.setContext(RuntimeEnvironment.getApplication());
		MessageUtils.mBluetoothUtils = null;
		MessageUtils.loadingState = 0;
		HostListActivity.isEdit = false;
		HostListActivity.isExit = false;
		HostListActivity.editHost = null;
		HostActivity.isEdit = false;
		HomeActivity.isShowScanWindow = false;
		HomeActivity.leftMenuIsOpen = false;
		MainActivity.handlers = null;
	}

	static void set(Object target, String name, Object value) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}

	/** Saves a host through the service, as HostActivity does; the newest one is selected. */
	static HostBean addHost(String name, String phone, String pwd) {
		HostBean bean = new HostBean();
		bean.setHostName(name);
		bean.setPhone(phone);
		bean.setHostPwd(pwd);
		bean.setImgPath("");
		bean.setIssel(1);
		HostServiceImpl service = HostServiceImpl.getInstance().setContext(RuntimeEnvironment.getApplication());
		service.save(bean);
		service.setContext(RuntimeEnvironment.getApplication());
		return service.getHost();
	}

	static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().visible().get();
	}

	static <T extends Activity> T tab(MainActivity main, String tag) {
		@SuppressWarnings("unchecked")
		T child = (T) main.getLocalActivityManager().getActivity(tag);
		return child;
	}

	/** The next intent that the app started, or null. */
	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity that the app asked for next, with that intent. */
	static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
		Intent intent = started();
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static View tagged(Activity a, String tag) {
		return a.getWindow().getDecorView().findViewWithTag(tag);
	}
}
