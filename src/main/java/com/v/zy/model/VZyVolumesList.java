/*
 * A VZyList typed to VZyVolumes items, adding no members of its own.
 */
package com.v.zy.model;

public class VZyVolumesList extends VZyList<VZyVolumes> {
}
