/*
 * Holds one transfer's source and target serial numbers, a result string, two timestamps, an exit
 * code, a connection mode and a resume flag, each behind a plain getter and setter with no checks.
 * toString joins every field into one space-separated line of "name: value" pairs for logging.
 */
package com.teltario.datatransfer.wireless.bean;

public class TransferRecord {
	private String sourceSerialNo = "";
	private String targetSerialNo = "";
	private String transferResult = "";
	private long exitTime = 0;
	private long lastScanTime = 0;
	private int exitCode = 0;
	/**
	 * Starts at 1 while every other number starts at 0; the setter's parameter differs from this
	 * field name only in case, so the assignment needs no this prefix.
	 */
	private int ConnectionMode = 1;
	private boolean isNeedResumeTransfer = false;

	public String getSourceSerialNo() {
		return sourceSerialNo;
	}

	public void setSourceSerialNo(String sourceSerialNo) {
		this.sourceSerialNo = sourceSerialNo;
	}

	public String getTargetSerialNo() {
		return targetSerialNo;
	}

	public void setTargetSerialNo(String targetSerialNo) {
		this.targetSerialNo = targetSerialNo;
	}

	public String getTransferResult() {
		return transferResult;
	}

	public void setTransferResult(String transferResult) {
		this.transferResult = transferResult;
	}

	public long getExitTime() {
		return exitTime;
	}

	public void setExitTime(long exitTime) {
		this.exitTime = exitTime;
	}

	public long getLastScanTime() {
		return lastScanTime;
	}

	public void setLastScanTime(long lastScanTime) {
		this.lastScanTime = lastScanTime;
	}

	public int getExitCode() {
		return exitCode;
	}

	public void setExitCode(int exitCode) {
		this.exitCode = exitCode;
	}

	public int getConnectionMode() {
		return ConnectionMode;
	}

	public void setConnectionMode(int connectionMode) {
		ConnectionMode = connectionMode;
	}

	public boolean isNeedResumeTransfer() {
		return isNeedResumeTransfer;
	}

	public void setNeedResumeTransfer(boolean isNeedResumeTransfer) {
		this.isNeedResumeTransfer = isNeedResumeTransfer;
	}

	@Override
	public String toString() {
		// Strings default to empty rather than null, so a fresh record prints "sourceSerialNo: "
		// with nothing after it instead of "null".
		String logInfo;
		logInfo = "sourceSerialNo: " + getSourceSerialNo();
		logInfo += " targetSerialNo: " + getTargetSerialNo();
		logInfo += " transferResult: " + getTransferResult();
		logInfo += " exitTime: " + getExitTime();
		logInfo += " lastScanTime: " + getLastScanTime();
		logInfo += " exitCode: " + getExitCode();
		logInfo += " ConnectionMode: " + getConnectionMode();
		logInfo += " isNeedResumeTransfer: " + isNeedResumeTransfer();
		return logInfo;
	}
}
