package com.sylato.base;

public class Constants {

    /** 记住的登录账号和密码：既是配置键，也是账号与密码之间的分隔符（不含正则特殊字符） */
    public static final String LOGIN_USER_ACCOUNT_AND_PWD = "LOGIN_USER_ACCOUNT_AND_PWD";

    /** 用户登录成功的事件（Otto Bus 上发送，按引用比较） */
    public static final String MESSAGE_USER_LOGIN = "MESSAGE_USER_LOGIN";
}
