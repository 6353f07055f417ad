package com.sylato.util;

/**
 * WelcomeActivity 留着的组播配网发送器字段，现有代码不调用它的任何成员（组播配网用的是 com.zennora.config.DeviceDiscovery）
 */
public class MulticastSender {
}
