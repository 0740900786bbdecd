/*
 * Base screen for the app's activities, closing itself when an app-exit broadcast names it and
 * keeping per-screen lifecycle flags that other code can query. Each onResume feeds analytics and
 * push SDKs, points the order-push manager at this screen unless its class name is excluded, and
 * re-decides whether the voice and video call float windows show. It also offers a two-step
 * runtime permission flow: requestAccess asks only for the permissions still missing, and
 * onRequestPermissionsResult counts grants until the stored callback can run. It also sets the
 * status bar colour, posts new-message notifications and hides the soft keyboard on outside
 * touches.
 */
package com.lanririo.guimi.ui;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.EasyUtils;
import com.tencent.stat.StatService;
import com.lanririo.guimi.NotificationConfig;
import com.lanririo.guimi.R;
import com.lanririo.guimi.event.VideoCallFloatWindowEvent;
import com.lanririo.guimi.event.VoiceCallFloatWindowEvent;
import com.lanririo.guimi.globalmsg.FloatWindowUtil;
import com.lanririo.guimi.receiver.HomeKeyReceiver;
import com.lanririo.guimi.service.VideoCallService;
import com.lanririo.guimi.service.VoiceCallService;
import com.lanririo.guimi.ui.widget.LoadingDialog;
import com.lanririo.guimi.util.DisplayUtils;
import com.lanririo.guimi.util.LogUtils;
import com.lanririo.guimi.util.PermissionsUtils;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.util.Utils;
import com.lanririo.guimi.vo.manager.DiDiOrderJpushManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BaseActivity extends FragmentActivity{
	protected static final String TAG = "BaseActivity";

	public boolean isFullScreen = false;

	/**
	 * Key of a String[] extra on the exit broadcast; when non-empty, only activities whose simple
	 * class name is listed finish.
	 */
	public static final String TARGET_ACTIVITYS = "target_activitys"; //目标Activity
	/**
	 * Key of a String[] extra on the exit broadcast; used only when no target list is given, and
	 * it spares the listed activities.
	 */
	public static final String IGONRE_ACTIVITYS = "ignore_activitys"; //忽略的Activity
	public static int XAA_RESULT_OK = 100; //xaa应答Ok

	/**
	 * Registered in onCreate for the app-exit action and unregistered in onDestroy, so every live
	 * subclass instance receives each broadcast sent by exit().
	 */
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			filterIntent(intent);

		}
	};

	/**
	 * Subclasses set this to true to make dispatchTouchEvent hide the keyboard on touches outside
	 * the input.
	 */
	protected boolean isNeedHideKeyboardAuto = false;

	/**
	 * Set by requestAccess to the number of permissions actually sent to the system, and compared
	 * with hasGrantedNum when the result comes back.
	 */
	protected int currentRequestPermissionNum = 0; //请求的权限个数
	protected int hasGrantedNum = 0; //同意的权限个数

	/**
	 * 过滤目标Activity或忽略Activity
	 * @param intent
     */
	void filterIntent(Intent intent){
		// Matching uses getSimpleName(), so the lists must hold bare class names. For example,
		// targets ["MainActivity"] finish only MainActivity, while no targets plus ignore
		// ["MainActivity"] finish every other screen. A non-empty target list means the ignore
		// list is not read at all.
		String[] ignoreActivitys = intent.getStringArrayExtra(IGONRE_ACTIVITYS);
		String[] targetActivitys = intent.getStringArrayExtra(TARGET_ACTIVITYS);
		if (targetActivitys != null && targetActivitys.length > 0) {
			String thisActivity = this.getClass().getSimpleName();
			for (String s : targetActivitys) {
				if (thisActivity.equals(s)) {
					finish();
				}
			}
		} else { //ignore
			if (ignoreActivitys != null) {
				String thisActivity = this.getClass().getSimpleName();
				for (String s : ignoreActivitys) {
					if (thisActivity.equals(s)) {
						return;
					}
				}
			}
			// Reached when there is no target list and this class was not in the ignore list,
			// including when both extras are absent.
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// isFullScreen is read here, so a subclass must set it before this onCreate runs for
			// the transparent status bar to apply.
			if (!isFullScreen) {
				//设置actionbar颜色
				Tools.setStatusBarColor(BaseActivity.this, getResources().getColor(R.color.action_bar_color));
			} else {
				Tools.setStatusBarColor(BaseActivity.this, getResources().getColor(R.color.transparent));
            }
        }
        // Kept for notifyNewMessage, which uses it without a null check, so that method must not
        // be called before onCreate.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lanririo.guimi.action.APP_EXIT");
        // Must stay paired with the unregisterReceiver in onDestroy; registering twice or
        // unregistering an unregistered receiver throws.
        registerReceiver(broadcastReceiver, intentFilter);

        isBaseFinish = false;
        
        // Created once per screen and cancelable by the back key; subclasses show and dismiss it
        // around short requests.
        requestDialog = new LoadingDialog(this, getString(R.string.is_requesting));
        requestDialog.setCancelable(true);
    }

    /**
     * False from onCreate until onDestroy sets it true, so code holding this activity can tell
     * whether it has been destroyed.
     */
    public boolean isBaseFinish;
    
    @Override
    protected void onResume() {
        super.onResume();
        //统计
        StatService.onResume(this);

        // 集成推送功能
        JPushInterface.onResume(this);

        isOnResumed = true;

        initFloatWindow();

        // The screen is registered as the order-push context first and cleared again below when
        // its simple class name is in the manager's ignore list. onPause releases it, so only a
        // resumed, non-ignored screen is held.
        DiDiOrderJpushManager.getInstance().setDidiContext(this);

        //当前context不能为哪些类名页面
        List<String> diDiJpushPageNames = DiDiOrderJpushManager.getInstance().getIgnoreDiDiJpushPages();
        for (int i = 0; i < diDiJpushPageNames.size(); i++) {
            if (this.getClass().getSimpleName().equals(diDiJpushPageNames.get(i))) {
                DiDiOrderJpushManager.getInstance().setDidiContext(null);
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //同上
        StatService.onPause(this);

        // 集成推送功能
        JPushInterface.onPause(this);
        isOnResumed = false;

        DiDiOrderJpushManager.getInstance().releaseContext();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isOnStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isOnStarted = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        isBaseFinish = true;
    }

    private boolean isOnResumed;
    public boolean isOnResumed(){
    	return isOnResumed;
    }

    private boolean isOnStarted;
    public boolean isOnStarted(){
        return isOnStarted;
    }

    protected void exit(){
		Intent intent = new Intent("com.lanririo.guimi.action.APP_EXIT");
		sendBroadcast(intent);
	}

	/**
	 * 当前的应用是否处于前台 (true:app在前台 false:app已退到后台)
	 *
	 * @return
	 */
	public boolean isAppOnForeground() {
		// Treats the app as foreground only when a running process has the package name as its
		// process name and the importance FOREGROUND. A null process list counts as background.
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

    protected NotificationManager notificationManager;

    /**
     * Fixed id, so every notification this class posts replaces the previous one with the same id.
     */
    private static final int notifiId = 11;

	/**
	 * @desc: 新消息通知的设置
	 * *********************************************************************************************
	 */
    protected void notifyNewMessage(EMMessage message) {

        //判读是否是在前台状态下
        if (!EasyUtils.isAppRunningForeground(this)) {
            return;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.xiaoaiai_msg))
                .setSmallIcon(R.drawable.ic_logo_white)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setVibrate(NotificationConfig.getChatVibrate(this))
                .setSound(NotificationConfig.getChatSound(this))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_logo));

		String messageNotifyContent = Utils.getMessageDigest(message, this);

		if (message.getType() == EMMessage.Type.TXT) {
			//表情图片的替换
			messageNotifyContent = messageNotifyContent.replaceAll("\\[.{2,3}\\]", getString(R.string.expression_replace));
		}
        Notification notification = builder.build();

        // Nothing is posted unless NotificationConfig enables notifications; notify and cancel
        // both use notifiId.
        if (NotificationConfig.isNotifyEnable(this)) {
            notificationManager.notify(notifiId, notification);
            notificationManager.cancel(notifiId);
        }
    }

	/**
	 * @desc: Home 悬浮窗提示
	 * *********************************************************************************************
	 */

	private HomeKeyReceiver homeReceiver;

	/**
	 * Subclasses must pair each call with unregisterHomeKeyReceiver; calling this twice registers
	 * a second receiver and loses the first reference.
	 */
	protected void registerHomeKeyReceiver() {
		homeReceiver = new HomeKeyReceiver();
		final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(homeReceiver, filter);
	}

	protected void unregisterHomeKeyReceiver() {
		if (homeReceiver != null) {
			unregisterReceiver(homeReceiver);
		}
		// The float window is removed even when no home receiver was registered.
		FloatWindowUtil.removeFloatWindow();
	}

	/**
	 * Called from every onResume. It posts a show or hide event for each float window, and
	 * subscribers elsewhere act on them.
	 */
	protected void initFloatWindow() {
		//真正显示悬浮窗是在onResume中
		if (VoiceCallService.isVoiceCall && !MainActivity.isToVoiceCallActivity && VoiceCallActivity.isActive) {
			EventBus.getDefault().post(new VoiceCallFloatWindowEvent(true));
		} else {

			EventBus.getDefault().post(new VoiceCallFloatWindowEvent(false));
		}

		if (VideoCallService.isVideoCall && !MainActivity.isToVideoCallActivity && VideoCallActivity.isActive) {
			// Once the second video page exists, the window shows only while that page is active,
			// and is hidden otherwise. Before that, the outer conditions alone decide.
			if (VideoCallSecondActivity.hasCreated) {
				if (VideoCallService.isVideoCall && VideoCallSecondActivity.isActive) {
					Log.i("jjj", "第二个页面创建过 显示悬浮窗");
					EventBus.getDefault().post(new VideoCallFloatWindowEvent(true));
				} else {
					EventBus.getDefault().post(new VideoCallFloatWindowEvent(false));
				}
			} else {
				Log.i("jjj", "第二个页面没有创建过 显示悬浮窗");
				EventBus.getDefault().post(new VideoCallFloatWindowEvent(true));
			}

		} else {

			EventBus.getDefault().post(new VideoCallFloatWindowEvent(false));
		}

		//去掉满屏进入voice页面的标记
		if (MainActivity.isToVoiceCallActivity) {
			MainActivity.isToVoiceCallActivity = false;
		}

		if (MainActivity.isToVideoCallActivity) {
			MainActivity.isToVideoCallActivity = false;
		}

	}

	/**
	 * @desc: 弹出软键盘时，点击非EditText处，自动隐藏软键盘
	 * *********************************************************************************************
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isNeedHideKeyboardAuto) {
			DisplayUtils.hideInputWhenTouchOutside(this, ev, getExcludeTouchHideInputViews());
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 获取过滤的编辑器视图（软键盘忽略隐藏）
	 * @return
     */
	protected List<View> getExcludeTouchHideInputViews() {
		return new ArrayList<>();
	}

	/**
	 * @desc:
	 * 权限的请求拒绝处理
	 * *********************************************************************************************
	 */
	PermissionCallback permissionCallback;

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 1127 is the request code used by requestAccess, so results from other requests only
		// reach super.
		if (requestCode == 1127) {
			for (int i = 0; i < permissions.length; i++) {
				// Every pass checks the whole result, so every pass gives the same answer. With
				// two permissions both granted, hasGrantedNum goes 1 then 2, and the callback runs
				// once on the second pass. On a denial the callback never runs and the tip shows
				// once.
				String perName = checkPermissionHasAccessd(permissions, grantResults);
				if (perName == null) {
					hasGrantedNum += 1;
					if (hasGrantedNum == currentRequestPermissionNum) {
						if (permissionCallback != null) {
							permissionCallback.doAfterGetPermission();
						}
					}
				} else {
					// Shows the denial tip for the first refused permission; the break keeps the
					// tip from repeating.
					Tools.showMessage(this, PermissionsUtils.getPermissionDeniedTip(this, perName));
					break;
				}
			}
		}

	}

	/**
	 * 动态请求权限
	 * 注意 ：权限必须在configfile里设置哦
	 * @param permissions 请求权限数组
	 * @param callback 权限请求拒绝后处理
     */
	protected void requestAccess(String[] permissions, PermissionCallback callback) {
		// The callback is overwritten on each call, so only the latest request's callback runs
		// when a result arrives.
		permissionCallback = callback;
		//判断权限
		int[] intHasPermission = checkNeedRequestPermission(permissions);
		// For permissions [A, B] where only A is already held, the status array is [1, 0], so just
		// B is requested and currentRequestPermissionNum becomes 1.
		List<Integer> requestPermissionIndexList = new ArrayList<>();
		for (int i=0; i<intHasPermission.length; i++) {
			if (intHasPermission[i] == 0) {
				requestPermissionIndexList.add(i);
			}
		}
		if (requestPermissionIndexList.size() > 0) {
			LogUtils.debug(TAG, "request permission starting");
			String[] needRequestPermissions = new String[requestPermissionIndexList.size()];
			for (int i=0; i<requestPermissionIndexList.size(); i++) {
				needRequestPermissions[i] = permissions[requestPermissionIndexList.get(i)];
			}
			currentRequestPermissionNum = requestPermissionIndexList.size();
			// Reset before each request so that counts from an earlier request do not reach the
			// target early.
			hasGrantedNum = 0;
			ActivityCompat.requestPermissions(this, needRequestPermissions, 1127);
		} else {
			LogUtils.debug(TAG, "request permission do not need");
			// With nothing to request, for example everything already granted or running below API
			// 23, the callback runs at once without a system dialog.
			if (permissionCallback != null) {
				permissionCallback.doAfterGetPermission();
			}
		}
	}



	/**
	 * 判断已有权限
	 * @param permissions 权限集合
	 * @return 每个权限的状态：有权限为1，没有权限为0
     */
	private int[] checkNeedRequestPermission(String[] permissions) {
		int[] hasPermissions = new int[permissions.length];
		for (int i=0; i<permissions.length; i++) {
			// Below API 23, permissions are granted at install time, so each entry counts as held.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
					hasPermissions[i] = 0;
				} else {
					hasPermissions[i] = 1;
				}
			} else {
				hasPermissions[i] = 1;
			}
		}
		return hasPermissions;
	}

	/**
	 * 判断是否拥有指定权限
	 * @param permissions
	 * @param grantResults
	 * @return 如果有权限拒绝，则返回第一个未通过的权限名；结果个数与权限个数不一致时返回第一个权限名；全部通过返回null
     */
	private String checkPermissionHasAccessd(String[] permissions, int[] grantResults) {
		// When the two arrays are equal in length, the first non-granted entry decides the result;
		// when their lengths differ, the first requested name is returned as if it were denied.
		if (permissions.length == grantResults.length) {
			for (int i=0; i<permissions.length; i++) {
				//0:赋权 -1:未赋权
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					return permissions[i];
				}
			}
		} else {
			return permissions[0];
		}
		return null;
	}



	/**
	 * Passed to requestAccess. It runs only when every requested permission is granted, either at
	 * once or from onRequestPermissionsResult.
	 */
	public interface PermissionCallback {
		void doAfterGetPermission(); //拿到权限后再做相应操作
	}

	/**
	 * 4.4以上版本可以使状态栏透明化，应用全屏，APP可以向上偏移，类似于全屏体验
	 */
	public void setStatusTranslucent() {
		// The translucent flag exists from API 19, so the method does nothing on older systems.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/**
	 * 忙碌中。。。
	 */
	public LoadingDialog requestDialog; //适合post请求小耗时的等待
}
