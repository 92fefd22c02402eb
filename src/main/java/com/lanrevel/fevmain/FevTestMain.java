package com.lanrevel.fevmain;

import com.lanrevel.log.FevLogPrintStream;
import com.lanrevel.log.FevTestLogPrintStream;

public class FevTestMain extends FevCommonMain {
	private static FevTestMain testMain;

	private FevLogPrintStream logPrintStream;

	public FevTestMain() {
		// The test main has no central instance, reports server number 0 and uses the private
		// server account name.
		super(9003);
		testMain = this;
		logPrintStream = new FevTestLogPrintStream();
	}

	public static FevTestMain getTestMain() {
		return testMain;
	}

	public FevLogPrintStream getLogPrintStream() {
		return logPrintStream;
	}

	@Override
	public FevCentralInstanceMain getFevCentralInstanceMain(FevAccountName accountName) {
		return null;
	}

	@Override
	public int getServerNumber() {
		return 0;
	}

	@Override
	public FevAccountName getAccountName() {
		return FevLocalMain.PRIVATE_SERVER_ACCOUNT_NAME;
	}

}
