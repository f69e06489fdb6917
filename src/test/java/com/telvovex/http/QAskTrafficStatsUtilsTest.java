/*
 * Checks under Robolectric that traffic saved by one QAskTrafficStatsUtils is read by a new
 * instance. The test sets Wi-Fi as the active network, runs setupQAskTrafficStats, adds 2048
 * download bytes and saves to a file. It then expects a fresh instance to report the same day
 * Wi-Fi download total and the same month begin time.
 */
package com.telvovex.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QAskTrafficStatsUtilsTest {

	// MainActivity 停止时保存流量, 下次启动时读回: 起始时间按写入的类型读, 当天的流量不被清零
	@Test
	public void savedTrafficIsReadBackOnNextStart() {
		Context context = RuntimeEnvironment.getApplication();
		// 设备上的网络信息都有类型名 (Robolectric 默认的没有)
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The private field is written by reflection because ShadowNetworkInfo.newInstance takes
		// no type name.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		// Makes this Wi-Fi info the active network on the shadow ConnectivityManager, so the bytes
		// added below are counted as Wi-Fi traffic.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		QAskTrafficStatsUtils.setupQAskTrafficStats(context);
		QAskTrafficStatsUtils stats = new QAskTrafficStatsUtils();
		stats.addDownloadBytesByCurrentNetWorkType(2048f);
		stats.saveToFile(context);

		// No load method is called on this instance, so the assertions pass only if a new instance
		// picks up the saved state when it is built.
		QAskTrafficStatsUtils restarted = new QAskTrafficStatsUtils();
		QAskTrafficStatsUtils.TrafficStats day = restarted.getDayTrafficStats();
		// A delta of 0 works because 2048 is exact as a float.
		assertEquals(2048f, day.getWifiDownloadBytesSize(), 0f);
		assertEquals(stats.getMonthTrafficStats().beginTime, restarted.getMonthTrafficStats().beginTime);
	}
}
