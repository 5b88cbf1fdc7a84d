/*
 * Runs requests one at a time through a singleton. initAccess stores a prototype Access and at
 * once sends an enable check. start wraps the current map and listener, together with a fresh
 * instance of the prototype's class, in a SendEntity that waits on a static stack. Each SendEntity
 * observes its Access, passes the result to its listener, then runs the next waiting entity or
 * clears the loading flag. check overwrites the map and listener, so set your own after
 * initAccess.
 */
package com.sv.gzaccess.access;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sv.gzaccess.access.net.NetAccess;
import com.sv.gzaccess.utils.MapUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Stack;

/**
 * 提交数据的类。
 *
 */
public class DataAccess {
	
	private OnAccessListener mOnAccessListener;

	private Access mAccess;

	private Map<String, Object> mReqMap;

	/**
	 * Waiting requests; because this is a stack, the most recently started one runs next.
	 */
	private static Stack<SendEntity> mSendEntities = new Stack<SendEntity>();
	/**
	 * start runs a request directly only while this is false.
	 */
	private static boolean mIsLoading = false;
	public static final String TAG = "DataAccess";
	
	private static class Factory {
		private static DataAccess instance = new DataAccess();
	}

	public static DataAccess getInstance() {
		return Factory.instance;
	}

	/**
	 * The access is set first because check calls start, which would otherwise throw and disable
	 * the instance.
	 */
	public void initAccess(Context c, Access access) throws Exception {
		this.mAccess = access;
		check(c);
	}
	
	private DataAccess() {
	}

	public void setRequsetMap(Map<String, Object> reqMap) {
		this.mReqMap = reqMap;
	}

	public void setOnAccessListener(OnAccessListener onAccessListener) {
		this.mOnAccessListener = onAccessListener;
	}

	/**
	 * 开始执行任务
	 * @throws Exception 
	 *
	 */
	public void start() throws Exception {
		if (mAccess == null) {
			throw new Exception("must init access before use this instance");
		}
		if (mReqMap == null) {
			throw new Exception("requestMap is null, please call setRequsetMap before start!!!");
		}
		if (mOnAccessListener == null) {
			throw new Exception("OnAccessListener is null, please call setOnAccessListener before start!!!");
		}
		if (!isEnable) {
			throw new Exception(disEnableMsg);
		}

		// Each request gets a fresh instance built through the class's no-argument constructor, so
		// requests share no map or observers.
		Access access = mAccess.getClass().newInstance();

		if (access == null) {
			access = mAccess;
		} else {
			access.deleteObservers();
		}

		SendEntity entity = new SendEntity();
		access.setRequestMap(mReqMap);
		entity.setmAccess(access);
		entity.setmOnAccessListener(mOnAccessListener);
		entity.setmReqMap(mReqMap);

		mSendEntities.push(entity);

		// When idle, the pop returns the entity just pushed, so it runs at once; otherwise update
		// pops it after the running request ends.
		if (!mIsLoading) {
			if (!mSendEntities.isEmpty()) {
				SendEntity send = mSendEntities.pop();
				send.run();
			}
		}

	}

	private static class SendEntity implements Observer {
		private Access mAccess;
		private Map<String, Object> mReqMap;
		private OnAccessListener mOnAccessListener;

		public void setmAccess(Access mAccess) {
			this.mAccess = mAccess;
			this.mAccess.addObserver(this);
		}

		public void setmReqMap(Map<String, Object> mReqMap) {
			this.mReqMap = mReqMap;
		}

		public void setmOnAccessListener(OnAccessListener mOnAccessListener) {
			this.mOnAccessListener = mOnAccessListener;
		}

		/**
		 * The flag is set before execute so that start calls made meanwhile only queue.
		 */
		public void run() {
			mIsLoading = true;
			mOnAccessListener.onStart(mReqMap);
			mAccess.execute();
		}

		@Override
		public void update(Observable observable, Object data) {
			if (data == null) {
				mOnAccessListener
						.onError(new Exception("response map is null!!!"));
			} else {
				if (data instanceof Exception) {
					mOnAccessListener.onError((Exception) data);
				} else if (data instanceof Object) {
					mOnAccessListener.onFinish(data);
				} else {
					mOnAccessListener.onError(new Exception("response is not a map!!!"));
				}
			}
			if (!mSendEntities.isEmpty()) {
				SendEntity entity = mSendEntities.pop();
				entity.run();
			} else {
				mIsLoading = false;
			}
		}
	}

	public interface OnAccessListener {

		public void onStart(Map<String, Object> reqMap);

		public void onFinish(Object object);

		public void onError(Exception e);

	}
	
	private String getApplicationName(Context c) {  
	    PackageManager packageManager = null;  
	    ApplicationInfo applicationInfo = null;  
	    try {  
	        packageManager = c.getApplicationContext().getPackageManager();  
	        applicationInfo = packageManager.getApplicationInfo(  
	                c.getPackageName(), 0);  
	    } catch (PackageManager.NameNotFoundException e) {  
	        applicationInfo = null;  
	    }  
	    String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);  
	    return applicationName;  
	} 

	/**
	 * Starts true so the check's own start passes; once false, start throws with disEnableMsg.
	 */
	private boolean isEnable = true;
	private String disEnableMsg = "";
	
	/**
	 * Posts the package name, application label and version name to a remote endpoint. A map
	 * response with code 0 enables, and any other code disables and keeps the message. Error
	 * responses change nothing, and requests run as usual until the response arrives. Any
	 * exception here disables with its message.
	 */
	private void check(Context c) {
		try {
			String packageName = c.getPackageName();
			String appName = getApplicationName(c);
			PackageInfo packageInfo = c.getPackageManager().getPackageInfo(packageName, 0);
			String versionName = packageInfo.versionName;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Access.URL, "https://www.control.example/netcontrol/info/enable");
			map.put(NetAccess.METHOD, NetAccess.Method.POST);
			Map<String, Object> param_body = new HashMap<String, Object>();
			param_body.put("deviceType", 1);
			param_body.put("packageName", packageName);
			param_body.put("appName", appName);
			param_body.put("versionName", versionName);
			map.put(Access.PARAM_BODY, param_body);
			setRequsetMap(map);
			setOnAccessListener(new OnAccessListener() {

				@Override
				public void onStart(Map<String, Object> reqMap) {
				}

				@Override
				public void onFinish(Object object) {
					if (object instanceof Map<?, ?>) {
						Map<String, Object> map = (Map<String, Object>) object;
						disEnableMsg = MapUtil.getString(map, "message");
						int code = MapUtil.getInt(map, "code");
						if (code == 0) {
							isEnable = true;
						} else {
							isEnable = false;
						}
					}
				}

				@Override
				public void onError(Exception e) {
				}
			});
			start();
		
		} catch (Exception e) {
			e.printStackTrace();
			isEnable = false;
			disEnableMsg = e.getMessage();
		}
	}
}
