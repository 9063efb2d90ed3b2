/*
 * The book version list type: a VZyList whose elements are VZyBookVersion.
 */
package com.v.zy.model;

public class VZyBookVersionList extends VZyList<VZyBookVersion> {
}
