/*
 * Collects a host's name, phone, password and avatar, then saves a new record or updates an
 * existing one through HostServiceImpl, choosing by the static isEdit flag. An avatar tap opens a
 * popup that leads to the gallery or the camera. Either result goes to a 300x300 crop, and the
 * cropped bitmap is written to a file whose path is stored with the record. Back asks for
 * confirmation. Confirming, or receiving a child result with "finish" set to 1, ends the activity
 * with that same flag so the caller can close too.
 */
package com.fenveria.jas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenveria.jas.bean.HostBean;
import com.fenveria.jas.service.HostServiceImpl;
import com.fenveria.jas.utils.CircleImg;
import com.fenveria.jas.utils.FileUtil;
import com.fenveria.jas.utils.SelectPicPopupWindow;
import com.fenveria.jas.utils.ly.MessageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 车主信息编辑
 * 
 */
public class HostActivity extends Activity implements OnClickListener {
	/**
	 * The camera writes its photo to this name in the external storage root, and the
	 * REQUESTCODE_TAKE branch rebuilds the same path to read it back.
	 */
	private static final String IMAGE_FILE_NAME = "avatarImage.jpg";// 图片名称
	/**
	 * Request codes tell the three startActivityForResult round trips apart in onActivityResult,
	 * so they must stay distinct.
	 */
	private static final int REQUESTCODE_PICK = 0;// 相册选图
	private static final int REQUESTCODE_TAKE = 1;// 相机拍照
	private static final int REQUESTCODE_CUTTING = 2;// 图片裁切

	/**
	 * Set by the caller before launch. It decides whether initViews fills in the fields and
	 * whether save() edits or inserts. When it is true, HostListActivity.editHost must be non-null
	 * because save() reads its id.
	 */
	public static boolean isEdit = false;

	private Button loginBtn;
	private CircleImg avatarImg;

	private SelectPicPopupWindow menuWindow; // 自定义的头像编辑弹出框

	private Context mContext;
    /**
     * Avatar file path saved with the bean. In edit mode it starts as the stored path, so saving
     * without a new picture keeps the old avatar. For a new host it stays empty until a crop is
     * saved.
     */
    private String imgpath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title feature has to be requested before setContentView, and the title layout
		// can only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.host);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		// 获取按钮
		TextView left = (TextView) findViewById(R.id.title_left_text);
		TextView center = (TextView) findViewById(R.id.title_center_text);
		TextView right = (TextView) findViewById(R.id.title_right_text);
		// 按钮设为相应图标与字样
		left.setText(R.string.topbar_leftTitle_back);
		center.setText(R.string.topbar_nullTitle);
		right.setText(R.string.topbar_nullTitle);

		// The title back text finishes at once, while the hardware back key goes through the exit
		// confirmation in dispatchKeyEvent.
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HostActivity.this.finish();
			}
		});
		mContext = this;
		initViews();
	}

	private void initViews() {
		avatarImg = (CircleImg) findViewById(R.id.avatarImg);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		avatarImg.setOnClickListener(this);
		loginBtn.setOnClickListener(this);

		if (isEdit && HostListActivity.editHost != null) {
			TextView hostName = (TextView) findViewById(R.id.hostName);
			TextView hostPhone = (TextView) findViewById(R.id.hostPhone);
			TextView hostPwd = (TextView) findViewById(R.id.hostPwd);

			hostName.setText(HostListActivity.editHost.getHostName());
			hostPhone.setText(HostListActivity.editHost.getPhone());
			hostPwd.setText(HostListActivity.editHost.getHostPwd());

			imgpath = HostListActivity.editHost.getImgPath();

			// If the stored path gives no bitmap, the layout's default avatar stays in place.
			Bitmap bitmap = FileUtil.getLoacalBitmap(imgpath);
			if (bitmap != null) {
				Drawable drawable = new BitmapDrawable(null, bitmap);
				avatarImg.setImageDrawable(drawable);
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The popup is anchored to the bottom centre of mainLayout and reports its button taps to
		// itemsOnClick.
		case R.id.avatarImg:
			// 头像点击事件
			// 实例化SelectPicPopupWindow
			menuWindow = new SelectPicPopupWindow(mContext, itemsOnClick);
			// 显示窗口
			menuWindow.showAtLocation((View) findViewById(R.id.mainLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			break;
		case R.id.loginBtn:
			save();
			break;
		default:
			break;
		}

	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			// The popup is dismissed before any branch runs, so it is gone even when the tap
			// matches neither button.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.pickPhotoBtn:// 从相册中选取
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, REQUESTCODE_PICK);
				break;
			case R.id.takePhotoBtn:// 拍摄照片
				// The camera is given EXTRA_OUTPUT, so it writes the photo to the file rather than
				// into the result, and the REQUESTCODE_TAKE branch reads that file.
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 存储照片文件
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
						IMAGE_FILE_NAME)));

				startActivityForResult(intentFromCapture, REQUESTCODE_TAKE);
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child returning an extra "finish" of 1 makes this activity exit as well, passing the
		// flag further up the chain.
		if (data != null) {
			Bundle extras = data.getExtras();
			int fi = 0;
			if (extras != null) {
				fi = extras.getInt("finish", 0);
			}
			if (fi == 1) {
				exitApp();
				return;
			}
		}
		switch (requestCode) {
		case REQUESTCODE_PICK:// 直接从相册获取
			try {
				// The gallery returns a content Uri in the result data, which is passed straight
				// to the crop step.
				startPhotoZoom(data.getData());
			} catch (NullPointerException e) {
				e.printStackTrace();// 用户点击取消操作
			}
			break;
		case REQUESTCODE_TAKE:// 调用相机拍照
			// This must match the EXTRA_OUTPUT file given to the camera. A cancelled camera leaves
			// the avatar unchanged.
			File temp = new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);
			if (resultCode == RESULT_OK) {
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;
		case REQUESTCODE_CUTTING:// 取得裁剪后的图片
			// A cancelled crop gives no data, and the avatar is left as it was.
			if (data != null) {
				setPicToView(data);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 */
	public void startPhotoZoom(Uri uri) {

		// Asks the crop activity for a square (1:1) image scaled to 300x300 and returned inline.
		// Because of "return-data", setPicToView reads the bitmap from the "data" extra instead of
		// a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop=true是设置在开启的Intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUESTCODE_CUTTING);
	}

	/**
	 * 保存裁剪之后的图片数据
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap bitmap = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(null, bitmap);
			
			// The file name is the current time to the second, e.g. "host_" plus fourteen digits
			// plus ".jpg", so names are distinct only between crops in different seconds.
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA);//设置日期格式
			String imgName = df.format(new Date()); 
			// saveFile returns the path where the bitmap was written, and save() later stores that
			// path in the bean.
			imgpath = FileUtil.saveFile(mContext, "host_" + imgName +".jpg", bitmap);
			avatarImg.setImageDrawable(drawable);
			
		}
	}

	private void save() {
		HostBean bean = new HostBean();

		TextView hostName = (TextView) findViewById(R.id.hostName);
		TextView hostPhone = (TextView) findViewById(R.id.hostPhone);
		TextView hostPwd = (TextView) findViewById(R.id.hostPwd);

		bean.setHostName(hostName.getText().toString());
		bean.setPhone(hostPhone.getText().toString());
		bean.setHostPwd(hostPwd.getText().toString());
		bean.setImgPath(imgpath);
		// Marks the saved host as the selected one.
		bean.setIssel(1);
		
		boolean isOk = false;
		if (isEdit) {
			// Reusing editHost's id makes edit() update that row instead of adding a new one.
			bean.setId(HostListActivity.editHost.getId());
			isOk = HostServiceImpl.getInstance().setContext(this).edit(bean);
		}else{
			isOk = HostServiceImpl.getInstance().setContext(this).save(bean);
		}
		if (isOk) {
			Toast.makeText(this, R.string.add_ok, Toast.LENGTH_SHORT).show();
			// HostListActivity.onActivityResult then reloads its list, because this finish carries
			// no "finish" extra.
			this.finish();
		} else {
			Toast.makeText(this, R.string.add_error, Toast.LENGTH_LONG).show();
		}

	}
	
	private void exitApp(){
		// The Bluetooth GATT connection is checked before leaving, but only if a Bluetooth helper
		// exists.
		if (MessageUtils.mBluetoothUtils!=null) {
			MessageUtils.mBluetoothUtils.checkGattConnected();
		}
		
		
		// Also sets the static flag, so HostListActivity exits even on a path where it never reads
		// this result's extras.
		HostListActivity.isExit = true;
		
		Intent intent = new Intent();
		Bundle extras = new Bundle();
		// The "finish" value of 1 is the signal that onActivityResult in both activities looks
		// for.
		extras.putInt("finish", 1);
		intent.putExtras(extras);
		
		setResult(Activity.RESULT_OK, intent);
		this.finish();
	}
	
	private void exit() {
		new AlertDialog.Builder(HostActivity.this)
				.setTitle(R.string.alert_title)
				.setIcon(R.drawable.xw)
				.setMessage(R.string.alert_exit)
				.setNegativeButton(R.string.alert_btn2, null)
				.setPositiveButton(R.string.alert_btn1,new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						exitApp();
					}
				}).show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed on both key down and key up, but only key down opens the dialog, so one
		// press shows one dialog.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				exit();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
