/*
 * Holds one shared, lazily created instance whose three public long fields start at 0; callers
 * read and write them directly, and nothing here updates them.
 */
package com.qihoo360.accounts.ui.base.tools;

public class SendCodeTime{

    private static SendCodeTime instance;

    public static SendCodeTime getInstance(){
        if(instance == null){
            instance = new SendCodeTime();
        }
        return instance;
    }


    /**
     * 手机发送短信时常
     */
    public long mMobileSendTime = 0;
    /**
     * 邮箱登录发送邮箱时常
     */
    public long mLoginEmailSendTime = 0;
    /**
     * 安全验证邮箱发送时常
     */
    public long mSecEmailSendTime = 0;

}
