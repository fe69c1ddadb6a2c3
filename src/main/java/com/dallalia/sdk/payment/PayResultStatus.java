/*
 * Integer codes for payment outcomes: zero for success and negative values for every other state.
 */
package com.dallalia.sdk.payment;

/**
 * 支付状态
 */
public class PayResultStatus {

    /**
     * 0     交易成功
     * -1    交易失败
     * -2    交易进行中
     * -3    交易异常
     * -4    交易撤销
     */
    public static final int Successed = 0;

    public static final int Failed    = -1;

    public static final int Duration  = -2;

    public static final int Exception = -3;

    public static final int Cancelled = -4;

}
