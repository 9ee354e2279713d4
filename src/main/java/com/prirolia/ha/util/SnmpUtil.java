/*
 * Reads and writes SNMP settings from the file at GetParam key "snmp", using
 * PropertiesConfiguration, while source-trap details come from grepping the output of
 * SnmpCmd.display. getSnmps first checks through bash that the file exists. It then builds one
 * Snmp holding the community, client address, port, source trap and trap sinks, and returns null
 * on failure. save and addTrap write back with a space as the key/value separator, so lines keep
 * the "key value" form.
 */
package com.prirolia.ha.util;

import com.prirolia.ha.cmd.CommandResult;
import com.prirolia.ha.cmd.CommandUtil;
import com.prirolia.ha.cmd.SnmpCmd;
import com.prirolia.ha.entity.snmp.Snmp;
import com.prirolia.ha.entity.snmp.Sourcetrap;
import com.prirolia.ha.entity.snmp.Trap2sink;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.log4j.Logger;

public class SnmpUtil {
    private static Logger logger = Logger.getLogger(SnmpUtil.class);

    public List<Snmp> getSnmps() {
        List<Snmp> snmps = new ArrayList<Snmp>();
        List<Trap2sink> trap2sinks = new ArrayList<Trap2sink>();
        // Existence check through bash; when cr.isSuccess is false the method skips parsing and
        // returns null.
        String cmd = "test -f " + GetParam.getPath("snmp");
        logger.info(cmd);
        CommandResult cr = CommandUtil.getBashCommandResult(cmd);
        logger.info("return code: " + cr.getExitValue());//退出码
        logger.info("return error: " + cr.getErrorOut());//错误输出
        logger.info("return output: " + cr.getStdOut());//返回的结果
        if (cr.isSuccess()) {
            Snmp snmp = new Snmp();
            try {
                PropertiesConfiguration props = new PropertiesConfiguration(GetParam.getPath("snmp"));
                String rwcommunity = props.getString("rwcommunity");
                snmp.setRwcommunity(rwcommunity);
                // The key is the literal text "[snmp]" at the start of that line, so the value is
                // the rest of the line, "clientaddr" followed by the address, the same text save
                // writes.
                String clientaddr = props.getString("[snmp]");
                if (clientaddr != null) {
                    logger.info(clientaddr);
                    snmp.setClientaddr(clientaddr);
                }
                String port = props.getString("agentaddress");
                snmp.setPort(port);
                Sourcetrap st = new Sourcetrap();
                // 每项输出形如 Key:value，取冒号后的值
                String sourceNIC = getvalue("NIC");
                if (sourceNIC != null) {
                    String s[] = sourceNIC.split(":");
                    if (s.length < 2) {
                        st.setNic_name("");
                    } else {
                        st.setNic_name(s[1].trim());
                    }
                }
                String preix = getvalue("Prefix");
                if (preix != null) {
                    String s[] = preix.split(":");
                    if (s.length < 2) {
                        st.setPreFix("");
                    } else {
                        st.setPreFix(s[1].trim());
                    }
                }
                String sourceIP = getvalue("SourceIP");
                if (sourceIP != null) {
                    // Removing the prefix instead of splitting keeps any colons in the value, so
                    // "SourceIP: fe80::1" gives "fe80::1"; only the exact text "SourceIP:" is
                    // removed.
                    sourceIP = sourceIP.replace("SourceIP:", "");
                    st.setIp(sourceIP.trim());
                }
                String sourceNetmask = getvalue("Netmask");
                if (sourceNetmask != null) {
                    String s[] = sourceNetmask.split(":");
                    if (s.length < 2) {
                        st.setNetmask("");
                    } else {
                        st.setNetmask((s[1].trim()));
                    }
                }

                snmp.setSourcetrap(st);
                //trap2sink 172.16.37.244 public 162
                String[] trap2sink = props.getStringArray("trap2sink");
                for (int i = 0; i < trap2sink.length; i++) {
                    String[] ss = trap2sink[i].split(" ");
                    Trap2sink t2 = new Trap2sink();
                    if (ss.length > 1) {
                        t2.setIp(ss[0]);
                        t2.setIspublic(ss[1]);
                        t2.setPort(ss.length > 2 ? ss[2] : "");
                        trap2sinks.add(t2);
                    } else {
                        t2.setIp(ss[0]);
                        t2.setIspublic("");
                        t2.setPort("");
                        trap2sinks.add(t2);
                    }
                }
                snmp.setTrap2sinks(trap2sinks);
                snmps.add(snmp);
                return snmps;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when the file check fails or parsing throws, so callers get null rather than an
        // empty list.
        return null;
    }

    public boolean save(Snmp snmp) {
        try {
            // sourcetrap is written to the file here, while getSnmps takes the source-trap values
            // from the display command instead.
            PropertiesConfiguration props = new PropertiesConfiguration(GetParam.getPath("snmp"));
            // A space as separator makes saved lines read "key value", matching the file's syntax,
            // instead of the layout's default " = ".
            props.getLayout().setGlobalSeparator(" ");
            //sourcetrap bond0 172.16.37.91/24
            props.setProperty("sourcetrap", snmp.getSourcetrap().getNic_name() + " " + snmp.getSourcetrap().getIp() + "/"
                    + snmp.getSourcetrap().getNetmask());
            //agentaddress 161
            props.setProperty("agentaddress", snmp.getPort());

            //[snmp] clientaddr 172.16.37.244
            props.setProperty("[snmp]", "clientaddr " + snmp.getSourcetrap().getIp());
            //trap2sink 172.16.37.244 public 162

            props.clearProperty("trap2sink");
            // Sinks are rebuilt after clearProperty; each is written with its ip and port and the
            // fixed community "public", and getIspublic is not used.
            for (int i = 0; i < snmp.getTrap2sinks().size(); i++) {
                props.addProperty("trap2sink", snmp.getTrap2sinks().get(i).getIp() + " public "
                        + snmp.getTrap2sinks().get(i).getPort());
            }

            // Writes back to the file the configuration was loaded from; the layout keeps the
            // file's other lines and comments.
            props.save();
            return true;
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean addTrap(String ip, String port) {
        try {
            PropertiesConfiguration props = new PropertiesConfiguration(GetParam.getPath("snmp"));
            props.getLayout().setGlobalSeparator(" ");
            // Appends another trap2sink line without checking for an existing one; the community
            // is fixed as "public".
            props.addProperty("trap2sink", ip + " public " + port);
            props.save();
            return true;
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getvalue(String key) {
        String cmd = "";
        CommandResult cr = null;
        // grep keeps every output line that contains the key as a substring, and the trimmed
        // stdout is returned as it is.
        cmd = SnmpCmd.display + " |grep " + key;
        logger.info(cmd);
        cr = CommandUtil.getBashCommandResult(cmd);
        logger.info("return code: " + cr.getExitValue());//退出码
        logger.info("return error: " + cr.getErrorOut());//错误输出
        logger.info("return output: " + cr.getStdOut());//返回的结果
        if (cr.isSuccess()) {
            // Blank output counts as not found and maps to null, the same as a failed command.
            if (!cr.getStdOut().trim().equals("")) {
                return cr.getStdOut().trim();
            } else {
                return null;
            }

        }
        return null;
    }
}
