/*
 * The grade list type: a VZyList whose elements are VZyGrade.
 */
package com.v.zy.model;

public class VZyGradeList extends VZyList<VZyGrade> {
}
