/*
 * Polls two config files for changes. The constructor records the current modification times of
 * the service XML and ha.cf, then schedules a task every 100 ms after a 1150 ms delay. Each run
 * reloads HaServicesXml or HaCf when a file's time differs from the recorded one, and always
 * rebuilds OnlineStatusXml. It calls ProcDrbd.set only when the product code is 2, 3 or 5, ha.cf,
 * the license file and /proc/drbd exist, and /proc/drbd has a "ro:" line. The recorded times are
 * static fields shared by the task and initDate.
 */
package com.prirolia.ha.util;

import com.prirolia.ha.cmd.CommandResult;
import com.prirolia.ha.cmd.CommandUtil;
import com.prirolia.ha.web.servlet.HaCf;
import com.prirolia.ha.web.servlet.HaServicesXml;
import com.prirolia.ha.web.servlet.OSType;
import com.prirolia.ha.web.servlet.OnlineStatusXml;
import com.prirolia.ha.web.servlet.ProcDrbd;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class XmlTimer {
    private static Logger logger = Logger.getLogger(XmlTimer.class);
    private Timer timer = null;
    private static Date haxmlwriterDate = null;
    private static Date hacfwriterDate = null;
    private static String haxmlString = GetParam.getPath("haxml");
    private static String hacfString = GetParam.getPath("hacf");

    public XmlTimer() {
        timer = new Timer();// 新建空的定时器
        logger.info("新建计时器！");
        initDate();
        // Fixed-rate: if a run takes longer than 100 ms, the following runs start back to back to
        // catch up.
        timer.scheduleAtFixedRate(new timetask(), 1150, 100);
    }

    static class timetask extends TimerTask {
        public void run() {
            // A null recorded time, left when the file was missing at startup, counts as changed,
            // so the first run re-reads the time and reloads.
            if (isupdate(haxmlString, haxmlwriterDate)) {
                //更新haservices.xml文件！
                logger.info("haservices.xml被修改过，重新写入缓存！");
                // Updated before the reload so the next run compares against the new time;
                // File.lastModified gives 0 for a missing file, which stores the epoch.
                haxmlwriterDate = new Date(new File(haxmlString).lastModified());
                HaServicesXml.reload();
            }

            if (isupdate(hacfString, hacfwriterDate)) {
                //更新ha.cf文件！
                logger.info("ha.cf被修改过，重新写入缓存！");
                hacfwriterDate = new Date(new File(hacfString).lastModified());
                HaCf.Reload();
            }
            //更新onlineStatus.xml文件
            OnlineStatusXml.set();
            boolean isHacfExist = CommandUtil.checkFileExist(CommandUtil.getLocalHostName(), "/etc/ha.d/ha.cf");
            boolean isHalicExist = CommandUtil.checkFileExist(CommandUtil.getLocalHostName(),
                    "/etc/ha.d/lic/newstartha.lic");
            boolean isDrbdExist = CommandUtil.checkFileExist(CommandUtil.getLocalHostName(), "/proc/drbd");
            // grep exits 0 only when some line contains "ro:"; the output is discarded and only
            // the exit code is used.
            CommandResult catCr = CommandUtil.getBashCommandResult("cat /proc/drbd " + " |grep ro: " + ">/dev/null 2>&1");
            if (((OSType.getProduct()) == 2 || (OSType.getProduct()) == 3 || (OSType.getProduct()) == 5)
                    && isHacfExist && isHalicExist && isDrbdExist && catCr.getExitValue() == 0) {
                ProcDrbd.set();
            }

        }
    }

    public static void initDate() {
        if (CommandUtil.checkFileExist(CommandUtil.getLocalHostName(), haxmlString)) {
            haxmlwriterDate = new Date(new File(haxmlString).lastModified());
        }
        logger.info("hawriterDate初始化===" + haxmlwriterDate);
        if (CommandUtil.checkFileExist(CommandUtil.getLocalHostName(), hacfString)) {
            hacfwriterDate = new Date(new File(hacfString).lastModified());
        }
        logger.info("hacfwriterDate初始化===" + hacfwriterDate);
    }

    public static boolean isupdate(String fileString, Date compareDate) {
        Date date = XmlTimer.lastModify(fileString);
        // A null compareDate means no time has been recorded yet, so this returns true to force a
        // first load.
        if (compareDate == null || compareDate.equals("null")) {
            logger.info("重新初始化时间！");
            return true;// 初始化时间
        } else {
            if (date != null) {
                // Any difference, earlier or later, counts as a change: a file restored with an
                // older time still triggers a reload.
                int a = date.compareTo(compareDate);
                if (a == 0) {
                    //时间相等 文件没有修改过
                    return false;
                } else {
                    //时间不相等 文件修改过
                    return true;
                }
            } else {
                // A missing file with a recorded time reports no change, so the cached content
                // stays as it is.
                return false;// 没有文件
            }

        }
    }

    public static Date lastModify(String fileString) {
        Date date = null;
        // Existence is checked through CommandUtil on the local host name before the time is read;
        // null means the file is absent.
        if (CommandUtil.checkFileExist(CommandUtil.getLocalHostName(), fileString)) {
            date = new Date(new File(fileString).lastModified());
        }
        return date;
    }
}
