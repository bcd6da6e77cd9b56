package com.beldaza.devices;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.function.ThrowingRunnable;

/** Runs stubs/DeviceStandIn.java on the device port for the test classes that talk to a device. */
public abstract class StandInTest {
	static final String DEVICE = "sp://0000@127.0.0.1";
	static Process device;

	@BeforeClass
	public static void startDevice() throws Exception {
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		device = new ProcessBuilder(java, "stubs/DeviceStandIn.java", "23560", "0000", "21.5", "300").redirectErrorStream(true).start();
		assertTrue(new BufferedReader(new InputStreamReader(device.getInputStream())).readLine().contains("ready"));
	}

	@AfterClass
	public static void stopDevice() throws Exception {
		device.destroy();
		device.waitFor();
	}

	/** The code of the SimpleIPException that the call throws. */
	static int code(ThrowingRunnable call) {
		return assertThrows(SimpleIPException.class, call).getCode();
	}
}
