/*
 * An empty class with no fields or methods of its own.
 */
package com.prirolia.ha.entity.service;

public class Ip {
}
