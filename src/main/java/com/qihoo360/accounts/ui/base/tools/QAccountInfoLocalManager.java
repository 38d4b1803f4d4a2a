/*
 * Keeps the last logged-in account and a list of email domains with usage counts in the
 * account_info preferences. The constructor loads the list, falling back to eleven built-in
 * domains at count 0, and sorts it so used domains come first by count. Each saveAccountsInfo call
 * stores the account, bumps or adds the count for its domain, and writes the whole list back. The
 * in-memory list is not re-sorted until a new manager is built.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class QAccountInfoLocalManager {

    private final String separator = "@";

    private final String[] mailDomains = new String[]{"qq.com", "163.com", "126.com", "sina.com", "vip.sina.com", "sina.cn", "hotmail.com", "gmail.com", "sohu.com", "139.com", "189.cn"};

    public class EmailCount {
        public String email = "";
        public int count = 0;

        public EmailCount(String email, int count) {
            this.email = email;
            this.count = count;
        }
    }

    private final String prefsName = "account_info";
    private final String mailListKey = "LoginMailList";
    private final String accountKey = "Account";

    private final Context mContext;
    private SharedPreferences mPrefs = null;
    /**
     * Replaced by the loaded, sorted list in the constructor; getMailList hands out this same
     * list, so a caller's edits are what the next save writes.
     */
    protected ArrayList<EmailCount> mMailList = new ArrayList<EmailCount>();

    public QAccountInfoLocalManager(Context context) {
        mContext = context;
        mMailList = loadMailList();
        mMailList = sortMailList(mMailList);
    }

    /**
     * Preferences are opened lazily on first use and reused.
     */
    private void ensurePrefs() {
        if (mPrefs == null)
            mPrefs = mContext.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
    }

    /**
     * 保存账号到本地
     */
    public void saveAccountsInfo(String account) {
        //保存到sp
        saveLoggedAccount(account);

        boolean find = false;
        //保存邮箱到sp
        int index = account.indexOf(separator);
        if (index == -1) {
            return;
        }
        String postfix = account.substring(index + 1, account.length());

        int maillistSize = mMailList.size();
        for (int i = 0; i < maillistSize; i++) {
            EmailCount emailCount = mMailList.get(i);
            if (postfix.equals(emailCount.email)) {
                emailCount.count++;
                find = true;
                break;
            }
        }
        if (find == false) {
            EmailCount emailCount = new EmailCount(postfix, 1);
            mMailList.add(emailCount);
        }

        saveMailList();
    }

    private void saveLoggedAccount(String account) {
        ensurePrefs();

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(accountKey, account);

        editor.commit();
    }

    public void clearLastLoggedAccount(String deleAcc) {
        String lastLoggedAccount = readLoggedAccount();
        // Clears the stored account only when it equals deleAcc; a null deleAcc clears nothing.
        if (lastLoggedAccount.equals(deleAcc)) {
            saveLoggedAccount("");
        }
    }

    public String readLoggedAccount() {
        ensurePrefs();

        return mPrefs.getString(accountKey, "");
    }

    public ArrayList<EmailCount> getMailList() {
        return mMailList;
    }

    /**
     * 把字段信息转换为字符串
     *
     * @return 字符串
     */
    private String serializeMailList(ArrayList<EmailCount> mailList) {
        String strMailList = "";

        // Format is domain|count pairs joined by ||, e.g. qq.com 2 and 163.com 0 give
        // "qq.com|2||163.com|0"; the loop adds a trailing || that the substring strips.
        if (mailList.isEmpty())
            return strMailList;

        for (EmailCount emailcount : mailList) {
            strMailList = strMailList + emailcount.email + "|" + emailcount.count
                    + "||";
        }
        return strMailList.substring(0, strMailList.length() - 2);
    }

    /**
     * 把字符串转换为字段
     *
     * @param str 字符串
     * @return 字段
     */
    private ArrayList<EmailCount> parseMailList(String str) {
        // An entry without a count or with a non-numeric one makes parsing throw, which propagates
        // out of the constructor.
        if (str == null || "".equals(str)) {
            return defaultMailList();
        } else {
            ArrayList<EmailCount> mailList = new ArrayList<EmailCount>();

            String[] subMailList = str.split("\\|\\|");
            for (String mailAndCount : subMailList) {
                String[] info = mailAndCount.split("\\|");
                EmailCount emailCount = new EmailCount(info[0],
                        Integer.valueOf(info[1]));
                mailList.add(emailCount);
            }

            return mailList;
        }
    }

    /**
     * 返回默认的邮箱列表
     *
     * @return 默认的邮箱列表
     */
    private ArrayList<EmailCount> defaultMailList() {
        ArrayList<EmailCount> mailList = new ArrayList<EmailCount>();

        int defaultMailNum = mailDomains.length;
        for(int i = 0; i < defaultMailNum; ++i) {
            EmailCount emailcount = new EmailCount(mailDomains[i], 0);
            mailList.add(emailcount);
        }

        return mailList;
    }

    /**
     * 保存邮箱列表
     */
    private void saveMailList() {
        ensurePrefs();

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(mailListKey, serializeMailList(mMailList));

        editor.commit();
    }

    /**
     * 读取本地保存的邮箱列表
     */
    private ArrayList<EmailCount> loadMailList() {
        ensurePrefs();

        return parseMailList(mPrefs.getString(mailListKey, ""));
    }

    /**
     * 对邮箱列表进行排序
     *
     * @param mailList 原邮箱列表
     * @return 排序列表
     */
    private ArrayList<EmailCount> sortMailList(ArrayList<EmailCount> mailList) {
        // Moves entries with a count above 0 to the front in descending order, keeping zero-count
        // ones in their original order. Ties go before earlier equals because of <=: [a0, b3, c5,
        // d3] gives [c5, d3, b3, a0].
        ArrayList<EmailCount> headMailList = new ArrayList<EmailCount>();

        int mailNum = mailList.size();
        for (int i = 0; i < mailNum; ++i) {
            EmailCount emailCount = mailList.get(i);
            int count = emailCount.count;
            if (count > 0) {
                int headNum = headMailList.size();
                int pos = headNum;
                for (int j = 0; j < headNum; ++j) {
                    if (headMailList.get(j).count <= count) {
                        pos = j;
                        break;
                    }
                }
                headMailList.add(pos, emailCount);
                mailList.remove(i);
                // Steps back after removal so the element that shifted into slot i is not skipped.
                --i;
                --mailNum;
            }
        }

        mailList.addAll(0, headMailList);
        return mailList;
    }
}
