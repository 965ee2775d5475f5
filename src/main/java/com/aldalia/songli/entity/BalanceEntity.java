/*
 * Carries the user's balance as a string, exactly as returned.
 */
package com.aldalia.songli.entity;

/**
 * 获取用户的余额 返回数据
 */
public class BalanceEntity {
    public String balance;
}
