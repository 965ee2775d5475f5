/*
 * Carries the token returned when a password reset is confirmed.
 */
package com.aldalia.songli.entity;

/**
 * 确认重置密码
 */
public class ResetPasswordEntity {
    public String token;
}
