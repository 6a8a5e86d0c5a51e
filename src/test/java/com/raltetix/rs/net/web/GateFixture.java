package com.raltetix.rs.net.web;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.raltetix.rs.config.AppConfig;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rs.util.AppUtil;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import engine.EngineService;
import gate.GateServer;

/** Points the app's gate setting at a stand-in gate on 127.0.0.1, as a tester would on the phone. */
public final class GateFixture {

	private GateFixture() {
	}

	public static GateServer start() throws Exception {
		GateServer gate = new GateServer();
		pointAt(gate.address());
		// the engine stand-in answers the bind the launcher screen makes
		Context app = RuntimeEnvironment.getApplication();
		EngineConnectionManager.clearInstance();
		EngineService.connections.clear();
		shadowOf((android.app.Application) app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(EngineConnectionManager.ENGINE_ACTION).setPackage(app.getPackageName()),
				new ComponentName(app, EngineService.class), new EngineService().onBind(null));
		EngineConnectionManager.getOrCreateInstance(app).bindEngine();
		shadowOf(Looper.getMainLooper()).idle();
		return gate;
	}

	/** The `setting` preferences GateInfo.loadSettings reads; the alternate host is loopback too. */
	public static void pointAt(String address) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("setting", 0).edit().putString("address", address).putBoolean("ssl", false).commit();
		AppConfig.domain = "127.0.0.1:1";
		AppUtil.mainContext = app;
		// a new run of the app starts with a new GateInfo
		Field instance = GateInfo.class.getDeclaredField("m_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		GateInfo.useAltAddress = false;
		GateInfo.getInstance().loadSettings();
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
