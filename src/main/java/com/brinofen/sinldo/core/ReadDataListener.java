/*
 * Reports download progress in bytes, and cancellation or completion.
 */
package com.brinofen.sinldo.core;

/**
 * 下载进度监听。
 */
public interface ReadDataListener {

	void notifyByteProgress(int totalByte, int readByte);

	void onCancle();

	void onComplete();
}
