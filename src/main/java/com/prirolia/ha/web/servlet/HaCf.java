/*
 * Loads the cluster properties file, located through GetParam, with Apache Commons Configuration
 * into one shared Haconf object and several static lists. set() copies scalar keys straight onto
 * haconf, splits each node entry into a name and the remaining words, and appends each value of
 * the list keys before adding haconf to haconfs. Because set() only appends, Reload() empties the
 * lists first; calling set() twice without it duplicates entries.
 */
package com.prirolia.ha.web.servlet;

import com.prirolia.ha.entity.other.HaNode;
import com.prirolia.ha.entity.other.Haconf;
import com.prirolia.ha.util.GetParam;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * @use 读取hacf配置文件中的配置
 */
public class HaCf {
    /**
     * A single Haconf instance is reused across reloads; its fields are overwritten in place, and
     * haconfs holds this same object.
     */
    public static Haconf haconf = new Haconf();
    public static List<Haconf> haconfs = new ArrayList<Haconf>();

    // node
    public static List<HaNode> nodes = new ArrayList<HaNode>();

    // mcast
    public static List<String> mcasts = new ArrayList<String>();
    // ucast
    public static List<String> ucasts = new ArrayList<String>();
    // mcast6
    public static List<String> mcasts6 = new ArrayList<String>();
    // ucast6
    public static List<String> ucasts6 = new ArrayList<String>();
    public static List<String> serials = new ArrayList<String>();
    public static List<String> domainNodes = new ArrayList<String>();

    public static void set() {
        try {
            // The file is loaded in this constructor, so a ConfigurationException arrives before
            // any haconf field is touched and the object keeps its previous values.
            PropertiesConfiguration config = new PropertiesConfiguration(
                    GetParam.getPath("hacf"));
            // 集群名称
            haconf.setClustername(config.getString("clustername"));
            // 日志位置
            haconf.setLogfile(config.getString("logfile"));
            // keepalive
            haconf.setKeepalive(config.getString("keepalive"));
            // 节点超时时间
            haconf.setDeadtime(config.getString("deadtime"));
            // maximization
            haconf.setMaximization(config.getString("maximization"));

            // auto_failover
            haconf.setAuto_failover(config.getString("auto_failover"));

            // fence
            haconf.setfence(config.getString("fence"));

            // node
            String[] temp = config.getStringArray("node");
            // getStringArray yields an empty array for a missing key, so no node key means an
            // empty list; with the library's default list delimiter, a comma inside a value also
            // splits it into separate entries.
            for (int i = 0; i < temp.length; i++) {
                // Split on single spaces: alpha p1 p2 gives name alpha and prop p1 p2; extra
                // spaces produce empty tokens, which trim removes at the ends but which stay as
                // doubled spaces inside prop.
                String[] str = temp[i].split(" ");
                HaNode node = new HaNode();
                node.setName(str[0]);
                String nodeprop = "";
                for (int j = 1; j < str.length; j++) {
                    nodeprop += str[j] + " ";
                }
                node.setProp(nodeprop.trim());
                nodes.add(node);
            }
            haconf.setNodes(nodes);

            // worklink_hb
            haconf.setWorklink(config.getString("worklink_hb"));
            // kernel_panic
            haconf.setKernelpanic(config.getString("kernel_panic"));
            // watchdog
            haconf.setWatchdog(config.getString("watchdog"));
            // lockdisk
            haconf.setLockDisk(config.getString("lockdisk"));

            // mcast
            String[] mcast = config.getStringArray("mcast");
            for (int i = 0; i < mcast.length; i++) {
                mcasts.add(mcast[i]);
            }
            haconf.setMcast(mcasts);

            // ucast
            String[] ucast = config.getStringArray("ucast");
            for (int i = 0; i < ucast.length; i++) {
                ucasts.add(ucast[i]);
            }
            haconf.setUcast(ucasts);

            // mcast6
            String[] mcast6 = config.getStringArray("mcast6");
            for (int i = 0; i < mcast6.length; i++) {
                mcasts6.add(mcast6[i]);
            }
            haconf.setMcast6(mcasts6);

            // ucast6
            String[] ucast6 = config.getStringArray("ucast6");
            for (int i = 0; i < ucast6.length; i++) {
                ucasts6.add(ucast6[i]);
            }
            haconf.setUcast6(ucasts6);

            String[] serial = config.getStringArray("serial");
            for (int i = 0; i < serial.length; i++) {
                serials.add(serial[i]);
            }
            haconf.setSerial(serials);

            String[] domainNode = config.getStringArray("domain_node");
            for (int i = 0; i < domainNode.length; i++) {
                domainNodes.add(domainNode[i]);
            }
            haconf.setDomain_node(domainNodes);

            // Added on every successful load, so haconfs gains another reference to the same
            // haconf each time set() runs without a preceding clear.
            haconfs.add(haconf);
        } catch (ConfigurationException e) {
            e.printStackTrace();
            // On a load failure every list is emptied and haconf is dropped from haconfs, while
            // haconf itself keeps whatever values it already held.
            domainNodes.clear();
            nodes.clear();
            mcasts.clear();
            ucasts.clear();
            mcasts6.clear();
            ucasts6.clear();
            serials.clear();

            haconfs.clear();

        }

    }

    /**
     * Clears the lists and haconfs before calling set(), so the reread replaces previous values
     * instead of extending them.
     */
    public static void Reload() {
        domainNodes.clear();
        nodes.clear();
        mcasts.clear();
        ucasts.clear();
        mcasts6.clear();
        ucasts6.clear();
        serials.clear();

        haconfs.clear();
        set();
    }
}
