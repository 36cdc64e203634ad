/*
 * Extends the JPush common service without overriding or adding anything.
 */
package com.qf.mybf.receiver;

import cn.jpush.android.service.JCommonService;

public class JService extends JCommonService {
}
