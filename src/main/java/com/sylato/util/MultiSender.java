package com.sylato.util;

/**
 * WelcomeActivity 留着的配网发送器字段，现有代码不调用它的任何成员
 */
public class MultiSender {
}
