package com.qf.mybf.chat.network;

/**
 * 接口回调
 */
public interface OnSuccessAndFaultListener {
    //成功解析数据
    void onSuccess(String result);

    //返回result解析错误的信息
    void onFault(String errorMsg);
}
