/*
 * Keeps a loading screen open until MessageUtils.loadingState is 0. That state is checked at once,
 * after the layout is set, 500 ms later, and whenever a message reaches MainActivity.handlers[5].
 * A 30-second timeout forces the state to 0 and closes the screen.
 */
package com.fenveria.jas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenveria.jas.utils.ly.MessageUtils;

/**
 * 等待界面（进度条）
 * 
 * 
 */
public class LoadingActivity extends Activity {

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Handler handler = new Handler();

		// 30秒后自动关闭等待界面
		handler.postDelayed(runnable, 30000);

		// 若已加载完成则直接关闭
		if (MessageUtils.loadingState == 0) {
			finishView(handler);
		}

		// 设置其它页面的回调数据，相应更改状态，关闭进度条
		MainActivity.handlers[5] = new Handler() {
			public void handleMessage(Message msg) {
				MessageUtils.loadingState = 0;
				finishView(handler);
			}
		};

		// 显示进度条画面
		setContentView(R.layout.loading);

		// 若已加载完成则直接关闭
		if (MessageUtils.loadingState == 0) {
			finishView(handler);
		}
		// 500毫秒后再检查一次
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (MessageUtils.loadingState == 0) {
					finishView(handler);
				}
			}
		}, 500);
	}

	/**
	 * Clears the handler slot so later messages no longer reach this finished activity, and
	 * removes the pending timeout.
	 */
	private void finishView(Handler handler) {
		MainActivity.handlers[5] = null;
		this.finish();
		overridePendingTransition(0, 0);
		handler.removeCallbacks(runnable);
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (!LoadingActivity.this.isFinishing()) {
				MessageUtils.loadingState = 0;
				LoadingActivity.this.finish();
				overridePendingTransition(0, 0);
			}
		}
	};
}
