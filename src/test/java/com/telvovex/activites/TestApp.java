/*
 * Helper entry points used by VoteTest: newUser registers an account with a time-based suffix,
 * login stores that account's token as a signed-in user, and waitFor and idle pass straight
 * through to Flow.
 */
package com.telvovex.activites;

import com.telvovex.StandIn;
import com.telvovex.common.Utils;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** 测试用: 替身服务器上的新用户登录, 以及等待后台请求的结果回到主线程 */
class TestApp {
	static StandIn.Account newUser(String nick) {
		StandIn.server();
		long n = System.nanoTime();
		// The nickname uses only the last five digits of the time, while the email uses all of
		// them.
		return StandIn.register(nick + n % 100000, "u" + n + "@test.cn", "secret1");
	}

	/** 像登录成功后那样保存凭证 */
	static StandIn.Account login(StandIn.Account account) {
		StandIn.online();
		Utils.logOut(RuntimeEnvironment.getApplication()); // 换用户, 同应用的注销
		// Same order as Steps.signIn: log out first, then save the new token.
		Utils.saveAccessToken(RuntimeEnvironment.getApplication(), account.token, "", account.uid);
		return account;
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		Flow.waitFor(done);
	}

	static void idle(long ms) throws Exception {
		Flow.idle(ms);
	}
}
