/*
 * Reads the HA services XML file whose path GetParam supplies and builds Service and Srvdep
 * objects, which set() then attaches to the shared hasrXml. has_setEntity builds the attribute
 * holder for an element, and has_writemem wraps or files the finished pieces into the lists of the
 * enclosing element, then swaps in empty lists for the next sibling. All parsing state is kept in
 * public static fields, so each element's has_setEntity must run before its has_writemem and
 * children must close before their parent. reload() empties the shared lists before rereading,
 * because set() only appends.
 */
package com.prirolia.ha.web.servlet;

import com.prirolia.ha.entity.service.App;
import com.prirolia.ha.entity.service.DiskMount;
import com.prirolia.ha.entity.service.HaSrvXml;
import com.prirolia.ha.entity.service.Ip;
import com.prirolia.ha.entity.service.IpMember;
import com.prirolia.ha.entity.service.IpMirror;
import com.prirolia.ha.entity.service.MemberProp;
import com.prirolia.ha.entity.service.Nic;
import com.prirolia.ha.entity.service.NicProp;
import com.prirolia.ha.entity.service.Resdep;
import com.prirolia.ha.entity.service.ResdepMProp;
import com.prirolia.ha.entity.service.Service;
import com.prirolia.ha.entity.service.ServiceProp;
import com.prirolia.ha.entity.service.Srvdep;
import com.prirolia.ha.entity.service.SrvdepMProp;
import com.prirolia.ha.util.GetParam;
import com.prirolia.ha.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * @use 解析haxml中的服务资源信息
 */
public class HaServicesXml {

    // 1.HaSrvXml<--HaSrvXml,Services,Srvdeps
    public static HaSrvXml hasrXml = new HaSrvXml();

    // 2.Service<--HaSrvXml
    public static List<Service> services = new ArrayList<Service>();
    /**
     * Rebuilt whenever a service closes; it combines serviceprop with the lists gathered inside
     * that service.
     */
    public static Service service = null;

    // 3.ServiceProp<--Service,{name,Enable,Check
    // Interval,Check,max error,IP for PrefferedNode,autostartlist,node}
    public static ServiceProp serviceprop = null;

    // 4.Srvdep<--HaSrvXml
    public static List<Srvdep> srvdeps = new ArrayList<Srvdep>();
    public static Srvdep srvdep = null;

    // 5.Resdep<--Service
    public static List<Resdep> resdeps = new ArrayList<Resdep>();
    public static Resdep resdep = null;

    // 6.Application<--Service{name,critical}
    public static List<App> apps = new ArrayList<App>();
    public static App app = null;

    // 7.PubNIC<--Service{name, displayname,critical,enable,networkhostip,
    // type}
    public static NicProp nicprop = null;
    // 8.Nic
    public static List<Nic> nics = new ArrayList<Nic>();
    public static Nic nic = null;

    // 9.member<--PubNIC(device,nodename),srvdep(parent,child,dependency-type,
    // relationship),resdep(parent,child)
    public static List<MemberProp> memberprops = new ArrayList<MemberProp>();
    /**
     * Each member element is typed by its parent, so four holder pairs exist: PubNIC, srvdep,
     * resdep and IP members go into memberprops, srvdepmprops, resdepmprops and ipmembers.
     */
    public static MemberProp memberprop = null;
    public static List<SrvdepMProp> srvdepmprops = new ArrayList<SrvdepMProp>();
    public static SrvdepMProp srvdepmprop = null;
    public static List<ResdepMProp> resdepmprops = new ArrayList<ResdepMProp>();
    public static ResdepMProp resdepmprop = null;

    // 10.IP<--Service{name, displayname,critical,enable,type}
    public static List<Ip> ips = new ArrayList<Ip>();
    public static List<IpMirror> ipmirrors = new ArrayList<IpMirror>();
    public static Ip ip = null;
    public static IpMirror ipmirror = null;

    // 11.ip Member<--IP(nodename,ipaddr,pubNICResName,netmask/netprefix)
    public static List<IpMember> ipmembers = new ArrayList<IpMember>();
    public static IpMember ipmember = null;

    public static List<DiskMount> diskmounts = new ArrayList<DiskMount>();
    public static DiskMount diskmount = null;
    /**
     * Used only to note reloads.
     */
    private static Logger logger = Logger.getLogger(HaServicesXml.class);

    public static void has_writemem(Element e) {
        if (e.getName().equals("service")) {// service挂载资源组的属性
            // Services挂载在hasrXml中
            service = new Service();
            service.setServiceprop(serviceprop);
            service.setNics(nics);
            service.setIpmirrors(ipmirrors);
            service.setDiskmounts(diskmounts);
            service.setApps(apps);
            service.setResdeps(resdeps);
            services.add(service);

            // New lists replace the handed-over ones, so the next service starts empty while the
            // stored Service keeps its own.
            apps = new ArrayList<App>();
            nics = new ArrayList<Nic>();
            ipmirrors = new ArrayList<IpMirror>();
            diskmounts = new ArrayList<DiskMount>();
            resdeps = new ArrayList<Resdep>();

        } else if (e.getName().equals("srvdep")) {// srvdeps挂载在hasrXml中
            // srvdep members become one Srvdep added to the top-level srvdeps list, not to any
            // Service.
            srvdep = new Srvdep();
            srvdep.setSrvdepmprops(srvdepmprops);
            srvdeps.add(srvdep);
            srvdepmprops = new ArrayList<SrvdepMProp>();

        } else if (e.getName().equals("resdep")) {// resdep挂载在Service中
            resdep = new Resdep();
            // The service name is read from the parent element's name attribute; a resdep inside a
            // service named web gets srvname web.
            resdep.setSrvname(e.getParent().attributeValue("name"));
            resdep.setResdepmprops(resdepmprops);
            resdeps.add(resdep);
            resdepmprops = new ArrayList<ResdepMProp>();
        } else if (e.getName().equals("Application")) {
            // Application and DiskMount objects are added as is, because has_setEntity already
            // filled them completely.
            apps.add(app);
        } else if (e.getName().equals("PubNIC")) {
            // The Nic wraps the NicProp from the opening tag together with the members read since.
            nic = new Nic();
            nic.setNicprop(nicprop);
            nic.setMemberprops(memberprops);
            nics.add(nic);
            memberprops = new ArrayList<MemberProp>();
        } else if (e.getName().equals("IP")) {
            // The IpMirror created when IP opened receives its members, and a new list is started
            // for the next IP.
            ipmirror.setIpmembers(ipmembers);
            ipmirrors.add(ipmirror);
            ipmembers = new ArrayList<IpMember>();
        } else if (e.getName().equals("DiskMount")) {
            diskmounts.add(diskmount);
        } else if (e.getName().equals("member")) {
            // A closing member is filed by its parent's name; a member under any other parent is
            // not stored.
            if (e.getParent().getName().equals("PubNIC")) {
                memberprops.add(memberprop);
            } else if (e.getParent().getName().equals("srvdep")) {
                srvdepmprops.add(srvdepmprop);
            } else if (e.getParent().getName().equals("resdep")) {
                resdepmprops.add(resdepmprop);
            } else if (e.getParent().getName().equals("IP")) {
                ipmembers.add(ipmember);
            }
        }
    }

    public static void has_setEntity(Element e) {
        // Attributes are copied as strings, with null for an absent one; no values are parsed or
        // validated here.
        if (e.getName().equals("service")) {
            serviceprop = new ServiceProp();
            serviceprop.setName(e.attributeValue("name"));
            serviceprop.setCheckinterval(e.attributeValue("checkinterval"));
            serviceprop.setChecktimeout(e.attributeValue("checktimeout"));
            serviceprop.setEnabled(e.attributeValue("enabled"));
            serviceprop.setMaxerrcount(e.attributeValue("maxerrcount"));
            serviceprop.setPreferrednode(e.attributeValue("preferrednode"));
            serviceprop.setAutostartlist((e.attributeValue("autostartlist")));
            serviceprop.setNodelist((e.attributeValue("nodelist")));
            serviceprop.setRestartaftercheckfail(e
                    .attributeValue("restartaftercheckfail"));
            serviceprop.setStartanyway(e.attributeValue("startanyway"));
            serviceprop.setStarttimeout(e.attributeValue("starttimeout"));
            serviceprop.setStoptimeout(e.attributeValue("stoptimeout"));
        } else if (e.getName().equals("Application")) {
            app = new App();
            app.setName(e.attributeValue("name"));
            app.setDisplayname(e.attributeValue("displayname"));
            app.setCritical(e.attributeValue("critical"));
            app.setEnable(e.attributeValue("enable"));
            app.setFaultonchecktimeouts(e.attributeValue("faultonchecktimeouts"));
            app.setScript(e.attributeValue("script"));
        } else if (e.getName().equals("PubNIC")) {
            nicprop = new NicProp();
            nicprop.setName(e.attributeValue("name"));
            nicprop.setDisplayname(e.attributeValue("displayname"));
            nicprop.setCritical(e.attributeValue("critical"));
            nicprop.setEnable(e.attributeValue("enable"));
            nicprop.setNetworkhostip(e.attributeValue("networkhostip"));
            nicprop.setType(e.attributeValue("type"));
        } else if (e.getName().equals("IP")) {
            // Opening IP creates the IpMirror; its type attribute later decides which mask field
            // each member fills.
            ipmirror = new IpMirror();
            ipmirror.setName(e.attributeValue("name"));
            ipmirror.setDisplayname(e.attributeValue("displayname"));
            ipmirror.setCritical(e.attributeValue("critical"));
            ipmirror.setEnable(e.attributeValue("enable"));
            ipmirror.setType(e.attributeValue("type"));
        } else if (e.getName().equals("DiskMount")) {
            diskmount = new DiskMount();
            diskmount.setName(e.attributeValue("name"));
            diskmount.setDisplayname(e.attributeValue("displayname"));
            diskmount.setCritical(e.attributeValue("critical"));
            diskmount.setDevice(e.attributeValue("device"));
            diskmount.setEnable(e.attributeValue("enable"));
            diskmount.setFsckOpt(e.attributeValue("FsckOpt"));
            diskmount.setFstype(e.attributeValue("fstype"));
            diskmount.setGroup(e.attributeValue("group"));
            diskmount.setLimitation(e.attributeValue("limitation"));
            diskmount.setMode(e.attributeValue("mode"));
            diskmount.setMountpoint(e.attributeValue("mountpoint"));
            diskmount.setNetStorage(e.attributeValue("NetStorage"));
            diskmount.setOptions(e.attributeValue("options"));
            diskmount.setStopWhenRO(e.attributeValue("stopWhenRO"));
            diskmount.setType(e.attributeValue("type"));
            diskmount.setUser(e.attributeValue("user"));
        } else if (e.getName().equals("member")) {
            if (e.getParent().getName().equals("PubNIC")) {
                memberprop = new MemberProp();
                memberprop.setDevice(e.attributeValue("device"));
                memberprop.setNodename(e.attributeValue("nodename"));
            } else if (e.getParent().getName().equals("srvdep")) {
                srvdepmprop = new SrvdepMProp();
                srvdepmprop.setParent(e.attributeValue("parent"));
                srvdepmprop.setChild(e.attributeValue("child"));
                srvdepmprop.setDependency_type(e.attributeValue("dependency-type"));
                srvdepmprop.setRelationship(e.attributeValue("relationship"));
            } else if (e.getParent().getName().equals("resdep")) {
                resdepmprop = new ResdepMProp();
                resdepmprop.setParent(e.attributeValue("parent"));
                resdepmprop.setChild(e.attributeValue("child"));
            } else if (e.getParent().getName().equals("IP")) {
                ipmember = new IpMember();
                ipmember.setNodename(e.attributeValue("nodename"));
                ipmember.setIpaddr(e.attributeValue("ipaddr"));
                ipmember.setPubNICResName(e.attributeValue("PubNICResName"));
                // Members under an IP of type ipv6 store netprefix, any other type stores netmask;
                // the parent IP needs a type attribute, since equals is called on its value.
                if (e.getParent().attributeValue("type").equals("ipv6")) {
                    ipmember.setNetprefix(e.attributeValue("netprefix"));
                } else {
                    ipmember.setNetmask(e.attributeValue("netmask"));
                }
            }
        }
    }

    /**
     * 解析XML内容到服务实体对象
     */
    public static void set() {
        XmlUtil xu = new XmlUtil();
        // 根据XML位置读取XML
        Document doc = xu.read(GetParam.getPath("haxml"));
        // When no document is obtained, nothing is parsed and hasrXml is left unchanged.
        if (doc != null) {
            Element root = xu.getRootElement(doc);
            xu.getHasXmlElement(root);
            // Attaching after the walk gives hasrXml the lists as filled by this parse.
            hasrXml.setServices(services);
            hasrXml.setSrvdeps(srvdeps);

        }
    }

    public static void reload() {
        logger.info("Haservice reload");
        // The in-progress child lists are cleared as well, so nothing from the previous pass is
        // carried into the first service of the new one.
        services.clear();
        srvdeps.clear();
        resdeps.clear();
        apps.clear();
        nics.clear();
        memberprops.clear();
        srvdepmprops.clear();
        resdepmprops.clear();
        ips.clear();
        diskmounts.clear();
        // 重新读取XML
        set();

    }
}
