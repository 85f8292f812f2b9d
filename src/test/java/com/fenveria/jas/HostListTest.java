package com.fenveria.jas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenveria.jas.bean.HostBean;
import com.fenveria.jas.service.HostServiceImpl;
import com.fenveria.jas.utils.CircleImg;
import com.fenveria.jas.utils.HostListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 1 to 6: the host list, adding, editing, deleting, the avatar, opening a host. */
public class HostListTest extends AppTest {

	private HostListActivity openList() {
		return Robolectric.buildActivity(HostListActivity.class).setup().visible().get();
	}

	private static View row(HostListActivity list, int position) {
		idle();
		return ((SwipeListView) list.findViewById(R.id.hostList)).getChildAt(position);
	}

	private static String label(HostListActivity list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.host_list_lable)).getText().toString();
	}

	private static boolean ticked(HostListActivity list, int position) {
		return row(list, position).findViewById(R.id.host_list_select).getVisibility() == View.VISIBLE;
	}

	private static void tapRow(HostListActivity list, int position) {
		SwipeListView view = list.findViewById(R.id.hostList);
		view.performItemClick(view.getChildAt(position), position, position);
	}

	@Test
	public void listShowsHostsWithTheSelectedOneTicked() {
		addHost("Home", "13800000001", "1234");
		addHost("Shop", "13800000002", "5678");
		HostListActivity list = openList();
		assertEquals(2, ((SwipeListView) list.findViewById(R.id.hostList)).getCount());
		assertEquals("Shop", label(list, 0));
		assertTrue(ticked(list, 0));
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.host_list_select).getVisibility());
	}

	@Test
	public void addHostChecksEachFieldThenStoresAndSelectsIt() {
		HostListActivity list = openList();
		list.findViewById(R.id.host_list_btn).performClick();
		HostActivity host = startNext(list, HostActivity.class).get();
		View save = host.findViewById(R.id.loginBtn);

		type(host, R.id.hostPwd, "1234");
		type(host, R.id.hostPhone, "13800000001");
		save.performClick();
		assertTrue(ShadowToast.showedToast(host.getString(R.string.add_error2)));
		type(host, R.id.hostName, "Home");
		type(host, R.id.hostPwd, "12a4");
		save.performClick();
		assertTrue(ShadowToast.showedToast(host.getString(R.string.add_error1)));
		type(host, R.id.hostPwd, "1234");
		type(host, R.id.hostPhone, "138-0000");
		save.performClick();
		assertTrue(ShadowToast.showedToast(host.getString(R.string.add_error3)));
		assertTrue(!host.isFinishing());

		type(host, R.id.hostPhone, "13800000001");
		save.performClick();
		assertTrue(host.isFinishing());
		shadowOf(list).receiveResult(new Intent(list, HostActivity.class), Activity.RESULT_CANCELED, null);
		assertEquals("Home", label(list, 0));
		assertTrue(ticked(list, 0));
		assertEquals("Home", HostServiceImpl.getInstance().getHost().getHostName());
	}

	@Test
	public void editModeOpensARowFilledInAndSavingUpdatesIt() {
		addHost("Home", "13800000001", "1234");
		HostListActivity list = openList();
		list.findViewById(R.id.title_left_text).performClick();
		tapRow(list, 0);
		HostActivity host = startNext(list, HostActivity.class).get();
		assertEquals("13800000001", ((TextView) host.findViewById(R.id.hostPhone)).getText().toString());
		type(host, R.id.hostName, "Office");
		host.findViewById(R.id.loginBtn).performClick();
		assertTrue(host.isFinishing());
		shadowOf(list).receiveResult(new Intent(list, HostActivity.class), Activity.RESULT_CANCELED, null);
		assertEquals("Office", label(list, 0));
		assertEquals(1, HostServiceImpl.getInstance().getHosts().size());
	}

	@Test
	public void editModeDeletesBySelectionButtonAndByRowRightArea() {
		addHost("Home", "13800000001", "1234");
		addHost("Shop", "13800000002", "5678");
		addHost("Farm", "13800000003", "4321");
		HostListActivity list = openList();
		list.findViewById(R.id.title_left_text).performClick();
		assertEquals(list.getString(R.string.host_delete), ((TextView) list.findViewById(R.id.host_list_btn)).getText());

		list.findViewById(R.id.host_list_btn).performClick();
		List<HostBean> hosts = HostServiceImpl.getInstance().getHosts();
		assertEquals(2, hosts.size());
		assertEquals("Shop", HostServiceImpl.getInstance().getHost().getHostName());
		assertEquals("Shop", label(list, 0));
		assertTrue(ticked(list, 0));

		SwipeListView rows = list.findViewById(R.id.hostList);
		View shop = row(list, 1);
		float y = shop.getTop() + shop.getHeight() / 2f;
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, y, 0));
		assertEquals(rows.getRightViewWidth(), shop.getScrollX());
		shop.findViewById(R.id.item_right).performClick();
		assertEquals(0, shop.getScrollX());
		assertEquals(1, HostServiceImpl.getInstance().getHosts().size());
		assertEquals("Shop", label(list, 0));
	}

	@Test
	public void deleteButtonOnAnEmptyListDeletesNothing() {
		HostListActivity list = openList();
		list.findViewById(R.id.title_left_text).performClick();
		list.findViewById(R.id.host_list_btn).performClick();
		assertEquals(0, ((SwipeListView) list.findViewById(R.id.hostList)).getCount());
		assertEquals(list.getString(R.string.host_delete), ((TextView) list.findViewById(R.id.host_list_btn)).getText());
	}

	@Test
	public void avatarIsPickedCroppedSavedAndLoadedBack() {
		HostListActivity list = openList();
		list.findViewById(R.id.host_list_btn).performClick();
		HostActivity host = startNext(list, HostActivity.class).get();
		host.findViewById(R.id.avatarImg).performClick();
		PopupWindow popup = shadowOf(host.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.takePhotoBtn).performClick();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(host).getNextStartedActivity().getAction());
		host.findViewById(R.id.avatarImg).performClick();
		shadowOf(host.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pickPhotoBtn).performClick();
		Intent pick = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(host).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap photo = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		shadowOf(host).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertNotNull(((CircleImg) host.findViewById(R.id.avatarImg)).getDrawable());

		type(host, R.id.hostName, "Home");
		type(host, R.id.hostPwd, "1234");
		type(host, R.id.hostPhone, "13800000001");
		host.findViewById(R.id.loginBtn).performClick();
		String path = HostServiceImpl.getInstance().setContext(host).getHost().getImgPath();
		assertTrue(path.endsWith(".jpg") && new java.io.File(path).isFile());

		shadowOf(list).receiveResult(new Intent(list, HostActivity.class), Activity.RESULT_CANCELED, null);
		assertTrue(((ImageView) row(list, 0).findViewById(R.id.host_list_host_img)).getDrawable() instanceof BitmapDrawable);
		// Rows load their avatars without leaving the files open.
		HostListAdapter adapter = (HostListAdapter) ((ListView) list.findViewById(R.id.hostList)).getAdapter();
		int open = new java.io.File("/proc/self/fd").list().length;
		for (int i = 0; i < 100; i++) {
			adapter.getLoacalBitmap(path);
		}
		assertTrue(new java.io.File("/proc/self/fd").list().length < open + 50);
		MainActivity main = startMain();
		assertTrue(((CircleImg) main.findViewById(R.id.avatarImg2)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void tappingARowSelectsItAndOpensTheMainScreen() {
		addHost("Home", "13800000001", "1234");
		addHost("Shop", "13800000002", "5678");
		HostListActivity list = openList();
		tapRow(list, 1);
		assertEquals("Home", HostServiceImpl.getInstance().getHost().getHostName());
		assertTrue(ticked(list, 1));
		assertTrue(!ticked(list, 0));
		startNext(list, MainActivity.class);
	}
}
