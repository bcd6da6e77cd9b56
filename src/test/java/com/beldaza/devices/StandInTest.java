package com.beldaza.devices;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.function.ThrowingRunnable;

/** Runs stubs/DeviceStandIn.java on the device port around a test class. */
public abstract class StandInTest {
	static final String DEVICE = "sp://0000@127.0.0.1";
	static Process device;

	@BeforeClass
	public static void startDevice() throws Exception {
		String java = System.getProperty("java.home") + "/bin/java";
		device = new ProcessBuilder(java, "stubs/DeviceStandIn.java", "23560", "0000", "21.5", "300").start();
		new BufferedReader(new InputStreamReader(device.getInputStream())).readLine();
	}

	@AfterClass
	public static void stopDevice() throws Exception {
		device.destroy();
		device.waitFor();
	}

	static int code(ThrowingRunnable call) {
		return assertThrows(SimpleIPException.class, call).getCode();
	}
}
