/*
 * Groups the parts of one host entry: a name plus device, disk, address, meta-disk, proxy and IP
 * holders.
 */
package com.prirolia.ha.entity.drbd;

/**
 * 
 *         host标签中的对象
 */

public class Host {

	String name; // 名称

	Device device; // device

	Disk disk; // 磁盘

	G_form address; // 地址

	Meta_disk meta_disk; // meta磁盘

	Proxy proxy; // 代理

	AllIPs allIPs; // 所有ip

	/**
	 * The constructor creates every nested holder, so each getter returns an object from the
	 * start; only name stays null until set.
	 */
	public Host() {
		device = new Device();
		disk = new Disk();
		address = new G_form();
		meta_disk = new Meta_disk();
		proxy = new Proxy();
		allIPs = new AllIPs();

	}

	public AllIPs getAllIPs() {
		return allIPs;
	}

	/**
	 * Each setter replaces the nested object outright, so passing null undoes the default the
	 * constructor made.
	 */
	public void setAllIPs(AllIPs allIPs) {
		this.allIPs = allIPs;
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public Disk getDisk() {
		return disk;
	}

	public void setDisk(Disk disk) {
		this.disk = disk;
	}

	public G_form getAddress() {
		return address;
	}

	public void setAddress(G_form address) {
		this.address = address;
	}

	public Meta_disk getMeta_disk() {
		return meta_disk;
	}

	public void setMeta_disk(Meta_disk meta_disk) {
		this.meta_disk = meta_disk;
	}

	public Proxy getProxy() {
		return proxy;
	}

	public void setProxy(Proxy proxy) {
		this.proxy = proxy;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
