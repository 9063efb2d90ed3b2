/*
 * The subject list type: a VZyList whose elements are VZySubject.
 */
package com.v.zy.model;

public class VZySubjectList extends VZyList<VZySubject> {
}
