package com.sylato.util;

/**
 * 在后台线程里做一次网络请求：子类把请求写在 doWork() 里，start() 后执行
 */
public abstract class MyHttpThread extends Thread {

	@Override
	public void run() {
		try {
			doWork();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public abstract void doWork();
}
