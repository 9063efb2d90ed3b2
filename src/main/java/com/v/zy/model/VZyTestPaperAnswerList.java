/*
 * A VZyList of test paper pages, as held by VZyTestPaper.
 */
package com.v.zy.model;

public class VZyTestPaperAnswerList extends VZyList<VZyTestPaperAnswer> {
}
