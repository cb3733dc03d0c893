/*
 * A lock-screen strategy with two paths, chosen by API level. Below ICE_CREAM_SANDWICH it calls a
 * hidden two-argument setStream on WallpaperManager through reflection. Otherwise it binds to the
 * theme service that isMiUI found, waits for the binder, and sends the file path in a raw Binder
 * transaction. isMiUI must have set SERVICE_NAME before setLockWallpaper takes the service path.
 * This object is also the ServiceConnection, and its callback fills the binder field that the
 * waiting thread reads.
 */
package com.torrilin.wallpaper;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.torrilin.tools.ConfigManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LockWallpaperMiui extends LockWallpaper implements ServiceConnection {

	private WallpaperManager manager = null;
	private Method method = null;
	/**
	 * It is volatile because onServiceConnected writes it on the main thread while
	 * setLockWallpaper polls it on another thread.
	 */
	private volatile IBinder binder = null;

	private static
	final String SERVICE_NAME1 = "miui.app.resourcebrowser.service.IThemeManagerService";
	private static final String SERVICE_NAME2 = "miui.content.res.IThemeService";
	private static final String SERVICE_NAME3 = "com.miui.service.THEME";
	/**
	 * isMiUI sets it to the first service name that binds. It stays null if the setStream probe
	 * returned first or if no service bound.
	 */
	private static String SERVICE_NAME = null;

	protected LockWallpaperMiui(Context context) throws SecurityException, NoSuchMethodException {
		super(context);
		// On newer API levels, manager and method stay null and the service path is used instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			manager = WallpaperManager.getInstance(context);
			method = WallpaperManager.class.getMethod("setStream",new Class[] { InputStream.class, boolean.class });
		}
		
	}

	public static LockWallpaperMiui Create(Context context) {
		if (isMiUI()) {
			try {
				return new LockWallpaperMiui(context);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static boolean isMiUI() {
		boolean xiaomi = false;
		// Any one of the ID, brand or lowercased model checks marks the device as a candidate. The
		// probes below then decide the result.
		if ("miui".equalsIgnoreCase(Build.ID)) {
			xiaomi = true;
		}
		if ("xiaomi".equalsIgnoreCase(Build.BRAND)) {
			xiaomi = true;
		}
		if (Build.MODEL != null) {
			String model = Build.MODEL.toLowerCase();
			if (model.contains("xiaomi")) {
				xiaomi = true;
			}
			if (model.contains("miui")) {
				xiaomi = true;
			}
		}

		if (xiaomi) {
			try {
				// getMethod never returns null, so finding setStream returns true at once without
				// probing services, and SERVICE_NAME stays null.
				Method method = WallpaperManager.class.getMethod("setStream", new Class[] { InputStream.class, boolean.class });
				if (method != null)
					return true;
			} catch (NoSuchMethodException e1) {
			}

			// probes which theme service is present; the connection itself is not used
			ServiceConnection connection = new ServiceConnection() {

				@Override
				public void onServiceDisconnected(ComponentName name) {
				}

				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
				}
			};

			// The services are tried in the order 3, 2, 1. The first bind that succeeds records
			// its name and is released right away.
			if (ConfigManager.GetInstance().getAppInstance().bindService(new Intent(SERVICE_NAME3), connection, Context.BIND_AUTO_CREATE)) {
				SERVICE_NAME = SERVICE_NAME3;
				ConfigManager.GetInstance().getAppInstance().unbindService(connection);
				return true;
			}
			if (ConfigManager.GetInstance().getAppInstance().bindService(new Intent(SERVICE_NAME2), connection, Context.BIND_AUTO_CREATE)) {
				SERVICE_NAME = SERVICE_NAME2;
				ConfigManager.GetInstance().getAppInstance().unbindService(connection);
				return true;
			}
			if (ConfigManager.GetInstance().getAppInstance().bindService(new Intent(SERVICE_NAME1), connection, Context.BIND_AUTO_CREATE)) {
				SERVICE_NAME = SERVICE_NAME1;
				ConfigManager.GetInstance().getAppInstance().unbindService(connection);
				return true;
			}
		}

		return false;
	}

	private boolean saveLockWallpaper(String path) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// Only the SERVICE_NAME3 service gets an interface token, and that token is the
			// IThemeService descriptor string.
			if (SERVICE_NAME.equals(SERVICE_NAME3))
				data.writeInterfaceToken("miui.content.res.IThemeService");
			data.writeString(path);
			// FIRST_CALL_TRANSACTION calls the service's first method. readException rethrows a
			// remote failure, which is caught below and returns false. A reply int of 0 returns
			// true.
			binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
			reply.readException();
			int i = reply.readInt();
			if (i == 0)
				return true;
			data.writeInterfaceToken(SERVICE_NAME);
		} catch (Error | Exception e) {
			return false;
		} finally {
			// Both parcels are recycled on every exit, including the early returns.
			reply.recycle();
			data.recycle();

		}
		return true;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		Log.d("Lock", "bind success!");
		this.binder = binder;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		binder = null;
	}
	
	@Override
	public boolean setLockWallpaper(String path, boolean crop) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {			
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(path);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			try {
				// true is passed as the second argument. On a reflection error, the stack trace is
				// printed, the stream is closed, and the method still returns true.
				method.invoke(manager, new Object[] { fis, Boolean.valueOf(true) });			
				return true;
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (InvocationTargetException e1) {
				e1.printStackTrace();
			}		
			
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		Intent bindIntent = new Intent(SERVICE_NAME);
		// This object is passed as the connection so that onServiceConnected can hand over the
		// binder.
		boolean bound = ConfigManager.GetInstance().getAppInstance().bindService(bindIntent, this, Context.BIND_AUTO_CREATE);
		if (bound) {
			try {
				// Polls every 50 ms for at most 5 s. Connection callbacks arrive on the main
				// thread, so this must not run on it. If binding fails, the wait is skipped and
				// binder stays null.
				int polls = 0;
				while (binder == null && polls++ < 100) {
					Thread.sleep(50);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			if (binder != null) {
				// The transaction result is discarded. Every normal return from this class reports
				// true, so the WallpaperUtils fallback does not run after it.
				saveLockWallpaper(path);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Only a binding made above is released, on the context that made it.
		if (bound)
			ConfigManager.GetInstance().getAppInstance().unbindService(this);
		// Cleared so that a later call waits for a fresh connection instead of using an old
		// binder.
		binder = null;
		return true;
	}
}
