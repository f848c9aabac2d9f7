/*
 * Codes that also serve as notification ids and PendingIntent request codes.
 */
package com.quateren.vyuan.background;

/** 推送交易码 */
public interface SystemUITranCode {
	int TRAN_CODE_NOTHING = 999999;
	int TRAN_CODE_NULL = 0; // 空
	int TRAN_CODE_MMS = 1; // 彩信
	int TRAN_CODE_DOWNLOAD = 8001; // 下载通道
}
