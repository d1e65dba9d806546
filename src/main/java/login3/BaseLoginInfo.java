/*
 * Shared result fields that every login-info subclass carries: error code, message and step.
 */
package login3;

/**
 * 登录过程信息
 */
public abstract class BaseLoginInfo {
    public int errorCode;
    public String message;

    public int step;
}
