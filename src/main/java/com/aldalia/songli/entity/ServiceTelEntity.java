/*
 * Carries the customer service phone number as a string.
 */
package com.aldalia.songli.entity;

import java.io.Serializable;

/**
 * 获取客户手机联系方式 返回数据
 */
public class ServiceTelEntity implements Serializable {
    public String callNumber;
}
