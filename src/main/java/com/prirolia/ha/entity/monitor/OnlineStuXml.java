/*
 * An empty class that declares no fields and no methods.
 */
package com.prirolia.ha.entity.monitor;

public class OnlineStuXml {
}
