package com.bellebex.aide.util;

import cn.jpush.android.service.JPushMessageReceiver;

/**
 * 极光推送接收类
 */
public class JpushReciver extends JPushMessageReceiver {
}
