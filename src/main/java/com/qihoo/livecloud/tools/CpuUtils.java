/*
 * Measures CPU usage from /proc files. initCpuInfo and uninitCpuInfo keep a static reference count
 * around one shared Timer. Every 10 s that timer measures whole-device CPU with readUsage, stores
 * the value for getCpuUseValue, and reports it and the Wi-Fi level to Stats. getProcessCpuRate
 * compares the process's CPU ticks with the total ticks across a one-second sleep. readUsage and
 * getProcessCpuRate each block their calling thread for about a second.
 */
package com.qihoo.livecloud.tools;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Timer;
import java.util.TimerTask;

public class CpuUtils {
    private static final String TAG = "LiveCloud_CpuUtils";
    private static final long SPACE_TIME = 1000 * 10;
    private static Timer mTimer;
    private static TimerTask mTimerTask;
    /**
     * Written on the timer thread. It reads 0 until the first tick, 10 s after the timer is
     * created.
     */
    private static float cpuUseValue = 0;
    /**
     * Counts initCpuInfo calls not yet matched by uninitCpuInfo. The timer is stopped when
     * uninitCpuInfo brings the count to zero or below.
     */
    private static int initNum = 0;

    /**
     * Each call raises the count, but only a call that finds no task creates and schedules one.
     * Each tick spends about a second inside readUsage on the Timer thread.
     */
    public static void initCpuInfo(){
        Logger.i(TAG, "initCpuInfo()");
        initNum++;
        if (mTimer == null){
            mTimer = new Timer();
        }
        if (mTimerTask == null){
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    cpuUseValue = readUsage();
                    // Exceptions from reporting are ignored, so the Wi-Fi step and later ticks
                    // still run.
                    try {
                        Stats.notifyCpuGpuStatus(cpuUseValue,0);
                    }catch (Exception e){
                    }
                    try {
                        // The Wi-Fi level is reported only while Wi-Fi is connected.
                        boolean wifiConnected = NetUtil.isConnectedWifi(Stats.getContext());
                        if (wifiConnected) {
                            Stats.notifyWifiQuality(NetUtil.getWifiLevel(Stats.getContext()));
                        }
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    Logger.i(TAG, "cpuUseValue = " + cpuUseValue);
                }
            };
            mTimer.scheduleAtFixedRate(mTimerTask, SPACE_TIME, SPACE_TIME);
        }
    }

    /**
     * Example: two inits then one uninit leave the count at 1 and the timer running; the second
     * uninit brings it to 0 and stops the timer.
     */
    public static void uninitCpuInfo(){
        initNum--;
        if(initNum <=0){
            if (mTimer != null){
                mTimer.cancel();
                mTimer = null;
            }
            if (mTimerTask != null){
                mTimerTask.cancel();
                mTimerTask = null;
            }
        }
    }

    public static float getCpuUseValue(){
    return cpuUseValue;
}

    /**
     * 获取当前进程所占CPU的占比
     *
     * @return CPU占用的百分比
     */
    public static float getProcessCpuRate() {
        float totalCpuTime1 = getTotalCpuTime();
        float processCpuTime1 = getAppCpuTime();
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
        }
        float totalCpuTime2 = getTotalCpuTime();
        float processCpuTime2 = getAppCpuTime();
        // Example: process ticks 5 then 15 and total ticks 1000 then 1100 give 100*10/100 = 10.
        // This is float division, so a zero total delta gives NaN or Infinity instead of an
        // exception.
        float cpuRate = 100 * (processCpuTime2 - processCpuTime1) / (totalCpuTime2 - totalCpuTime1);

        return cpuRate;
    }

    /**
     * 获取系统总CPU使用时间
     *
     * @return 系统CPU总的使用时间
     */
    public static long getTotalCpuTime() {
        // The first line of /proc/stat is the aggregate "cpu" line followed by two spaces.
        // Splitting on one space leaves an empty token at index 1, so indices 2 to 8 are user,
        // nice, system, idle, iowait, irq and softirq. The sum here includes idle.
        String[] cpuInfos = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            cpuInfos = load.split(" ");
        } catch (IOException ex) {
            ex.printStackTrace();
            return 0;
        }
        long totalCpu = Long.parseLong(cpuInfos[2]) + Long.parseLong(cpuInfos[3]) + Long.parseLong(cpuInfos[4]) + Long.parseLong(cpuInfos[6])
                + Long.parseLong(cpuInfos[5]) + Long.parseLong(cpuInfos[7]) + Long.parseLong(cpuInfos[8]);

        return totalCpu;
    }

    /**
     * 获取当前进程的CPU使用时间
     *
     * @return 当前进程的CPU总的使用时间
     */
    public static long getAppCpuTime() {
        String[] cpuInfos = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + android.os.Process.myPid() + "/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            cpuInfos = load.split(" ");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Indices 13 to 16 are utime, stime, cutime and cstime in /proc/[pid]/stat, counting
        // fields from zero.
        long appCpuTime = Long.parseLong(cpuInfos[13]) + Long.parseLong(cpuInfos[14]) + Long.parseLong(cpuInfos[15]) + Long.parseLong(cpuInfos[16]);

        return appCpuTime;
    }

    /** 获得当前CPU使用率*/
    public static float readUsage() {
        // Busy time is the aggregate line without idle (index 5). The result is the busy delta
        // divided by the busy-plus-idle delta over one second. Example: busy rises by 30 and idle
        // by 70, giving 100*30/100 = 30. Any exception returns 0.
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
            String load = reader.readLine();
            String[] toks = load.split(" ");
            long idle1 = Long.parseLong(toks[5]);
            long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }

            // Seeking to 0 re-reads the file's current contents through the same handle for the
            // second sample.
            reader.seek(0);
            load = reader.readLine();
            reader.close();
            toks = load.split(" ");

            long idle2 = Long.parseLong(toks[5]);
            long cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                    + Long
                    .parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

            // 整数运算，结果取整
            return (int) (100L * (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1)));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }
}
