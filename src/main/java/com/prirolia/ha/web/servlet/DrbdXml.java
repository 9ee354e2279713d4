/*
 * Turns the DRBD configuration XML, taken from the standard output of a shell command, into
 * Config, Common, Resource, Host and Section objects held in public static fields. set() or
 * setAll() run the command, empty the shared lists and pass the root element to XmlUtil.
 * drbd_setEntity creates the object for an element from its attributes and trimmed text, and
 * drbd_writemem attaches the finished pieces to the current parent and starts fresh ones. All
 * in-progress state lives in static fields rather than a stack, so for each element drbd_setEntity
 * has to run before drbd_writemem, and children must close before their parent.
 */
package com.prirolia.ha.web.servlet;

import com.prirolia.ha.cmd.CommandResult;
import com.prirolia.ha.cmd.CommandUtil;
import com.prirolia.ha.cmd.DrbdCmd;
import com.prirolia.ha.entity.drbd.Common;
import com.prirolia.ha.entity.drbd.Config;
import com.prirolia.ha.entity.drbd.Device;
import com.prirolia.ha.entity.drbd.Disk;
import com.prirolia.ha.entity.drbd.G_form;
import com.prirolia.ha.entity.drbd.Host;
import com.prirolia.ha.entity.drbd.Meta_disk;
import com.prirolia.ha.entity.drbd.Option;
import com.prirolia.ha.entity.drbd.Proxy;
import com.prirolia.ha.entity.drbd.Resource;
import com.prirolia.ha.entity.drbd.Sec_Option;
import com.prirolia.ha.entity.drbd.Section;
import com.prirolia.ha.entity.drbd.cSection;
import com.prirolia.ha.entity.drbd.sub_Section;
import com.prirolia.ha.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * @use 获取drbd在内存中的信息
 */
public class DrbdXml {
    /**
     * Used only to record both output streams when the dump command fails with an exit code other
     * than 3.
     */
    private static final Logger logger = Logger.getLogger(DrbdXml.class);

    /**
     * DRBD实体
     */
    public static Config config = null;
    public static Common common = null;
    /**
     * Finished Common objects, appended when a common element closes and emptied at the start of
     * each successful or exit-code-3 refresh.
     */
    public static List<Common> commons = new ArrayList<Common>();
    public static Resource resource = null;
    public static List<Resource> resources = new ArrayList<Resource>();
    public static String protocol = "";
    /**
     * Unlike options, this list is not swapped for a new one when a common closes; only set() and
     * setAll() empty it.
     */
    public static List<cSection> csections = new ArrayList<cSection>();
    public static cSection csection = null;
    public static String name = "";
    /**
     * Options of the common-level section in progress; drbd_writemem swaps in a new list after
     * such a section closes and after each option inside a resource section.
     */
    public static List<Option> options = new ArrayList<Option>();
    public static String value = "";
    public static List<Host> hosts = new ArrayList<Host>();
    public static Host host = null;
    /**
     * device, disk, address and meta_disk hold the latest child values and are copied into the
     * current host when it closes; they are not reset, so a host lacking one of these children
     * receives the previous host's object.
     */
    public static Device device = null;
    public static String minor = "";
    public static Disk disk = null;
    public static G_form address = null;
    public static String ip = "";
    public static String family = "";
    public static String port = "";
    public static Meta_disk meta_disk = null;
    /**
     * inside and outside are copied into this proxy when it closes, so they must be read before
     * the closing proxy element.
     */
    public static Proxy proxy = null;
    public static G_form inside = null;
    public static G_form outside = null;
    public static List<Section> sections = new ArrayList<Section>();
    /**
     * A resource-level section holds a single Option, the last one built before the section
     * closes.
     */
    public static Section section = null;
    public static Option option = null;
    public static sub_Section sub_section = null;
    public static Sec_Option soption = null;

    /**
     * 元素解析结束时将已解析的实体挂载到上级对象
     */
    public static void drbd_writemem(Element e) {
        // Closing config attaches the accumulated commons and resources lists to the Config that
        // drbd_setEntity created when config opened.
        if (e.getName().equals("config")) {// config
            config.setCommons(commons);
            config.setResources(resources);
        } else if (e.getName().equals("common")) {// common
            common.setCsections(csections);
            commons.add(common);
        } else if (e.getName().equals("section")) {// section
            // A section is classified by its parent: under common it collects a list of options,
            // under resource it keeps one option, and under another section it becomes that
            // section's sub_section.
            if (e.getParent().getName().equals("common")) {// section below
                // common
                csection.setOptions(options);// 完成section内option选项的注册
                csections.add(csection);
                // Fresh objects are prepared right away so the next sibling section does not
                // modify the one just stored.
                csection = new cSection();
                options = new ArrayList<Option>();
            } else if (e.getParent().getName().equals("resource")) {// section
                // Worked example: resource, section net, option x=y builds a Section named net and
                // then an Option x=y; when the section closes, that Option is set on it and the
                // section joins sections.
                section.setOption(option);
                sections.add(section);
                section = new Section();
            } else if (e.getParent().getName().equals("section")) {
                sub_section.setOption(soption);
                section.setSub_section(sub_section);
                sub_section = new sub_Section();
            }
        } else if (e.getName().equals("resource")) {// resource
            // The resource takes the hosts and sections gathered since it opened; new lists follow
            // so the next resource starts empty.
            resource.setHosts(hosts);
            resource.setSections(sections);
            resources.add(resource);
            resource = new Resource();
            hosts = new ArrayList<Host>();
            sections = new ArrayList<Section>();
        } else if (e.getName().equals("host")) {// host
            host.setAddress(address);
            host.setDevice(device);
            host.setDisk(disk);
            host.setMeta_disk(meta_disk);
            hosts.add(host);
            host = new Host();
        } else if (e.getName().equals("proxy")) {// proxy
            // The proxy attaches to the host still in progress, so it must close before its
            // enclosing host; once a host closes, host already points to a new empty Host.
            proxy.setInside(inside);
            proxy.setOutside(outside);
            host.setProxy(proxy);
            proxy = new Proxy();
        } else if (e.getName().equals("option")) {// option
            // Options under a common-level section are appended to the shared options list;
            // options under a nested section are not collected here and only remain in soption.
            if ((e.getParent().getName().equals("section"))
                    && (e.getParent().getParent().getName().equals("common"))) {
                options.add(option);
            } else if ((e.getParent().getName().equals("section"))
                    && (e.getParent().getParent().getName()
                    .equals("resource"))) {
                // The list is replaced right after the add, so each resource-level option lands in
                // a list of its own; the Section itself receives the option field directly.
                options.add(option);
                options = new ArrayList<Option>();
            }
        }
    }

    /**
     * 根据元素创建drbd实体并设置其属性和文本值
     */
    public static void drbd_setEntity(Element e) {
        // Each branch creates a new object for the element just reached; attributeValue yields
        // null for a missing attribute, and that null is stored as is.
        if (e.getName().equals("config")) {// config
            config = new Config();
        } else if (e.getName().equals("common")) {// common
            common = new Common();
            common.setProtocol(e.attributeValue("protocol"));
        } else if (e.getName().equals("section")) {// section
            // The same section element name maps to three entity types, chosen by the parent
            // element's name.
            if (e.getParent().getName().equals("common")) {// common下部的section
                csection = new cSection();
                csection.setName(e.attributeValue("name"));
            } else if (e.getParent().getName().equals("resource")) {// resource下部的section
                section = new Section();
                section.setName(e.attributeValue("name"));
            } else if (e.getParent().getName().equals("section")) {// section的章节子节点name属性
                sub_section = new sub_Section();
                sub_section.setName(e.attributeValue("name"));
            }
        } else if (e.getName().equals("resource")) {// resource
            resource = new Resource();
            resource.setName(e.attributeValue("name"));
        } else if (e.getName().equals("host")) {// host
            host = new Host();
            host.setName(e.attributeValue("name"));
        } else if (e.getName().equals("device")) {// device
            device = new Device();
            device.setMinor(e.attributeValue("minor"));
            device.setValue(e.getTextTrim());
        } else if (e.getName().equals("disk")) {// disk
            disk = new Disk();
            disk.setValue(e.getTextTrim());
        } else if (e.getName().equals("address")) {// address
            // family and port come from attributes, and the element's trimmed text is stored as
            // the ip.
            address = new G_form();
            address.setFamily(e.attributeValue("family"));
            address.setPort(e.attributeValue("port"));
            address.setIp(e.getTextTrim());
        } else if (e.getName().equals("meta-disk")) {// meta-disk
            meta_disk = new Meta_disk();
            meta_disk.setValue(e.getTextTrim());
        } else if (e.getName().equals("proxy")) {// proxy
            proxy = new Proxy();
            proxy.setHostname(e.attributeValue("hostname"));
        } else if (e.getName().equals("inside")) {// inside
            inside = new G_form();
            inside.setFamily(e.attributeValue("family"));
            inside.setPort(e.attributeValue("port"));
            inside.setIp(e.getTextTrim());
        } else if (e.getName().equals("outside")) {// outside
            outside = new G_form();
            outside.setFamily(e.attributeValue("family"));
            outside.setPort(e.attributeValue("port"));
            outside.setIp(e.getTextTrim());
            // 单引号转义,防止文本值破坏shell引号
            CommandResult cr = CommandUtil
                    .getBashCommandResult("cat /var/newstartha/mac_global.cf|grep -w -F '"
                            + e.getTextTrim().replace("'", "'\\''") + "' |awk '{print $4}' ");
            // device is set only when the command reports success.
            if (cr.isSuccess()) {
                outside.setDevice(cr.getStdOut().trim());
            }
        } else if (e.getName().equals("option")) {// option
            // Options are classified by grandparent: under a nested section they get only a name
            // as a Sec_Option, under a resource or common section they get name and value.
            if ((e.getParent().getName().equals("section"))
                    && (e.getParent().getParent().getName().equals("section"))) {
                soption = new Sec_Option();
                soption.setName(e.attributeValue("name"));
            } else if ((e.getParent().getName().equals("section"))
                    && (e.getParent().getParent().getName()
                    .equals("resource"))) {
                option = new Option();
                option.setName(e.attributeValue("name"));
                option.setValue(e.attributeValue("value"));
            } else if ((e.getParent().getName().equals("section"))
                    && (e.getParent().getParent().getName().equals("common"))) {
                option = new Option();
                option.setName(e.attributeValue("name"));
                option.setValue(e.attributeValue("value"));
            }
        }
    }

    /**
     * 解析XML内容到DRBD实体对象
     */

    public static synchronized void set() {
        XmlUtil xu = new XmlUtil();
        Document doc = null;
        CommandResult cr = CommandUtil
                .getBashCommandResult(DrbdCmd.nshadumpxml);// 获取内存中的drbd的配置信息
        // Lists are cleared only after the command succeeds, so any failure other than exit code 3
        // leaves the previous parse in place.
        if (cr.isSuccess()) {
            commons.clear();// 清空已解析的drbd实体
            resources.clear();
            csections.clear();
            options.clear();
            hosts.clear();
            sections.clear();
            String str = cr.getStdOut();// 获得的drbd配置当前值
            doc = xu.readstr(str);// 从str中获得drbd的XML
            Element root = xu.getRootElement(doc);// 获得根目录
            xu.getDrbdXmlElement(root);// 解析drbdXML的所有实体
        } else if (cr.getExitValue() == 3) {
            commons.clear();
            resources.clear();
            csections.clear();
            options.clear();
            hosts.clear();
            sections.clear();
        } else {
            // Any other failure changes no state and only logs both streams at info level.
            logger.info("Output:====" + cr.getStdOut());
            logger.info("Errorput:====" + cr.getErrorOut());
        }
    }

    /**
     * Runs the same steps as set(); both are static synchronized, so they share the class lock and
     * cannot overlap.
     */
    public static synchronized void setAll() {
        XmlUtil xu = new XmlUtil();
        Document doc = null;
        CommandResult cr = CommandUtil
                .getBashCommandResult(DrbdCmd.nshadumpxml);// 获取内存中的drbd的配置信息
        if (cr.isSuccess()) {
            commons.clear();// 清空已解析的drbd实体
            resources.clear();
            csections.clear();
            options.clear();
            hosts.clear();
            sections.clear();
            String str = cr.getStdOut();// 获得的drbd配置当前值
            doc = xu.readstr(str);// 从str中获得drbd的XML
            Element root = xu.getRootElement(doc);// 获得根目录
            xu.getDrbdXmlElement(root);// 解析drbdXML的所有实体
        } else if (cr.getExitValue() == 3) {
            commons.clear();
            resources.clear();
            csections.clear();
            options.clear();
            hosts.clear();
            sections.clear();
        } else {
            logger.info("Output:====" + cr.getStdOut());
            logger.info("Errorput:====" + cr.getErrorOut());
        }
    }

}
